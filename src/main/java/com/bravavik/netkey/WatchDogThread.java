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
		// Each dial sets a flag so the next idle poll takes the next index: dialedFirst after 0,
		// dialedSecond after 1, dialedThird after 2. With two numbers, one poll dials 0, the next
		// dials 1 and clears active.
		while (service.active) {
			try {
				final ClassLoader loader = WatchDogService.class.getClassLoader();
				final Class<?> serviceManager = loader
						.loadClass("android.os.ServiceManager");
				final Method getService = serviceManager.getDeclaredMethod(
						"getService", String.class);
				final Object phoneBinder = getService.invoke(null, "phone");
				if (!com.a.a.a.a_2.a_3.a((IBinder) phoneBinder).e()) {
					if (service.dialedFirst && service.dialedSecond && service.dialedThird
							&& service.sosNumbers.get(3) != null) {
						service.dialNumber(service.sosNumbers.get(3));
						service.active = false;
						service.count++;
					} else if (service.dialedFirst && service.dialedSecond
							&& service.sosNumbers.get(2) != null) {
						service.dialNumber(service.sosNumbers.get(2));
						service.dialedThird = true;
						service.count++;
						if (service.sosNumbers.size() == 3)
							service.active = false;
					} else if (service.dialedFirst
							&& service.sosNumbers.get(1) != null) {
						service.dialNumber(service.sosNumbers.get(1));
						service.dialedSecond = true;
						service.count++;
						if (service.sosNumbers.size() == 2)
							service.active = false;
					} else {
						service.dialNumber(service.sosNumbers.get(0));
						service.dialedFirst = true;
						service.count = 1;
						if (service.sosNumbers.size() == 1)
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
