/*
 * A full-screen touch strip turns taps, long presses and flings into shortcut launches, the
 * manager screen or opening the status bar, and uses the same taps to start background update
 * checks and server syncs. A single tap passes several gates, maps its position to a slot from 0
 * to 3 according to the channel and display rotation, and then runs the shortcut stored for that
 * slot. Network work runs on other threads, and its results come back through DownloadNotifier as
 * Messages to MessageHandler. That handler stores update state, device registration, the session
 * id and upload states in preferences, AppConstants and NetkeyDao. The isSyncing and isUpdating
 * flags keep each kind of background thread to one at a time.
 */
package com.bravavik.netkey.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.KeyguardUtils;
import com.bravavik.netkey.R;
import com.bravavik.netkey.activity.ManagerActivity;
import com.bravavik.netkey.activity.SosActivity;
import com.bravavik.netkey.activity.Test;
import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.AppStatisticsBuilder;
import com.bravavik.netkey.http.CheckUpdateParser;
import com.bravavik.netkey.http.DevIdParser;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.HttpRequest;
import com.bravavik.netkey.http.HttpThread;
import com.bravavik.netkey.http.LoginParser;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.http.ShortcutBuilder;
import com.bravavik.netkey.model.CheckUpdateInfo;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.RecordInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.QuickActions;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ShortcutTouchView extends LinearLayout implements GestureDetector.OnGestureListener {

	private ScreenOffReceiver screenReceiver;
	private Context context;
	private GestureDetector gestureDetector;
	private NetkeyDao shortcutDatabase;
	/**
	 * Receives every HTTP result as a Message: what holds the DownloadState ordinal, arg1 the
	 * ApiAction ordinal, arg2 the server status and obj the response text.
	 */
	private MessageHandler handler;
	/**
	 * Wraps the handler so HttpThread and NetworkHelper can report back to this view; it is passed
	 * to every request this class starts.
	 */
	private DownloadNotifier callback;
	private WindowManager windowManager;

	/**
	 * True while an UpdateTimeThread is waiting, so a tap that finds the state still at
	 * "updateing" does not start a second watchdog.
	 */
	private boolean isUpdating = false;
	/**
	 * Set before a SyncThread starts and cleared at the end of its run, so taps made during a sync
	 * do not start another one.
	 */
	private boolean isSyncing;

	/**
	 * Nine weights along one screen axis that sum to 1.0. Even indexes (the edges and the gaps)
	 * are dead space, and the odd indexes 1, 3, 5 and 7 are the four tappable zones used by the
	 * QUICLICK channel.
	 */
	private double[] zoneWeights = new double[9];

	public ShortcutTouchView(Context context) {
		super(context);
		
		// With these values the cumulative sums are 0.039, 0.136, 0.314, 0.411, 0.589, 0.686,
		// 0.864 and 0.961. On a 1000-pixel axis the zones are therefore 39–136, 314–411, 589–686
		// and 864–961.
		zoneWeights[0] = 0.039;
		zoneWeights[1] = 0.097;
		zoneWeights[2] = 0.178;
		zoneWeights[3] = 0.097;
		zoneWeights[4] = 0.178;
		zoneWeights[5] = 0.097;
		zoneWeights[6] = 0.178;
		zoneWeights[7] = 0.097;
		zoneWeights[8] = 0.039;

		// The handler is created on the thread that builds the view, so messages posted by worker
		// threads are handled on that thread's looper.
		handler = new MessageHandler(context);
		callback = new DownloadNotifier(handler);

		gestureDetector = new GestureDetector(this); // 创建手势检测器
		this.context = context;

		shortcutDatabase = new NetkeyDao(this.context);

		// Listens for the screen turning off so KeyguardUtils can react. The receiver is
		// registered on the context passed in, not on the view.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenOffReceiver();
		this.context.registerReceiver(screenReceiver, filter);

		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the red hit areas only in test mode, so tap zones can be seen on the device. In
		// normal use nothing extra is painted.
		if (DeviceUtils.isTestMode(context)) {

			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);

			int screenWidth = getWidth();
			int screenHeight = getHeight();
			// In the QUICLICK channel the four weighted zones are drawn as horizontal bands in
			// landscape and as vertical bands in portrait. This uses isLandscape, while the tap
			// code decides by display rotation.
			if (AppChannel.fromPackageName(context.getPackageName()) == AppChannel.ChannelType.QUICLICK) {
				if (DeviceUtils.isLandscape(context)) {
					Rect r1 = new Rect(0, (int) (screenHeight * sumZoneWeights(1)), screenWidth, (int) (screenHeight * sumZoneWeights(2)));
					Rect r2 = new Rect(0, (int) (screenHeight * sumZoneWeights(3)), screenWidth, (int) (screenHeight * sumZoneWeights(4)));
					Rect r3 = new Rect(0, (int) (screenHeight * sumZoneWeights(5)), screenWidth, (int) (screenHeight * sumZoneWeights(6)));
					Rect r4 = new Rect(0, (int) (screenHeight * sumZoneWeights(7)), screenWidth, (int) (screenHeight * sumZoneWeights(8)));
					canvas.drawRect(r1, p);
					canvas.drawRect(r2, p);
					canvas.drawRect(r3, p);
					canvas.drawRect(r4, p);
				}else {
					Rect r1 = new Rect((int) (screenWidth * sumZoneWeights(1)), 0, (int) (screenWidth * sumZoneWeights(2)), screenHeight);
					Rect r2 = new Rect((int) (screenWidth * sumZoneWeights(3)), 0, (int) (screenWidth * sumZoneWeights(4)), screenHeight);
					Rect r3 = new Rect((int) (screenWidth * sumZoneWeights(5)), 0, (int) (screenWidth * sumZoneWeights(6)), screenHeight);
					Rect r4 = new Rect((int) (screenWidth * sumZoneWeights(7)), 0, (int) (screenWidth * sumZoneWeights(8)), screenHeight);
					canvas.drawRect(r1, p);
					canvas.drawRect(r2, p);
					canvas.drawRect(r3, p);
					canvas.drawRect(r4, p);
				}
			} else {
				// The other channels treat the whole view as touchable, so the whole view is
				// filled in both orientations.
				if (DeviceUtils.isLandscape(context)) {
					Rect r = new Rect(0, 0, screenWidth, screenHeight);
					canvas.drawRect(r, p);
				} else {
					Rect r = new Rect(0, 0, screenWidth, screenHeight);
					canvas.drawRect(r, p);
				}
			}
		}
	}
	
	/**
	 * 调用系统手势检测器，判断触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector, which calls back onSingleTapUp, onLongPress
		// and onFling. Returning true keeps the rest of the gesture coming to this view.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Reads the class name of the top activity of the newest running task. It assumes
	 * getRunningTasks returns at least one entry.
	 */
	public String getTopActivityName() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * Adds up the weights before indexEnd, giving the fraction of the axis where that boundary
	 * lies. For example, sumZoneWeights(3) = 0.039 + 0.097 + 0.178 = 0.314, and 0 gives 0.
	 */
	private double sumZoneWeights(int indexEnd) {
		double sum = 0;
		for (int i = 0; i < indexEnd; i++) {
			sum += zoneWeights[i];
		}
		return sum;
	}

	/**
	 * 单击：按点击位置启动对应的快捷按键，按键未设或者缺失时，跳入管理界面
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The tap does anything only when the feature is on, the stored device session is valid
		// and the setting mode is not Game. Otherwise it is consumed silently.
		if (DeviceUtils.isEnabledDefault()) {
			if (DeviceUtils.isSessionValid(shortcutDatabase.getDeviceInfo())) {
				if (DeviceUtils.getSettingMode(context) != DeviceUtils.SettingMode.Game) {
					// checkUpdateState runs first and may itself start an update check. The sync
					// thread starts only when no check was started and no sync is already running,
					// so one tap never starts both.
					if (!checkUpdateState() && !isSyncing) {
						isSyncing = true;
						new SyncThread().start();
					}

					// 通过不同的像素定义，判定点击位置，处没有按键的区域，其它区域都执行
					int clickOrder = -1;
					// clickOrder stays -1 when the tap lands outside every zone, and then no
					// shortcut runs.
					int width = getWidth();
					int height = getHeight();
					Rect r = new Rect(0, 0, width, height);
					// Taps are used only inside the view's own bounds, from 0 to width and 0 to
					// height.
					if (r.contains((int) (e.getX()), (int) (e.getY()))) {
						if (AppChannel.fromPackageName(context.getPackageName()) == AppChannel.ChannelType.QUICLICK) {
							// In the QUICLICK channel at rotation 0, zones are read along X from
							// left to right as slots 0 to 3. Both ends of each range are included,
							// so a tap exactly on a boundary still counts.
							if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
								if (e.getX() >= (width * sumZoneWeights(1)) && e.getX() <= (width * sumZoneWeights(2))) {
									clickOrder = 0;
								} else if (e.getX() >= (width * sumZoneWeights(3)) && e.getX() <= (width * sumZoneWeights(4))) {
									clickOrder = 1;
								} else if (e.getX() >= (width * sumZoneWeights(5)) && e.getX() <= (width * sumZoneWeights(6))) {
									clickOrder = 2;
								} else if (e.getX() >= (width * sumZoneWeights(7)) && e.getX() <= (width * sumZoneWeights(8))) {
									clickOrder = 3;
								}
							}
							else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
								// At rotation 90 the zones run along Y and the order is reversed.
								// The top zone is slot 3, so each slot stays in the same physical
								// place on the device.
								if (e.getY() >= (height * sumZoneWeights(1)) && e.getY() <= (height * sumZoneWeights(2))) {
									clickOrder = 3;
								} else if (e.getY() >= (height * sumZoneWeights(3)) && e.getY() <= (height * sumZoneWeights(4))) {
									clickOrder = 2;
								} else if (e.getY() >= (height * sumZoneWeights(5)) && e.getY() <= (height * sumZoneWeights(6))) {
									clickOrder = 1;
								} else if (e.getY() >= (height * sumZoneWeights(7)) && e.getY() <= (height * sumZoneWeights(8))) {
									clickOrder = 0;
								}
							} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
								// Rotation 180 reads along X again but reversed, and rotation 270
								// reads along Y in the forward order, completing the four-way
								// mapping.
								if (e.getX() >= (width * sumZoneWeights(1)) && e.getX() <= (width * sumZoneWeights(2))) {
									clickOrder = 3;
								} else if (e.getX() >= (width * sumZoneWeights(3)) && e.getX() <= (width * sumZoneWeights(4))) {
									clickOrder = 2;
								} else if (e.getX() >= (width * sumZoneWeights(5)) && e.getX() <= (width * sumZoneWeights(6))) {
									clickOrder = 1;
								} else if (e.getX() >= (width * sumZoneWeights(7)) && e.getX() <= (width * sumZoneWeights(8))) {
									clickOrder = 0;
								}
							} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
								if (e.getY() >= (height * sumZoneWeights(1)) && e.getY() <= (height * sumZoneWeights(2))) {
									clickOrder = 0;
								} else if (e.getY() >= (height * sumZoneWeights(3)) && e.getY() <= (height * sumZoneWeights(4))) {
									clickOrder = 1;
								} else if (e.getY() >= (height * sumZoneWeights(5)) && e.getY() <= (height * sumZoneWeights(6))) {
									clickOrder = 2;
								} else if (e.getY() >= (height * sumZoneWeights(7)) && e.getY() <= (height * sumZoneWeights(8))) {
									clickOrder = 3;
								}
							}
						} else {
							// The other channels split the axis into four equal quarters, each
							// closed at the start and open at the end. With width 1080 and x =
							// 300, at rotation 0 the tap falls in 270 ≤ x < 540, so it is slot 1;
							// at rotation 180 the same x is slot 2.
							if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
								if (e.getX() >= 0 && e.getX() < (width / 4.0)) {
									clickOrder = 0;
								} else if (e.getX() >= (width / 4.0) && e.getX() < (2 * width / 4.0)) {
									clickOrder = 1;
								} else if (e.getX() >= (2 * width / 4.0) && e.getX() < (3 * width / 4.0)) {
									clickOrder = 2;
								} else if (e.getX() >= (3 * width / 4.0) && e.getX() < width) {
									clickOrder = 3;
								}
							} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {

								// At rotation 90 the quarters along Y are reversed, mirroring the
								// QUICLICK mapping.
								if (e.getY() >= 0 && e.getY() < (height / 4.0)) {
									clickOrder = 3;
								} else if (e.getY() >= (height / 4.0) && e.getY() < (2 * height / 4.0)) {
									clickOrder = 2;
								} else if (e.getY() >= (2 * height / 4.0) && e.getY() < (3 * height / 4.0)) {
									clickOrder = 1;
								} else if (e.getY() >= (3 * height / 4.0) && e.getY() < height) {
									clickOrder = 0;
								}
							} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
								if (e.getX() >= 0 && e.getX() < (width / 4.0)) {
									clickOrder = 3;
								} else if (e.getX() >= (width / 4.0) && e.getX() < (2 * width / 4.0)) {
									clickOrder = 2;
								} else if (e.getX() >= (2 * width / 4.0) && e.getX() < (3 * width / 4.0)) {
									clickOrder = 1;
								} else if (e.getX() >= (3 * width / 4.0) && e.getX() < width) {
									clickOrder = 0;
								}
							} else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {

								if (e.getY() >= 0 && e.getY() < (height / 4.0)) {
									clickOrder = 0;
								} else if (e.getY() >= (height / 4.0) && e.getY() < (2 * height / 4.0)) {
									clickOrder = 1;
								} else if (e.getY() >= (2 * height / 4.0) && e.getY() < (3 * height / 4.0)) {
									clickOrder = 2;
								} else if (e.getY() >= (3 * height / 4.0) && e.getY() < height) {
									clickOrder = 3;
								}
							}
						}

						// A slot was hit. isSupported decides whether the shortcut actually runs
						// after the common feedback steps.
						if (clickOrder != -1) {
							boolean isSupported = true;
							KeyguardManager km = (KeyguardManager) context
									.getSystemService(Context.KEYGUARD_SERVICE);
							// When the keyguard is showing, the device must be dealt with first so
							// that the launched target is visible.
							if (km.isKeyguardLocked()) {

								String firmwareDisplayId = DeviceUtils.getDisplayId();
								// Firmware whose display id has this prefix, with the flag setting
								// not yet done, opens the Test activity instead of unlocking. The
								// shortcut is then skipped for this tap.
								if (!DeviceUtils.isFsetDone(getContext()) && firmwareDisplayId.startsWith("Flyme OS")) {
									Intent intent = new Intent(context, Test.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);

									isSupported = false;
								} else {
									KeyguardUtils.unlockDevice(context);
								}

							}
							// Vibration and collapsing the status bar happen for every slot hit,
							// even when isSupported is false.
							if (DeviceUtils.isFeedbackEnabled(context))
								DeviceUtils.vibrateFeedback(context, ShortcutTouchView.this);
							collapseStatusBar(context);
							if (isSupported) {
								// Reads the shortcut stored for the slot through a new DAO. A null
								// entry or an empty package name falls through to the prompt and
								// the manager screen.
								TaskInfo taskInfo = new NetkeyDao(context).getShortPackageByPosition(clickOrder);
								if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getPackageName())) {
									// Short type 0 is an app shortcut. The package is resolved to
									// a launchable activity, and if none is found the user is
									// prompted and sent to ManagerActivity.
									if (taskInfo.getShortType() == 0) {
										ResolveInfo ri = DeviceUtils
												.findLaunchActivity(taskInfo,
														context);
										if (ri != null) {
											DeviceUtils.launchApp(context,
													ri);
										} else {
											CustomToast
													.makeText(
															context,
															context.getString(R.string.prompt_set_short_icon),
															CustomToast.Duration.SHORT).show();
											Intent intent = new Intent(
													context,
													ManagerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}
									} else if (taskInfo.getShortType() == 1) {
										// Short type 1 keeps a fast-key id in the package-name
										// field. A non-numeric value throws NumberFormatException,
										// which lands in the catch below and falls back to the
										// manager screen.
										try {
											int fastKeyId = Integer
													.parseInt(taskInfo.getPackageName());
											FastKeyInfo fastKey = shortcutDatabase
													.getFastKeyById(fastKeyId);
											if (fastKey != null) {
												// jump or call
												if (fastKey.getFastKeyType() == 0) {
													// Fast-key type 0 carries a ready-made Intent.
													// NEW_TASK is added because it is started from a
													// non-activity context.
													Intent intent = fastKey
															.getIntent();
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(intent);
												} else {
													// Other fast-key types are sent on by parent id 14,
													// by id 6 or to the general action runner, in that
													// order of checks.
													if (fastKey.getParentId() == 14) {// 一键转发
														QuickActions
																.fastShare(
																		fastKey,
																		context);
													} else if (fastKey
															.getId() == 6) {// sos
														// Id 6 opens SosActivity only when fast-key data has
														// been defined. An empty list prompts and opens the
														// manager screen.
														if (shortcutDatabase
																.getFastKeyDataList().size() > 0) {
															Intent intent = new Intent(
																	context,
																	SosActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															context.startActivity(intent);
														} else {
															CustomToast
																	.makeText(
																			context,
																			context.getString(R.string.sos_no_define),
																			CustomToast.Duration.SHORT)
																	.show();
															Intent intent = new Intent(
																	context,
																	ManagerActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															context.startActivity(intent);
														}
													} else {
														// All remaining fast keys are passed to QuickActions
														// by their Chinese name field.
														QuickActions
																.runFastKeyAction(
																		(fastKey
																				.getFastKeyChinese()),
																		context);
													}
												}
											} else {
												CustomToast
														.makeText(
																context,
																context.getString(R.string.prompt_set_short_icon),
																CustomToast.Duration.SHORT)
														.show();
												Intent intent = new Intent(
														context,
														ManagerActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
											}
										} catch (Exception e2) {
											// Any failure while resolving or running a fast key is
											// logged and treated like a missing shortcut.
											e2.printStackTrace();
											CustomToast
													.makeText(
															context,
															context.getString(R.string.prompt_set_short_icon),
															CustomToast.Duration.SHORT).show();
											Intent intent = new Intent(context,
													ManagerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}
									} else {
										// Short types other than 0 and 1 are treated as unset.
										CustomToast
												.makeText(
														context,
														context.getString(R.string.prompt_set_short_icon),
														CustomToast.Duration.SHORT).show();
										Intent intent = new Intent(context,
												ManagerActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
								} else {
									// This is the same fallback used for every missing case: a
									// short prompt toast, then ManagerActivity in a new task.
									CustomToast
											.makeText(
													context,
													context.getString(R.string.prompt_set_short_icon),
													CustomToast.Duration.SHORT).show();
									Intent intent = new Intent(context,
											ManagerActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							}
						}
					}

				}
			}
		}
		return true;
	}

	public void collapseStatusBar(Context context) {
		DeviceUtils.collapseStatusBar(context);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press opens the manager screen under the same gates as a tap, and only in
		// portrait configuration.
		if (DeviceUtils.isEnabledDefault()) {
			if (DeviceUtils.isSessionValid(shortcutDatabase.getDeviceInfo())) {
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					if (DeviceUtils.getSettingMode(context) != DeviceUtils.SettingMode.Game) {
						Intent intent = new Intent(context,
								ManagerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 纵向滑动达到一定的距离时展开状态栏，其它不作任何处理
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only a fling that moves at least 50 pixels vertically, in either direction, opens the
		// status bar; horizontal movement is ignored. Every fling is reported as consumed.
		if (Math.abs(e2.getY() - e1.getY()) >= 50) {
			try {
				Object statusBarService = context
						.getSystemService("statusbar");
				Class<?> statusBarManager = Class
						.forName("android.app.StatusBarManager");
				Method expand = null;
				int sdkVersion = Build.VERSION.SDK_INT;
				// Below API 17 the hidden expand method is called by reflection. From API 21 a
				// broadcast is sent. From 17 to 20 expandNotificationsPanel is used. Any
				// reflection failure is only logged.
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expand = statusBarManager.getMethod("expand");
					expand.invoke(statusBarService);
				} else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
					Intent it = new Intent();
					it.setAction("android.app.StatusBarManager.open");
					context.sendBroadcast(it);
				} else {
					expand = statusBarManager
							.getMethod("expandNotificationsPanel");
					expand.invoke(statusBarService);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Posts the enabled shortcuts to the server through HttpThread. Nothing is sent when the list
	 * is null or empty.
	 */
	private void uploadShortcuts() {
		List<TaskInfo> shortcuts = shortcutDatabase.getEnabledShortPackages();
		if (shortcuts != null && shortcuts.size() > 0) {
			NetworkHelper helper = new NetworkHelper(context);
			HttpRequest request = new HttpRequest();
			request.setType(AppConstants.ApiAction.supertouch_shortcuts);
			request.setUrl(String.format("%s?@m=%s",
					AppConstants.updateUrl, "supertouch.shortcuts"));
			request.setMethod("POST");
			request.setParams(helper.getCommonParams(context));
			ShortcutBuilder builder = new ShortcutBuilder();
			// Rows are moved from state 0 to 1 before sending. The handler later moves them from 1
			// to 2 on success or from 1 back to 0 on failure, so failed rows are picked up again.
			shortcutDatabase.updateShortPackageState(0, 1);
			request.setBody(builder.buildShortcuts(shortcuts, context));
			new HttpThread(request, callback).start();
		}
	}

	/**
	 * Sends the usage records that are not yet uploaded, using the same request shape and the same
	 * 0→1→2 or 1→0 state steps as the shortcut upload.
	 */
	private void uploadStatistics() {
		List<RecordInfo> statistics = shortcutDatabase
				.getUnuploadedStatistics();
		if (statistics != null && statistics.size() > 0) {
			NetworkHelper helper = new NetworkHelper(context);
			HttpRequest request = new HttpRequest();
			request.setType(AppConstants.ApiAction.supertouch_statistics);
			request.setUrl(String.format("%s?@m=%s",
					AppConstants.updateUrl,
					"supertouch.statistics"));
			request.setMethod("POST");
			request.setParams(helper.getCommonParams(context));
			AppStatisticsBuilder builder = new AppStatisticsBuilder();
			shortcutDatabase.updateAppStatisticsState(0, 1);
			request.setBody(builder.buildAppStatistics(statistics, context));
			new HttpThread(request, callback).start();
		}
	}

	/**
	 * Stores the state by enum ordinal under "update_state", so reordering UpdateState would
	 * change how saved values are read back.
	 */
	private void saveUpdateState(AppConstants.UpdateState state) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putInt("update_state", state.ordinal());
		ed.commit();
	}

	/**
	 * Decides from the stored state whether to start an update check now. When it does, it saves
	 * "updateing" before the request and returns true.
	 */
	private boolean checkUpdateState() {
		Date resetTime = null;
		boolean isCheckUpdate = false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key falls back to no_define, which starts a check.
		AppConstants.UpdateState state = AppConstants.UpdateState
				.values()[sp.getInt("update_state",
						AppConstants.UpdateState.no_define.ordinal())];
		switch (state) {
		case no_define:
			isCheckUpdate = true;
			break;
		case no_update:
			isCheckUpdate = true;
			break;
		case updateing:
			// 超过一分钟，判定为下载失败
			if (!isUpdating) {
				// While a check is pending, a tap starts a one-minute watchdog that marks the
				// check as failed if the state is still "updateing".
				isUpdating = true;
				new UpdateTimeThread().start();
			}
			break;
		case update_success:
			// After a success, the next check waits until the stored reset time has passed. A
			// missing or unparseable time allows a check at once.
			String resetTimeStr = sp.getString("update_time", "");
			Date currDate = new Date();
			if (resetTimeStr.length() > 0) {
				DateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				try {
					resetTime = df.parse(resetTimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// 刷新时间到了才刷新
			if (resetTime == null || currDate.after(resetTime)) {
				// This case is reached when the reset time is null or the current time is later
				// than it.
				isCheckUpdate = true;
			}
			break;
		case update_fail:
			// 下载失败后尝试重新下载
			isCheckUpdate = true;
			break;
		default:
			break;
		}

		// The state is saved as "updateing" before the request, so a quick second tap finds a
		// check in progress and does not start another one.
		if (isCheckUpdate) {
			saveUpdateState(AppConstants.UpdateState.updateing);

			try {
				new NetworkHelper(context).checkUpdate(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The return value tells onSingleTapUp whether to hold back the sync for this tap.
		return isCheckUpdate;
	}

	/**
	 * Runs once per pending check and waits 60000 ms. The flag is cleared at the end so a later
	 * tap can start a new watchdog.
	 */
	private class UpdateTimeThread extends Thread {
		@Override
		public synchronized void run() {
			Log.i("TouchView", "UpdateTimeThread is run");
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			AppConstants.UpdateState state = AppConstants.UpdateState
					.values()[sp.getInt("update_state",
							AppConstants.UpdateState.no_define.ordinal())];
			// sendEmptyMessage leaves arg1 at 0, so the handler treats this failure as the
			// ApiAction with ordinal 0.
			if (state == AppConstants.UpdateState.updateing)
				handler.sendEmptyMessage(
						DownloadNotifier.DownloadState.DOWNLOAD_FAIL.ordinal());
			isUpdating = false;
		}
	}

	/**
	 * Does the server sync chain, and only when connected over Wi-Fi.
	 */
	private class SyncThread extends Thread {
		@Override
		public synchronized void run() {
			NetworkHelper helper = new NetworkHelper(context);
			// A device with no stored register time registers first. The handler then stores the
			// device id, logs in and uploads.
			if (helper.hasNetworkConnection() && helper.isWifiConnected()) {
				NetkeyDao database = new NetkeyDao(context);
				if (!database.hasRegisterTime()) {
					helper.registerDevice(callback);
				} else {
					// With a session id already held in AppConstants the uploads start at once;
					// without one, the handler logs in first and then uploads.
					if (AppConstants.sessionId != null && !AppConstants.sessionId.isEmpty()) {
						uploadShortcuts();
						uploadStatistics();
					} else {
						helper.deviceLogin(callback);
					}
				}
			}
			// The flag is cleared after the requests are handed off, not when their responses
			// arrive.
			isSyncing = false;
		}
	}

	/**
	 * Handles every network result on the view's thread and moves the update, register, login and
	 * upload state machines forward.
	 */
	private class MessageHandler extends Handler {
		public MessageHandler(Context context) {
		}

		@Override
		public void handleMessage(Message msg) {
			String errorMessage = "";
			// Ordinals beyond either enum's range are ignored instead of indexing past the arrays.
			if (msg.arg1 < AppConstants.ApiAction.values().length
					&& msg.what < DownloadNotifier.DownloadState.values().length) {
				DownloadNotifier.DownloadState ds = DownloadNotifier.DownloadState
						.values()[msg.what];
				AppConstants.ApiAction action = AppConstants.ApiAction.values()[msg.arg1];
				switch (action) {
				// Status 0 means an update response to parse, status 1 means success with nothing
				// to parse, and a negative status shows the server error and marks the check as
				// failed.
				case app_checkUpdate:
					if (ds == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int status = msg.arg2;
						CheckUpdateParser parser = new CheckUpdateParser();
						if (status == 0) {
							CheckUpdateInfo updateInfo = parser
									.parseCheckUpdate((String) msg.obj);
							PackageInfo packageInfo;
							try {
								// 检测版本变更
								packageInfo = context.getPackageManager()
										.getPackageInfo(context.getPackageName(),
												PackageManager.GET_ACTIVITIES);
								// A notification appears only when the server's version number is
								// greater than the installed versionCode. The check is still
								// recorded as a success either way.
								if (updateInfo.getNewVersion() > packageInfo.versionCode) {
									new NetworkHelper(context).showUpdateNotification(updateInfo);
								}
								saveUpdateState(AppConstants.UpdateState.update_success);
								saveUpdateTime();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

						} else if (status < 0) {
							errorMessage = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(context, errorMessage, CustomToast.Duration.SHORT)
									.show();
							saveUpdateState(AppConstants.UpdateState.update_fail);
						} else if (status == 1) {
							// Both kinds of success store a reset time of today at 23:59:59, so
							// the next check happens on a later day.
							saveUpdateState(AppConstants.UpdateState.update_success);
							saveUpdateTime();
						}
					} else if (ds == DownloadNotifier.DownloadState.DOWNLOAD_FAIL) {
						// A failed download is marked update_fail, and the next tap retries at
						// once.
						saveUpdateState(AppConstants.UpdateState.update_fail);
					}
					break;
				case device_register:
					if (ds == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int status = msg.arg2;
						DevIdParser parser = new DevIdParser();
						if (status == 0) {
							// On success the returned device id is stored together with today's
							// date, so SyncThread skips registration from then on.
							String devId = parser.parseDevId((String) msg.obj);
							// %tF formats the date as year-month-day, the same shape used for the
							// update reset time.
							String registerTime = String.format("%tF", new Date());
							shortcutDatabase.updateDevIdAndRegisterTime(devId, registerTime);
							// Login follows registration straight away, so the uploads are not
							// left waiting for another tap.
							new NetworkHelper(context).deviceLogin(callback);
						} else if (status < 0) {
							errorMessage = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(context, errorMessage, CustomToast.Duration.SHORT).show();
						}
					}
					break;
				case device_login:
					if (ds == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int status = msg.arg2;
						LoginParser parser = new LoginParser();
						if (status == 0) {
							Bundle headers = msg.getData();
							Serializable sHeaders = headers
									.getSerializable("headers");
							// The session id is read from the response headers carried in the
							// message bundle. It is kept in static AppConstants.sessionId, where
							// SyncThread checks it.
							if (sHeaders instanceof Header[]) {
								AppConstants.sessionId = parser.parseSessionId((Header[]) sHeaders);
								uploadShortcuts();
								uploadStatistics();
							} else {
								CustomToast.makeText(context, "获取头信息失败", CustomToast.Duration.SHORT)
										.show();
							}
						} else if (status < 0) {
							errorMessage = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(context, errorMessage, CustomToast.Duration.SHORT).show();
						}
					}
					break;
				// Success marks the in-flight shortcut rows as uploaded (1→2). Error statuses and
				// failed downloads return them to 0 so they are sent again.
				case supertouch_shortcuts:
					if (ds == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int status = msg.arg2;
						LoginParser parser = new LoginParser();
						if (status == 0) {
							shortcutDatabase.updateShortPackageState(1, 2);
						} else if (status < 0) {
							shortcutDatabase.updateShortPackageState(1, 0);
							errorMessage = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(context, errorMessage, CustomToast.Duration.SHORT).show();
						}
					} else {
						shortcutDatabase.updateShortPackageState(1, 0);
					}
					break;
				// Same handling as shortcuts for the statistics rows.
				case supertouch_statistics:
					if (ds == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int status = msg.arg2;
						LoginParser parser = new LoginParser();
						if (status == 0) {
							shortcutDatabase
									.updateAppStatisticsState(1, 2);
						} else if (status < 0) {
							shortcutDatabase
									.updateAppStatisticsState(1, 0);
							errorMessage = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(context, errorMessage, CustomToast.Duration.SHORT).show();
						}
					} else {
						shortcutDatabase.updateAppStatisticsState(1, 0);
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Writes the update reset time as the current date followed by 23:59:59, which
		 * checkUpdateState later parses and compares with the current time.
		 */
		private void saveUpdateTime() {
			SharedPreferences sp;
			sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// 设置刷新时间为今天的23:59:59
			Date currTime = new Date();
			Editor ed = sp.edit();
			String resetTime = String.format("%tF 23:59:59", currTime);
			ed.putString("update_time", resetTime);
			ed.commit();
		}

		/**
		 * Writes the same preference key in the same way as the outer saveUpdateState, so both use
		 * one stored state.
		 */
		private void saveUpdateState(AppConstants.UpdateState state) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			Editor ed = sp.edit();
			ed.putInt("update_state", state.ordinal());
			ed.commit();
		}
	}

	/**
	 * Passes every screen-off broadcast on to KeyguardUtils.onScreenOff, ignoring the intent's
	 * contents.
	 */
	public class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			KeyguardUtils.onScreenOff();
		}
	}

	/**
	 * Collects the package of every activity that resolves a default HOME intent. The result can
	 * contain duplicates when one package has several home activities.
	 */
	private List<String> getHomePackages() {
		List<String> names = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}

		return names;
	}

	/**
	 * True when the newest task's top activity belongs to a package that handles HOME, meaning a
	 * launcher is in front.
	 */
	public boolean isTopActivityLauncher() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String topPkgName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();

		List<String> names = getHomePackages();

		return names.contains(topPkgName);
	}
}
