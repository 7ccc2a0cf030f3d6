/*
 * Drives FeedBackActivity end to end against a ServerStandIn. Each test types a contact and a
 * text, clicks submit, and then either reads the toast that click left or pumps the main looper
 * until the activity finishes. setUp must run first: it clears the app's static singletons, starts
 * the server with AppConstants.updateUrl pointed at it, stores an activated device row, and clears
 * the session id. The assertions read the server's devices() and feedback() lists to see which
 * requests arrived.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bravavik.netkey.activity.FeedBackActivity;
import com.bravavik.netkey.database.DatabaseHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

/**
 * Feedback: FeedBackActivity registers, logs in and submits through the server stand-in;
 * and the 4..400 character rule of its submit button.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Started fresh for each test by Host.server on a port the OS picks; tearDown stops it so the
	 * next test does not meet it.
	 */
	private ServerStandIn server;


	@Before
	public void setUp() throws Exception {
		Host.fresh();
		server = Host.server();
		Host.activated();
		// A null session id means the first submit goes through registration before it sends,
		// which the first test checks with devices().size() of 1.
		AppConstants.sessionId = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(FeedBackActivity activity, String contact, String text) {
		((EditText) activity.findViewById(R.id.et_feedback_contact)).setText(contact);
		((EditText) activity.findViewById(R.id.et_feedback)).setText(text);
	}

	private static void submit(FeedBackActivity activity) {
		// Cleared before each click so getTextOfLatestToast reflects only this click; a click that
		// shows no toast then reads null, as the accepted case asserts.
		ShadowToast.reset();
		activity.findViewById(R.id.bt_feedback_commit).performClick();
	}

	@Test
	public void feedbackIsRegisteredLoggedInAndSubmitted() throws Exception {
		FeedBackActivity activity = Host.launch(FeedBackActivity.class, null);
		type(activity, "qq 10001", "希望增加夜间模式");
		submit(activity);

		// The requests answer on real threads, so the looper is pumped for up to 8000 ms of wall
		// time until finish() has been called.
		assertTrue("closes after the server took it", Host.idleUntil(activity::isFinishing, 8000));
		assertEquals(activity.getString(R.string.feedbackInfo), ShadowToast.getTextOfLatestToast());
		assertEquals("registered first", 1, server.devices().size());
		List<String> kept = server.feedback();
		assertEquals(1, kept.size());
		// Each stored entry is the raw JSON body of one submit; feedText and contactInfo are the
		// fields checked.
		JSONObject body = new JSONObject(kept.get(0));
		assertEquals("希望增加夜间模式", body.getString("feedText"));
		assertEquals("qq 10001", body.getString("contactInfo"));
	}

	@Test
	public void textMustHoldFourToFourHundredCharacters() throws Exception {
		FeedBackActivity activity = Host.launch(FeedBackActivity.class, null);
		String limit = activity.getString(R.string.feedBack_contact_limit);
		// Lengths 0, 3 and 401 sit just outside the accepted 4..400 range; the empty text has its
		// own message, and the other two share the limit message, matched by index.
		String[] refused = { "", "abc", "x".repeat(401) };
		String[] message = { activity.getString(R.string.feedBack_contact_null), limit, limit };
		for (int i = 0; i < refused.length; i++) {
			type(activity, "", refused[i]);
			submit(activity);
			// The message names the length, for example length 401, so a failing case can be told
			// apart.
			assertEquals("length " + refused[i].length(), message[i], ShadowToast.getTextOfLatestToast());
		}
		// Pumps for 300 ms with a condition that never holds, giving any request sent by mistake
		// time to reach the server before the check below.
		Host.idleUntil(() -> false, 300);
		assertTrue("nothing went to the server", server.devices().isEmpty());
		assertFalse(activity.isFinishing());

		// 4 characters: the whole chain; 400 afterwards: registered and logged in, submitted at once.
		type(activity, "", "abcd");
		submit(activity);
		assertNull("accepted: no message", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.idleUntil(activity::isFinishing, 8000));
		// The first activity has finished, so a new one is launched; the session kept from the
		// first submit leaves devices() at 1 and adds only a second feedback entry.
		FeedBackActivity second = Host.launch(FeedBackActivity.class, null);
		type(second, "", "y".repeat(400));
		submit(second);
		assertTrue(Host.idleUntil(second::isFinishing, 8000));
		assertEquals(1, server.devices().size());
		assertEquals(2, server.feedback().size());
		// Index 1 is read as the second submit's body, the one with 400 characters.
		assertEquals(400, new JSONObject(server.feedback().get(1)).getString("feedText").length());
		// The activity has finished, so the expected string is read from the application.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedbackInfo),
				ShadowToast.getTextOfLatestToast());
	}
}
