/*
 * Tracks the SosActivity's binding to WatchDogService. On connect it casts the binder to
 * LocalBinder, stores the service and sets bound; on disconnect it clears bound but leaves the
 * watchDog reference in place.
 */
package com.bravavik.netkey.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravavik.netkey.WatchDogService;

	class SosServiceConnection implements ServiceConnection {

		final SosActivity activity;

		SosServiceConnection(SosActivity activity) { this.activity = activity; }

		@Override
		public void onServiceDisconnected(ComponentName name) {
			activity.bound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			WatchDogService.LocalBinder binder = (WatchDogService.LocalBinder) service;
			activity.watchDog = binder.getService();
			activity.bound = true;

		}

	}
