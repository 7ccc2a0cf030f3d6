/*
 * Watches orientation sensor events and, when the display rotation really changes, swaps the
 * service's overlay view for the view and layout params that match the new rotation. It reads and
 * writes SuperTouchService fields directly, so those fields are state shared with that service.
 */
package com.bravavik.netkey;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

class RotationListener extends OrientationEventListener {
	final SuperTouchService service;

    RotationListener(SuperTouchService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void onOrientationChanged(int orientation) {
    	if (service.windowManager != null) {
    		int rotation = service.windowManager.getDefaultDisplay().getRotation();
    		// Sensor callbacks fire often, and comparing against the cached rotation limits
    		// rebuilding to real rotation changes.
    		if (rotation != service.rotation) {
				service.rotation = rotation;
				service.windowManager.removeView(service.currentView);
				if (rotation == Surface.ROTATION_0) {
					service.currentView = service.getTopView();
					service.currentParams = service.topParams;
				} else if (rotation == Surface.ROTATION_90) {
					service.currentView = service.getLeftView();
					service.currentParams = service.leftParams;
				} else if (rotation == Surface.ROTATION_180) {
					service.currentView = service.getBottomView();
					service.currentParams = service.bottomParams;
				} else if (rotation == Surface.ROTATION_270) {
					service.currentView = service.getRightView();
					service.currentParams = service.rightParams;
				}
				service.windowManager.addView(service.currentView, service.currentParams);
				// Message 1010 is removed and then re-sent, so only one is pending, due 300000 ms
				// (five minutes) later.
				service.handler.removeMessages(1010);
				service.handler.sendEmptyMessageDelayed(1010, 300000);
			}
    	}
    }
}
