/*
 * Tests contact picking in the manager. A content provider registered for both the contacts
 * authority and "icc" answers every query from fixed rows, so every lookup sees a known phone
 * book. The manager page comes from ManagerTest.startManager. Picks are simulated by handing
 * results to the parent activity's shadow through callOnActivityResult, and keys are then read
 * back through the page's database. ShadowSandboxAuthority lets the embedded activities start.
 */
package com.bravavik.netkey.activity;

import static com.bravavik.netkey.activity.ManagerTest.app;
import static com.bravavik.netkey.activity.ManagerTest.startManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavik.netkey.Host;
import com.bravavik.netkey.R;
import com.bravavik.netkey.ShadowSandboxAuthority;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.view.DragGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Quick dial and SOS contacts: a tap on a key of the phone or SOS drawer picks a contact
 * through the manager; the picked name and its tel: intent land on that key; a long press on an
 * SOS key clears it. The contact list: ContactSearchActivity lists phone and SIM contacts with
 * numbers and returns the tapped name with result code 1..4. Then the rule of the request codes:
 * which key each code writes, and a cancelled or empty pick changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ContactsTest {

	/** The device's contacts (com.android.contacts) and SIM card (icc): id, name, number. */
	public static class Contacts extends Host.Provider {
		/**
		 * Rows hold id, name and number; the rows with an empty or null number are what lists
		 * keeping only contacts with numbers must drop.
		 */
		static final Object[][] PHONE = { { 5L, "Alice", "5551234" }, { 6L, "Bob", "" }, { 7L, "Carol", "5557777" } };
		static final Object[][] SIM = { { 1L, "Dan", "5550000" }, { 2L, "Eve", null } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String last = uri.getLastPathSegment();
			MatrixCursor cursor = new MatrixCursor(projection);
			// The authority picks the table: icc gives the SIM rows, any other authority the phone
			// rows.
			for (Object[] row : "icc".equals(uri.getAuthority()) ? SIM : PHONE) {
				String id = String.valueOf(row[0]);
				// A numeric last path segment, or a first selection argument, narrows the result
				// to that id. For example, picked(99) matches no row and returns an empty cursor,
				// while a URI ending in a name with no args returns every row.
				if (last.matches("\\d+") && !last.equals(id) || args != null && !args[0].equals(id)) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String column = projection[i];
					// Columns are filled by name: display_name gets the name, data1 the number and
					// photo_id zero, and any other column gets the id.
					values[i] = column.equals("display_name") ? row[1] : column.equals("data1") ? row[2]
							: column.equals("photo_id") ? Long.valueOf(0) : row[0];
				}
				cursor.addRow(values);
			}
			return cursor;
		}
	}

	@Before
	public void contacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Contacts.class, "icc");
	}

	private static Intent picked(long contactId) {
		return new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
	}

	/** Taps the key at position in the grid: the manager starts the contact picker; returns its code. */
	private static int tapKey(AppManagerActivity page, int gridId, int position) {
		DragGridView grid = page.findViewById(gridId);
		grid.performItemClick(null, position, position);
		// The pick is started from the parent activity, so that activity's shadow holds the intent
		// and the request code.
		ShadowActivity.IntentForResult pick = shadowOf(page.getParent()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		return pick.requestCode;
	}

	private static void assertKey(AppManagerActivity page, int id, String name, String tel) {
		// The key is read from the database, not the grid, so the check shows the pick was stored.
		FastKeyInfo key = page.database.getFastKeyById(id);
		assertEquals(name, key.getFastKeyChinese());
		assertEquals(tel, key.getIntent().getDataString());
		// A cleared key has no tel: data, so its action isn't checked.
		if (tel != null) {
			assertEquals(Intent.ACTION_CALL, key.getIntent().getAction());
		}
	}

	@Test
	public void quickDialAndSosContacts() throws Exception {
		AppManagerActivity page = startManager();
		ShadowActivity manager = shadowOf(page.getParent());

		// The phone drawer's position 1 asks with code 1 and lands on key 24, which is 23 + 1.
		int code = tapKey(page, R.id.viewstub_phone, 1);
		assertEquals(1, code);
		manager.callOnActivityResult(code, Activity.RESULT_OK, picked(5));
		assertKey(page, 24, "Alice", "tel:5551234");
		// The static phoneKeyList changes as well, so the drawer shows the new name.
		assertEquals("Alice", AppManagerActivity.phoneKeyList.get(1).getFastKeyChinese());

		code = tapKey(page, R.id.viewstub_sos, 2);
		// The SOS drawer's position 2 asks with code 18 and lands on key 35, which is 33 + (18 -
		// 16).
		assertEquals(18, code);
		manager.callOnActivityResult(code, Activity.RESULT_OK, picked(7));
		assertKey(page, 35, "Carol", "tel:5557777");

		// A long press on that SOS key clears it.
		DragGridView sos = page.findViewById(R.id.viewstub_sos);
		// The listener returns true, consuming the press; the SOS key falls back to the no_define
		// name with no number, while the quick-dial key stays as it was.
		assertTrue(sos.getOnItemLongClickListener().onItemLongClick(sos, sos.getChildAt(2), 2, 2));
		assertKey(page, 35, app().getString(R.string.no_define), null);
		assertKey(page, 24, "Alice", "tel:5551234");
	}

	private static String keys(AppManagerActivity page) {
		StringBuilder all = new StringBuilder();
		// Lists every key under parents 10 and 6 with its name and data, so a write to any of them
		// changes the string.
		for (int parent : new int[] { 10, 6 }) {
			for (FastKeyInfo key : page.database.getFastKeysByParent(parent)) {
				all.append(key.getId()).append('=').append(key.getFastKeyChinese()).append(key.getIntent().getData()).append(' ');
			}
		}
		return all.toString();
	}

	@Test
	public void pickCodesWriteTheirKey() throws Exception {
		AppManagerActivity page = startManager();
		ShadowActivity manager = shadowOf(page.getParent());

		// Cancelled picks (no data), a contact that is gone and a code of no drawer change nothing.
		String before = keys(page);
		manager.callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		manager.callOnActivityResult(17, Activity.RESULT_CANCELED, null);
		// Contact 99 doesn't exist, so its cursor is empty and nothing is written; code 5 belongs
		// to no drawer.
		manager.callOnActivityResult(3, Activity.RESULT_OK, picked(99));
		manager.callOnActivityResult(5, Activity.RESULT_OK, picked(5));
		assertEquals(before, keys(page));

		// Codes 0..3 write quick-dial keys 23..26, codes 16..19 SOS keys 33..36.
		for (int i = 0; i < 4; i++) {
			// Quick-dial and SOS codes get opposite contacts at each step, so a key written by the
			// wrong code would show the wrong name.
			manager.callOnActivityResult(i, Activity.RESULT_OK, picked(i % 2 == 0 ? 5 : 7));
			manager.callOnActivityResult(16 + i, Activity.RESULT_OK, picked(i % 2 == 0 ? 7 : 5));
		}
		for (int i = 0; i < 4; i++) {
			assertKey(page, 23 + i, i % 2 == 0 ? "Alice" : "Carol", i % 2 == 0 ? "tel:5551234" : "tel:5557777");
			assertKey(page, 33 + i, i % 2 == 0 ? "Carol" : "Alice", i % 2 == 0 ? "tel:5557777" : "tel:5551234");
		}
	}

	@Test
	public void contactListReturnsNameWithCode() throws Exception {
		// requestcode travels as a hex string; codes 0x00 to 0x03 come back as result codes 1 to
		// 4, one more than the code.
		String[] codes = { "0x00", "0x01", "0x02", "0x03" };
		for (int i = 0; i < codes.length; i++) {
			Intent start = new Intent(app(), ContactSearchActivity.class).putExtra("requestcode", codes[i]);
			ContactSearchActivity screen = Host.launch(ContactSearchActivity.class, start);
			ListView list = screen.findViewById(R.id.contact_listview);
			// Phone contacts with a number, then the SIM's with a number.
			assertEquals(3, list.getAdapter().getCount());
			// Position 2 is the first SIM row, after the two phone contacts that have numbers.
			View row = list.getAdapter().getView(2, null, list);
			assertEquals("Dan", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
			assertEquals("5550000", ((TextView) row.findViewById(R.id.contact_phonenum)).getText().toString());

			// Position 1 is the second phone contact with a number, the row with id 7.
			shadowOf(list).performItemClick(1);
			assertTrue(screen.isFinishing());
			assertEquals(i + 1, shadowOf(screen).getResultCode());
			assertEquals("Carol", shadowOf(screen).getResultIntent().getStringExtra("name"));
		}
	}
}
