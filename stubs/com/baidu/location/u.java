/*
 * Stand-in for the Baidu location SDK (the location client, com.baidu.location.u), not the real
 * SDK. It hands on to Android's LocationManager for fixes and to Android's Geocoder for the
 * address of each fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class u {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<e> listeners = new ArrayList<e>();
	private final FixListener fixListener = new FixListener();
	private v option = new v();
	private boolean started = false;

	public u(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		this.locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(this.context);
	}

	/** Sets the options used by the next h(). */
	public void a(v option) {
		this.option = option;
	}

	/** Adds a listener for the fixes. */
	public void b(e listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Starts locating on the main looper, as the SDK's service start does: until then e() is
	 * false. The providers the options allow report every scan span, and the newest fix Android
	 * already knows is handed on at the start.
	 */
	public void h() {
		if (started || locationManager == null)
			return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}

	private void start() {
		if (started)
			return;
		started = true;
		for (String provider : providers()) {
			try {
				// A span under 1000 ms still keeps updates running here (0 or less means as often
				// as each provider sends them), unlike the Baidu SDK, where such a span asks for
				// one fix only.
				locationManager.requestLocationUpdates(provider,
						Math.max(option.scanSpan, 0), 0, fixListener,
						Looper.getMainLooper());
			} catch (SecurityException ex) {
				Log.w(TAG, "no location permission for " + provider, ex);
			} catch (IllegalArgumentException ex) {
				Log.w(TAG, "no provider " + provider, ex);
			}
		}
		deliverLastKnown();
	}

	/** Whether the client is started. */
	public boolean e() {
		return started;
	}

	/** Stops locating. */
	public void d() {
		if (!started)
			return;
		started = false;
		if (locationManager != null)
			locationManager.removeUpdates(fixListener);
	}

	/**
	 * Asks for a fix now: the newest one Android knows is handed on; the running updates bring
	 * the next ones.
	 */
	public void i() {
		if (started)
			deliverLastKnown();
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps)
			providers.add(LocationManager.GPS_PROVIDER);
		if (option.useNetwork)
			providers.add(LocationManager.NETWORK_PROVIDER);
		if (providers.isEmpty())
			providers.add(LocationManager.PASSIVE_PROVIDER);
		return providers;
	}

	private void deliverLastKnown() {
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime()))
					newest = fix;
			} catch (SecurityException ex) {
				Log.w(TAG, "no location permission for " + provider, ex);
			} catch (IllegalArgumentException ex) {
				Log.w(TAG, "no provider " + provider, ex);
			}
		}
		if (newest != null)
			deliver(newest);
	}

	/**
	 * Looks the fix's address up off the main thread (Geocoder may go to the network), then hands
	 * the BDLocation to the listeners on the main thread.
	 */
	private void deliver(final Location fix) {
		final boolean needAddress = option.needAddress;
		new Thread() {
			@Override
			public void run() {
				String address = needAddress ? lookUpAddress(fix) : null;
				final BDLocation location = new BDLocation(fix.getLatitude(),
						fix.getLongitude(), address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						List<e> targets;
						synchronized (listeners) {
							targets = new ArrayList<e>(listeners);
						}
						for (e listener : targets) {
							listener.a(location);
						}
					}
				});
			}
		}.start();
	}

	private String lookUpAddress(Location fix) {
		if (!Geocoder.isPresent())
			return null;
		try {
			List<Address> found = geocoder.getFromLocation(
					fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty())
				return null;
			Address address = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
				String part = address.getAddressLine(line);
				if (part != null) {
					if (text.length() > 0)
						text.append(' ');
					text.append(part);
				}
			}
			return text.length() > 0 ? text.toString() : null;
		} catch (Exception ex) {
			Log.w(TAG, "no address for " + fix, ex);
			return null;
		}
	}

	/** Android's callbacks for the running updates. */
	private class FixListener implements android.location.LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (started && location != null)
				deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
