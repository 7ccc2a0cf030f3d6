/*
 * Runs the SOS path end to end under Robolectric. Contacts are written straight into the database
 * in the form the manager stores them, and SosActivity starts bound to a WatchDogService built by
 * hand. The tests then wait for recorded texts and started call intents. Two shadows installed
 * through @Config replace the SMS manager and the geocoder, so every text is kept and every
 * location gets one street address. setUp resets the static state a test could inherit from the
 * one before it. Waits poll against deadlines, and the watchdog thread is interrupted to cut its
 * pauses short.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.SosActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.location.LocationListener;
import com.bravavik.netkey.model.FastKeyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * SOS: SosActivity texts every stored SOS contact (children of key 6 holding a tel:
 * intent, as the manager stores them) with the address the location client finds, or the
 * default text, and WatchDogService dials them in turn. Rules: WatchDogThread dials in order
 * only while the phone is idle and stops after the last number or when the service ends; no
 * contacts sends the user to the manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SosTest.RecordingSmsManager.class, SosTest.StreetGeocoder.class })
public class SosTest {
	private Application app;
	private NetkeyDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.fresh();
		dao = new NetkeyDao(app);
		// Clearing the static address makes each test start with no fix found; the default-text
		// test relies on this.
		LocationListener.address = null;
		// Gives a new SIM and an empty SENT list, so text counts start at zero in every test.
		RecordingSmsManager.insertSim();
		// All four permissions are granted up front, so reading the call state, dialling, texting
		// and location are never refused.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void sosTextsEveryContactWithTheAddressAndDialsThemInTurn() throws Exception {
		// The two contacts become keys 33 and 34, in this order.
		storeSosNumbers("5550101", "5550102");
		startSos();
		// The first fix comes 3 s into the 10 s wait.
		Host.idleUntil(() -> false, 3000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// The fix goes through the shadowed LocationManager, and StreetGeocoder then turns it into
		// the address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// Waits up to 20 s for both texts before comparing counts and contents, so a slow send
		// doesn't break the equality checks.
		assertTrue(Host.idleUntil(() -> RecordingSmsManager.SENT.size() >= 2, 20000));
		// The expected body is sms_content, then sos_address_tip, then the geocoded street, and it
		// is the same for every contact.
		String text = app.getString(R.string.sms_content) + app.getString(R.string.sos_address_tip) + StreetGeocoder.STREET;
		assertEquals(2, RecordingSmsManager.SENT.size());
		// extractNetworkPortion keeps only the dialable characters, so the check holds whatever
		// formatting the destination carries.
		assertEquals("5550101", PhoneNumberUtils.extractNetworkPortion(RecordingSmsManager.SENT.get(0)[0]));
		assertEquals("5550102", PhoneNumberUtils.extractNetworkPortion(RecordingSmsManager.SENT.get(1)[0]));
		assertEquals(text, RecordingSmsManager.SENT.get(0)[1]);
		assertEquals(text, RecordingSmsManager.SENT.get(1)[1]);
		// No thread is passed, so the watchdog dials at its own pace within 8 s, in contact order.
		assertEquals(List.of("tel:5550101", "tel:5550102"), dialled(2, 8000, null));
	}

	@Test
	public void withoutAnAddressTheTextCarriesTheDefaultText() throws Exception {
		storeSosNumbers("5550101");
		// No location is simulated, so after the same two prefixes the text must end with
		// defaultsmsaddress.
		startSos();
		assertTrue(Host.idleUntil(() -> RecordingSmsManager.SENT.size() >= 1, 20000));
		assertEquals(app.getString(R.string.sms_content) + app.getString(R.string.sos_address_tip)
				+ app.getString(R.string.defaultsmsaddress), RecordingSmsManager.SENT.get(0)[1]);
	}

	/** Dials nothing during a call, then each number in order while idle; stops after the last. */
	@Test
	public void watchDogDialsInOrderWhileIdleAndStops() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone starts off-hook, and the watchdog must hold back while a call is in progress.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		storeSosNumbers("5550101", "5550102", "5550103", "5550104");
		// Only create is called before the thread is looked up, so creating the service is what
		// starts its WatchDogThread.
		WatchDogService service = Robolectric.buildService(WatchDogService.class).create().get();
		Thread watchDog = watchDogThread(service);
		// Gives the thread 300 ms to run while off-hook; nothing started and a count still at 0
		// show that it waited.
		Thread.sleep(300);
		assertNull(Host.nextStarted());
		assertEquals(0, service.getCount());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going idle releases the calls, and passing the thread cuts its 5 s pauses short so all
		// four calls fit within 5 s.
		assertEquals(List.of("tel:5550101", "tel:5550102", "tel:5550103", "tel:5550104"), dialled(4, 5000, watchDog));
		awaitEnd(watchDog);
		// The count ends at the number of contacts and active turns false after the last number;
		// nothing further is started.
		assertEquals(4, service.getCount());
		assertFalse(service.active);
		assertNull(Host.nextStarted());

		// Ending the service ends the polling: nothing is dialled after.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing stops this second thread from dialling before destroy. After destroy it must
		// end, and it must stay silent even once the phone is idle.
		ServiceController<WatchDogService> second = Robolectric.buildService(WatchDogService.class).create();
		Thread polling = watchDogThread(second.get());
		second.destroy();
		awaitEnd(polling);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(Host.nextStarted());
	}

	/** Leaving the SOS screen and coming back while the service is bound leaves one image timer. */
	@Test
	public void comingBackToSosCancelsTheEarlierImageTimer() throws Exception {
		storeSosNumbers("5550101");
		ActivityController<SosActivity> sos = startSos();
		// One pause, stop, restart and resume cycle stands for leaving the screen and coming back
		// while the service stays bound; the timer after it is the one watched.
		sos.pause().stop().restart().resume();
		Timer first = ReflectionHelpers.getField(sos.get(), "timer");
		// A second return must cancel the timer taken after the first.
		sos.pause().stop().restart().resume();
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so a
		// successful schedule means the first timer is still alive.
		try {
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the first timer still runs");
		} catch (IllegalStateException cancelled) {
		}
		// The text goes out after the wait, so that no later test meets it.
		assertTrue(Host.idleUntil(() -> RecordingSmsManager.SENT.size() >= 1, 20000));
	}

	@Test
	public void withoutContactsSosOpensTheManager() {
		// With no contacts stored, setup alone must show the sos_no_define toast, start
		// ManagerActivity, finish, and leave no service bound.
		SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
		assertEquals(app.getString(R.string.sos_no_define), ShadowToast.getTextOfLatestToast());
		assertEquals(ManagerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(sos.isFinishing());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	/** SOS contacts as the manager stores them: keys 33.. under key 6, each with a tel: call intent. */
	private void storeSosNumbers(String... numbers) {
		// Ids count up from 33 in argument order, and the tests expect texts and calls in that
		// same order.
		for (int i = 0; i < numbers.length; i++) {
			FastKeyInfo key = new FastKeyInfo();
			key.setId(33 + i);
			key.setFastKeyChinese("Contact " + i);
			// Each key carries an ACTION_CALL intent with tel: data, and the description holds the
			// bare number.
			key.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[i])));
			key.setDescription(numbers[i]);
			dao.updateFastKeyInfo(key);
		}
	}

	/** Starts SosActivity; the system binds it to WatchDogService (created on bind). */
	private ActivityController<SosActivity> startSos() {
		// The instance's binder is registered with the shadow, so SosActivity's bind reaches this
		// service.
		WatchDogService service = Robolectric.buildService(WatchDogService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WatchDogService.class),
				service.onBind(new Intent(app, WatchDogService.class)));
		// Window focus is given after setup, the way a screen started from the launcher gets it.
		return Robolectric.buildActivity(SosActivity.class, new Intent(app, SosActivity.class)).setup().windowFocusChanged(true);
	}

	/** The service's polling thread. */
	private static Thread watchDogThread(WatchDogService service) {
		// Scans every live thread for the WatchDogThread whose service field is this instance, so
		// threads left by other services are skipped.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof WatchDogThread && ((WatchDogThread) t).service == service) {
				return t;
			}
		}
		throw new AssertionError("no WatchDogThread");
	}

	/** Lets the thread skip its 5 s pauses (an interrupted sleep only ends early) until it ends. */
	private static void awaitEnd(Thread t) throws InterruptedException {
		// Interrupts every 20 ms for up to 5 s; a thread still alive after that fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (t.isAlive() && System.currentTimeMillis() < end) {
			t.interrupt();
			Thread.sleep(20);
		}
		assertFalse(t.isAlive());
	}

	/**
	 * The tel: data of the ACTION_CALL activities started, in order, until n have come or millis
	 * have passed; a given watchdog thread has its 5 s pauses cut short.
	 */
	private static List<String> dialled(int n, long millis, Thread watchDog) throws InterruptedException {
		List<String> calls = new ArrayList<>();
		long end = System.currentTimeMillis() + millis;
		while (calls.size() < n && System.currentTimeMillis() < end) {
			// Robolectric hands started activities back newest first.
			List<Intent> batch = new ArrayList<>();
			// nextStarted hands out one intent at a time, and inserting each at the front puts the
			// batch back in start order.
			for (Intent next = Host.nextStarted(); next != null; next = Host.nextStarted()) {
				batch.add(0, next);
			}
			for (Intent next : batch) {
				// Only ACTION_CALL intents count; any other screen started in the meantime is
				// dropped.
				if (Intent.ACTION_CALL.equals(next.getAction())) {
					calls.add(next.getDataString());
				}
			}
			if (watchDog != null) {
				watchDog.interrupt();
			}
			Thread.sleep(20);
		}
		return calls;
	}

	/**
	 * The device's SIM (subscription 1; Robolectric has no SMS service to name the default one),
	 * keeping every text sent (the built-in shadow keeps only the last). A fresh SmsManager per
	 * test, since the platform caches its default one across tests.
	 */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		/**
		 * Synchronized so that adds from other threads don't clash with the test's polling. Each
		 * entry holds the destination, then the text.
		 */
		static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());
		static SmsManager sim;

		static void insertSim() {
			SENT.clear();
			// The hidden (Context, int) constructor is called reflectively with a null context and
			// subscription 1.
			sim = ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
					ClassParameter.from(int.class, 1));
		}

		@Implementation
		protected static SmsManager getDefault() {
			return sim;
		}

		@Implementation
		@Override
		protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent,
				PendingIntent delivered) {
			SENT.add(new String[] { destination, text });
			// super still runs, so the built-in shadow's own record of the last message stays
			// filled as well.
			super.sendTextMessage(destination, scAddress, text, sent, delivered);
		}
	}

	/** The device's geocoder: every fix lies in one street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		static final String STREET = "1 Example Road, Shanghai";

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Every coordinate gets the same one-line address, so the expected text doesn't depend
			// on the fix's numbers.
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, STREET);
			return List.of(address);
		}
	}
}
