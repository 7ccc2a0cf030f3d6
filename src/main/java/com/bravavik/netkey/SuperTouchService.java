/*
 * Runs as a sticky service that, after passing shouldStop, adds one overlay strip to the window
 * manager and keeps it, together with a rotation listener and a key receiver, until onDestroy
 * removes all three. Four layout params are computed once in onCreate from the saved display
 * frame, and four views are created lazily and kept, so swapping edges reuses the same objects.
 * The handler's 1010 message repeats the shouldStop check later, and onDestroy copes with a
 * service that never showed the overlay.
 */
package com.bravavik.netkey;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.view.ShortcutTouchView;

/**
 * Keeps a ShortcutTouchView strip over the status bar, along the edge that is the top of the
 * device in its natural orientation: the top view at rotation 0, the left view at 1, the bottom
 * view at 2 and the right view at 3 (RotationListener swaps them). The strip is as long as the
 * saved display frame is wide and as thick as the saved status bar (DeviceUtils.saveDisplayFrame).
 * Game mode and a store that is not activated stop the service.
 */
public class SuperTouchService extends Service {

	/** Broadcast whose "FastKeyInfo" extra KeyInfoReceiver runs. */
	public static final String ACTION_FAST_KEY = "com.bravavik.netkey.action.FAST_KEY";

	WindowManager windowManager;
	/** Display rotation the current view was chosen for. */
	int rotation;
	/**
	 * Null while nothing is added; onStartCommand adds the overlay only then, so repeated starts
	 * add no second strip.
	 */
	View currentView;
	WindowManager.LayoutParams currentParams;
	/**
	 * Width and height are swapped for the side params, so a side strip is thickness wide and
	 * length tall.
	 */
	WindowManager.LayoutParams topParams;
	WindowManager.LayoutParams leftParams;
	WindowManager.LayoutParams bottomParams;
	WindowManager.LayoutParams rightParams;
	Handler handler;

	private ShortcutTouchView topView;
	private ShortcutTouchView leftView;
	private ShortcutTouchView bottomView;
	private ShortcutTouchView rightView;

	private RotationListener rotationListener;
	private KeyInfoReceiver keyInfoReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		handler = new ServiceHandler();

		// Example: a saved frame 1080 wide whose top is at 63 gives 1080x63 strips at the top and
		// bottom and 63x1080 strips at the sides.
		int length = DeviceUtils.getDisplayFrameWidth(this);
		int thickness = DeviceUtils.getDisplayFrameTop(this);
		topParams = createParams(length, thickness, Gravity.TOP | Gravity.LEFT);
		leftParams = createParams(thickness, length, Gravity.LEFT | Gravity.TOP);
		bottomParams = createParams(length, thickness, Gravity.BOTTOM | Gravity.LEFT);
		rightParams = createParams(thickness, length, Gravity.RIGHT | Gravity.TOP);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked on every start, even with the strip showing; stopSelf then leads to onDestroy,
		// which takes the strip down.
		if (shouldStop()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (currentView == null) {
			showOverlay();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(1010);
		if (rotationListener != null) {
			rotationListener.disable();
			rotationListener = null;
		}
		if (keyInfoReceiver != null) {
			// Null when the first start already stopped the service, since only showOverlay
			// registers it.
			unregisterReceiver(keyInfoReceiver);
			keyInfoReceiver = null;
		}
		if (currentView != null) {
			windowManager.removeView(currentView);
			currentView = null;
		}
		super.onDestroy();
	}

	/**
	 * Game mode, or a store that holds no activation, ends the overlay.
	 */
	private boolean shouldStop() {
		return DeviceUtils.getSettingMode(this) == DeviceUtils.SettingMode.Game
				|| !DeviceUtils.isSessionValid(new NetkeyDao(this).getDeviceInfo());
	}

	/**
	 * Adds the strip for the present rotation, then follows rotations and listens for key
	 * broadcasts.
	 */
	private void showOverlay() {
		rotation = windowManager.getDefaultDisplay().getRotation();
		// ROTATION_0 and any other value fall to the top strip.
		if (rotation == Surface.ROTATION_90) {
			currentView = getLeftView();
			currentParams = leftParams;
		} else if (rotation == Surface.ROTATION_180) {
			currentView = getBottomView();
			currentParams = bottomParams;
		} else if (rotation == Surface.ROTATION_270) {
			currentView = getRightView();
			currentParams = rightParams;
		} else {
			currentView = getTopView();
			currentParams = topParams;
		}
		windowManager.addView(currentView, currentParams);

		rotationListener = new RotationListener(this, this);
		// Without orientation data the strip stays on the edge chosen here.
		if (rotationListener.canDetectOrientation()) {
			rotationListener.enable();
		}

		keyInfoReceiver = new KeyInfoReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_FAST_KEY);
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(keyInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(keyInfoReceiver, filter);
		}
	}

	/**
	 * Params of one transparent, unfocusable overlay strip of the given size at the given edge.
	 */
	private WindowManager.LayoutParams createParams(int width, int height, int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// From API 26 apps can only add TYPE_APPLICATION_OVERLAY windows; older releases take
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so keys and input focus stay with the app below; in-screen layout lets
		// the strip cover the status bar area.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.gravity = gravity;
		params.x = 0;
		params.y = 0;
		params.width = width;
		params.height = height;
		return params;
	}

	private ShortcutTouchView createView() {
		ShortcutTouchView view = new ShortcutTouchView(this);
		// A LinearLayout skips onDraw unless told otherwise; the view draws its zones in test mode.
		view.setWillNotDraw(false);
		return view;
	}

	/**
	 * Views are made once and kept, so a later rotation back to an edge reuses its view.
	 */
	View getTopView() {
		if (topView == null)
			topView = createView();
		return topView;
	}

	View getLeftView() {
		if (leftView == null)
			leftView = createView();
		return leftView;
	}

	View getBottomView() {
		if (bottomView == null)
			bottomView = createView();
		return bottomView;
	}

	View getRightView() {
		if (rightView == null)
			rightView = createView();
		return rightView;
	}

	/**
	 * 1010 comes 5 minutes after the last rotation: the service checks again whether it should
	 * still run.
	 */
	private class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1010) {
				if (shouldStop()) {
					stopSelf();
				}
			}
		}
	}
}
