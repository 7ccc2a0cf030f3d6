/*
 * Holds the SOS dial state shared by the bound activity and the WatchDogThread it is passed to:
 * the numbers loaded at creation, the active flag and the count. The thread is started only when
 * numbers exist, and stopping it is cooperative, through active alone.
 */
package com.bravavik.netkey;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.bravavik.netkey.database.NetkeyDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound by SosActivity: loads the SOS numbers and runs a WatchDogThread, which dials them one
 * after the other, each once the phone is idle again.
 */
public class WatchDogService extends Service {
	private final IBinder binder = new LocalBinder();
	private WatchDogThread watchDogThread;

	/** The SOS numbers ("tel:" data of the SOS keys) by their order, 0 first. */
	Map<Integer, String> sosNumbers = new HashMap<Integer, String>();
	/** True while numbers are left to dial; the thread polls only while it is set. */
	volatile boolean active = false;
	/** Numbers dialed so far. */
	volatile int count = 0;
	/** Set once number 0 has been dialed. */
	boolean dialedFirst = false;
	/** Set once number 1 has been dialed. */
	boolean dialedSecond = false;
	/** Set once number 2 has been dialed. */
	boolean dialedThird = false;

	/**
	 * Gives the bound activity this service.
	 */
	public class LocalBinder extends Binder {
		public WatchDogService getService() {
			return WatchDogService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read once; numbers changed later reach the service only on its next creation.
		List<String> numbers = new NetkeyDao(this).getFastKeyDataList();
		if (numbers != null) {
			for (int i = 0; i < numbers.size(); i++) {
				// Keys are list indices, so the first stored number is key 0.
				sosNumbers.put(i, numbers.get(i));
			}
		}
		active = !sosNumbers.isEmpty();
		if (active) {
			watchDogThread = new WatchDogThread(this);
			watchDogThread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The thread leaves its loop at the next poll.
		active = false;
		watchDogThread = null;
		super.onDestroy();
	}

	/**
	 * Numbers dialed so far.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Calls the number: a "tel:" uri as stored with the SOS key, or a bare number.
	 */
	public void dialNumber(String number) {
		// Example: "tel:12345" is used as is and "12345" becomes "tel:12345".
		Uri uri = number.startsWith("tel:") ? Uri.parse(number) : Uri.parse("tel:" + number);
		// ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
		// permission, or startActivity throws SecurityException.
		Intent call = new Intent(Intent.ACTION_CALL, uri);
		// A service context has no task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
	}
}
