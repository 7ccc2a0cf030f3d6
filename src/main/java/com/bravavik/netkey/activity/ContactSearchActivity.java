/*
 * Lists phone and SIM contacts that have a number, each with a photo, and lets the user pick one.
 * onCreate reads the phone contacts provider first and the SIM table second, appending to three
 * parallel lists of names, numbers and bitmaps. ContactAdapter draws row i from index i of all
 * three lists, and ContactItemClickListener reads names by that same index. Both loaders must
 * finish before the adapter is set, because getCount reads the list size.
 */
package com.bravavik.netkey.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavik.netkey.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactSearchActivity extends BaseActivity {
	Context context = null;
	/**
	 * names, numbers and photos are parallel lists: each loader adds to all three for every kept
	 * row, so index i in each describes the same entry.
	 */
	ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> numbers = new ArrayList<String>();
	private ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

	/**
	 * Column indexes into PROJECTION: 0 name, 1 number, 2 photo id, 3 contact id.
	 */
	private final static int COLUMN_NAME = 0;
	private final static int COLUMN_NUMBER = 1;
	private final static int COLUMN_PHOTO_ID = 2;
	private final static int COLUMN_CONTACT_ID = 3;

	/**
	 * Scratch fields that are overwritten for each row in loadPhoneContacts; they only ever hold
	 * the last row read.
	 */
	private Long photoId;
	private Long contactId;
	private String displayName;
	private String phoneNumber;
	private Bitmap photo;

	/**
	 * Scratch fields that are overwritten for each SIM row in loadSimContacts.
	 */
	private String simName;
	private String simNumber;
	private Bitmap simPhoto;

	private ListView listView;
	ContactAdapter adapter = null;

	/**
	 * The same projection is also passed to the SIM query in loadSimContacts, so both cursors are
	 * read with the COLUMN_ indexes.
	 */
	private static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.telphone_search);
		listView = (ListView) findViewById(R.id.contact_listview);
		context = this;

		// Phone contacts are loaded before SIM contacts, so phone entries come first in the list.
		loadPhoneContacts();
		loadSimContacts();

		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ContactItemClickListener(this));
		super.onCreate(savedInstanceState);
	}

	private void loadPhoneContacts() {
		ContentResolver resolver = context.getContentResolver();
		// No selection or sort is given, so every phone-number row is returned; a contact with two
		// numbers yields two rows and therefore two list entries.
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				phoneNumber = phoneCursor.getString(COLUMN_NUMBER);
				// Rows with a null or empty number are skipped entirely, so they add nothing to
				// any of the three lists.
				if (!TextUtils.isEmpty(phoneNumber)) {
					displayName = phoneCursor.getString(COLUMN_NAME);
					contactId = phoneCursor.getLong(COLUMN_CONTACT_ID);
					photoId = phoneCursor.getLong(COLUMN_PHOTO_ID);

					photo = null;
					// A photo id above zero means a stored photo, which is opened by contact id
					// and decoded; otherwise the bundled phone icon is decoded instead.
					if (photoId > 0) {
						Uri uri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								contactId);
						InputStream input = ContactsContract.Contacts
								.openContactPhotoInputStream(resolver, uri);
						photo = BitmapFactory.decodeStream(input);
						// The stream is closed after decoding; a close failure is ignored and the
						// bitmap is still added.
						try {
							if (input != null)
								input.close();
						} catch (IOException e) {
						}
					} else {
						photo = BitmapFactory.decodeResource(getResources(),
								R.drawable.fasticon_phone);
					}
					names.add(displayName);
					numbers.add(phoneNumber);
					photos.add(photo);
				}
			}
			phoneCursor.close();
		}
	}

	private void loadSimContacts() {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://icc/adn"), PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				simNumber = cursor.getString(COLUMN_NUMBER);
				if (!TextUtils.isEmpty(simNumber)) {
					simName = cursor.getString(COLUMN_NAME);
					// SIM entries carry no photo, so each one gets its own decoded copy of the
					// phone icon.
					simPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.fasticon_phone);
					photos.add(simPhoto);
					names.add(simName);
					numbers.add(simNumber);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Caches a row's three child views, stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	public class ContactViewHolder {
		private ImageView photoView;
		private TextView nameView;
		private TextView numberView;
	}

	class ContactAdapter extends BaseAdapter {

		/**
		 * Overwrites the activity's context field with c; onCreate passes the activity itself, so
		 * the value does not change.
		 */
		public ContactAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; the click listener reads names by
			// position instead.
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {

			// Returning false tells the ListView that some rows may be disabled, but isEnabled is
			// not overridden, so every row stays enabled.
			return false;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ContactViewHolder holder;
			// A null convertView means there is no recycled row, so a row is inflated and its
			// holder attached as the tag; otherwise the holder comes from that tag, which only
			// this method sets.
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(context);
				v = li.inflate(R.layout.contact_search, null);
				holder = new ContactViewHolder();
				holder.photoView = (ImageView) v
						.findViewById(R.id.contact_image);
				holder.nameView = (TextView) v.findViewById(R.id.contact_name);
				holder.numberView = (TextView) v
						.findViewById(R.id.contact_phonenum);
				v.setTag(holder);

			} else {
				holder = (ContactViewHolder) v.getTag();
			}
			holder.nameView.setText(names.get(position));
			holder.numberView.setText(numbers.get(position));
			holder.photoView.setImageBitmap(photos.get(position));

			return v;
		}

	}
}
