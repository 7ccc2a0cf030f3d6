package com.bravavik.netkey;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Every five seconds, while the service is active, asks the "phone" system
 * service for its state and, when it reports false, dials the next stored number.
 */
class WatchDogThread extends Thread {
	final WatchDogService service;

    WatchDogThread(WatchDogService service) {
        this.service = service;
    }

    @Override
	public void run() {
		// Each dial sets a flag so the next idle poll takes the next index: suspended after 0,
		// pending after 1, ready after 2. With two numbers, one poll dials 0, the next dials 1 and
		// clears active.
		while (service.active) {
			try {
				final ClassLoader loader = WatchDogService.class.getClassLoader();
				final Class<?> serviceManager = loader
						.loadClass("android.os.ServiceManager");
				final Method getService = serviceManager.getDeclaredMethod(
						"getService", String.class);
				final Object retbinder = getService.invoke(null, "phone");
				if (!com.a.a.a.a_2.a_3.a((IBinder) retbinder).e()) {
					if (service.suspended && service.pending && service.ready
							&& service.blockedNumbers.get(3) != null) {
						String command = (String) service.blockedNumbers.get(3);
						service.dialNumber(command);
						service.active = false;
						service.count++;
					} else if (service.suspended && service.pending
							&& service.blockedNumbers.get(2) != null) {
						String command = (String) service.blockedNumbers.get(2);
						service.dialNumber(command);
						service.ready = true;
						service.count++;
						if (service.blockedNumbers.size() == 3)
							service.active = false;
					} else if (service.suspended
							&& service.blockedNumbers.get(1) != null) {
						String command = (String) service.blockedNumbers.get(1);
						service.dialNumber(command);
						service.pending = true;
						service.count++;
						if (service.blockedNumbers.size() == 2)
							service.active = false;
					} else {
						String command = (String) service.blockedNumbers.get(0);
						service.dialNumber(command);
						service.suspended = true;
						service.count = 1;
						if (service.blockedNumbers.size() == 1)
							service.active = false;
					}
				}
			} catch (Exception e) {
				// Failures are only printed; the loop keeps polling every 5000 ms while active.
				e.printStackTrace();
			}
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
