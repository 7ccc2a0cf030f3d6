package com.bravavik.netkey.activity;

import android.text.TextUtils;

import com.bravavik.netkey.R;
import com.bravavik.netkey.location.LocationListener;

import java.util.Iterator;

	/**
	 * After a 10 second wait, adds the location, or the default address text, to smsContent. It then
	 * stops locating and texts every contact.
	 */
	class SosSendThread implements Runnable {
        final SosActivity activity; 
		SosSendThread(SosActivity activity){ this.activity = activity; }		
		@Override
		public void run() {
			boolean finishSend = false;
			while (finishSend == false) {
				try {
					Thread.sleep(10000);
					// Falls back to defaultsmsaddress when no address has been resolved yet.
					if (!TextUtils.isEmpty(LocationListener.address)) {
						activity.smsContent += activity.sosAddressTip
								+ LocationListener.address;
						activity.locationHelper.stopLocation();
						// Texts every contact; an empty list sends nothing, and the loop ends either
						// way.
						if (activity.contacts.size() > 0) {
							Iterator<String> it = activity.contacts
									.iterator();
							String to;
							while (it.hasNext()) {
								to = it.next();
								activity.sendSms(to, activity.smsContent);
							}
						}
						finishSend = true;
					} else {
						activity.defaultAddress = activity
								.getString(R.string.defaultsmsaddress);
						activity.smsContent += activity.sosAddressTip
								+ activity.defaultAddress;
						activity.locationHelper.stopLocation();
						if (activity.contacts.size() > 0) {
							Iterator<String> it = activity.contacts
									.iterator();
							String to;
							while (it.hasNext()) {
								to = it.next();
								activity.sendSms(to, activity.smsContent);
							}
						}
						finishSend = true;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
