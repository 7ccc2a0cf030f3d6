/*
 * Static helpers grouped by use. Settings are kept as strings through PrefsUtil, each written by
 * one method and parsed back by its partner. Navigation from the splash goes through Handler
 * posts. Sharing, and app launch with a usage record saved through NetkeyDao, come next. Then
 * device actions, contact queries, vendor settings screens that fall back to this app's details,
 * permission checks, and device facts read from Build, system properties and the APK. The class
 * keeps no state of its own; reflection reaches hidden services and properties, each wrapped so a
 * failure gives a default.
 */
package com.bravavik.netkey.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.activity.MainActivity;
import com.bravavik.netkey.activity.RebootActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.model.RecordInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device, settings and navigation helpers. The stored values live in the "zmkj" preferences
 * (PrefsUtil); each is written by one method and read by its partner here.
 */
public class DeviceUtils {

	/**
	 * Normal: the edge keys answer taps. Game: they are paused. The ordinal is what is stored.
	 */
	public enum SettingMode {
		/**
		 * Stored by ordinal, so reordering or inserting constants changes what stored values mean:
		 * a stored "1" always reads as the second constant.
		 */
		Normal, Game
	}

	/**
	 * Preference keys; renaming one loses the value already stored under it.
	 */
	private static final String KEY_SETTING_MODE = "setting_mode";
	private static final String KEY_FEEDBACK_MODE = "feedback_mode";
	private static final String KEY_FIRST_LAUNCH_DONE = "first_launch_done";
	private static final String KEY_FRAME_WIDTH = "display_frame_width";
	private static final String KEY_FRAME_TOP = "display_frame_top";
	private static final String KEY_FSET_DONE = "fset_done";
	private static final String KEY_RUN_STATE = "run_state";

	/** How long rebootDelayed waits before the setup screen comes up, in ms. */
	private static final long REBOOT_DELAY = 1000;

	/** Descriptor of the share service (the one ManagerActivity and AppManagerActivity use). */
	private static final String SHARE_DESCRIPTOR = "com.umeng.share";

	/** Entry of the APK that names the channel: META-INF/channel_&lt;id&gt;. */
	private static final String CHANNEL_ENTRY_PREFIX = "META-INF/channel_";

	/** Characters of randomString. */
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** App op under which MIUI keeps the auto-start permission. */
	private static final int OP_MIUI_AUTO_START = 10008;

	// ------------------------------------------------------------------ stored settings

	public static void saveSettingMode(Context context, SettingMode mode) {
		// The ordinal as decimal text, so Game is stored as "1".
		PrefsUtil.putPref(context, KEY_SETTING_MODE, String.valueOf(mode.ordinal()));
	}

	/**
	 * The stored mode; Normal when none is stored.
	 */
	public static SettingMode getSettingMode(Context context) {
		String value = PrefsUtil.getPref(context, KEY_SETTING_MODE);
		if (TextUtils.isEmpty(value)) {
			return SettingMode.Normal;
		}
		// Parses the ordinal written by saveSettingMode: "1" gives Game.
		return SettingMode.values()[Integer.parseInt(value)];
	}

	/**
	 * 1 turns the vibration on a tap on, 0 off.
	 */
	public static void saveFeedbackMode(Context context, int mode) {
		// Stored as decimal text. isFeedbackEnabled accepts only "1", so any other number, such as
		// 2, means off.
		PrefsUtil.putPref(context, KEY_FEEDBACK_MODE, String.valueOf(mode));
	}

	/**
	 * True when feedback mode 1 is stored.
	 */
	public static boolean isFeedbackEnabled(Context context) {
		return "1".equals(PrefsUtil.getPref(context, KEY_FEEDBACK_MODE));
	}

	/**
	 * True until markFirstLaunchDone has run.
	 */
	public static boolean isFirstLaunch(Context context) {
		// Negated, so a missing value, as on a fresh install, counts as a first launch.
		return !"1".equals(PrefsUtil.getPref(context, KEY_FIRST_LAUNCH_DONE));
	}

	public static void markFirstLaunchDone(Context context) {
		PrefsUtil.putPref(context, KEY_FIRST_LAUNCH_DONE, "1");
	}

	/**
	 * Keeps the width of the window's visible frame and its top (the status bar's height).
	 */
	public static void saveDisplayFrame(Context context, int width, int top) {
		PrefsUtil.putPref(context, KEY_FRAME_WIDTH, String.valueOf(width));
		// Both keys are written together; hasDisplayFrame checks only the width.
		PrefsUtil.putPref(context, KEY_FRAME_TOP, String.valueOf(top));
	}

	public static boolean hasDisplayFrame(Context context) {
		// Only the width key is checked, so the top is present whenever this is true.
		return !TextUtils.isEmpty(PrefsUtil.getPref(context, KEY_FRAME_WIDTH));
	}

	/**
	 * The saved frame width; 0 when none is saved.
	 */
	public static int getDisplayFrameWidth(Context context) {
		String value = PrefsUtil.getPref(context, KEY_FRAME_WIDTH);
		// Missing or empty text gives 0 instead of a parse error.
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * The saved frame top; 0 when none is saved.
	 */
	public static int getDisplayFrameTop(Context context) {
		String value = PrefsUtil.getPref(context, KEY_FRAME_TOP);
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * Marks the lock-screen tip (Test) as shown and closed.
	 */
	public static void finishTest(Context context) {
		// isFsetDone reads this flag back, with "1" as the only value that means done.
		PrefsUtil.putPref(context, KEY_FSET_DONE, "1");
	}

	public static boolean isFsetDone(Context context) {
		return "1".equals(PrefsUtil.getPref(context, KEY_FSET_DONE));
	}

	public static void setRunState(Context context, int state) {
		PrefsUtil.putPref(context, KEY_RUN_STATE, String.valueOf(state));
	}

	/**
	 * MainActivity.ready: set when the normal start-up has run.
	 */
	public static boolean isEnabledDefault() {
		// A static field of MainActivity, so it is false again after every process restart until
		// start-up sets it.
		return MainActivity.ready;
	}

	/**
	 * The licence check: true only for device info that holds an active id, which only a
	 * successful activation stores.
	 */
	public static boolean isSessionValid(AppConfig config) {
		// A null config counts as not activated, not as an error.
		return config != null && !TextUtils.isEmpty(config.getActiveId());
	}

	/**
	 * A debuggable build draws the tap zones (test mode).
	 */
	public static boolean isTestMode(Context context) {
		// FLAG_DEBUGGABLE comes from the manifest's debuggable attribute, which debug builds set.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The external storage that recordings and screenshots go to is mounted.
	 */
	public static boolean isEnvironmentReady() {
		// Only MEDIA_MOUNTED counts: a read-only or removed storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ------------------------------------------------------------------ navigation

	/**
	 * From the splash: the guide on the first launch, else (through rebootDelayed) the setup
	 * screen, which goes on to the manager once every check passes.
	 */
	public static void openHome(Activity activity) {
		// Posting defers the redirect until the current message, such as onCreate, returns. The
		// Handler binds to the calling thread's looper, so this must run on a thread that has one.
		new Handler().post(new GuideRedirectRunnable(activity));
	}

	/**
	 * Opens RebootActivity after a short delay and finishes the calling activity.
	 */
	public static void rebootDelayed(Activity activity) {
		Intent intent = new Intent(activity, RebootActivity.class);
		// The Handler is created on the calling thread, and the runnable keeps the activity for
		// the 1000 ms until it runs.
		new Handler().postDelayed(new StartActivityRunnable(activity, intent), REBOOT_DELAY);
	}

	/**
	 * Hands the content to the share service for the platform. With withText the app's name is
	 * the text; content, when it is a File, is the picture.
	 */
	public static void share(Activity activity, AppConstants.SharePlatform platform,
			boolean withText, Object content) {
		UMSocialService service = UMServiceFactory.getUMSocialService(SHARE_DESCRIPTOR);
		// Text is the app name or null, and the picture is the File or null, so content of any
		// other type, such as a String, is sent with no picture.
		service.setShareContent(withText ? activity.getString(R.string.app_name) : null);
		service.setShareImage(content instanceof File ? (File) content : null);
		// SilentSnsPostListener receives the outcome. A null platform from toSocialPlatform is
		// passed on as it is.
		service.postShare(activity, toSocialPlatform(platform), new SilentSnsPostListener());
	}

	/**
	 * Maps the app's SharePlatform to the matching constant of g, with FRIEND going to
	 * WEIXIN_CIRCLE. A null or unlisted platform gives null.
	 */
	private static g toSocialPlatform(AppConstants.SharePlatform platform) {
		if (platform == null) {
			return null;
		}
		switch (platform) {
		case WEIXIN:
			return g.WEIXIN;
		case FRIEND:
			return g.WEIXIN_CIRCLE;
		case SINA:
			return g.SINA;
		case TENCENT:
			return g.TENCENT;
		case QZONE:
			return g.QZONE;
		case QQ:
			return g.QQ;
		default:
			return null;
		}
	}

	/**
	 * The launcher activity of the shortcut's package: the one named by its class name, else the
	 * package's first launcher activity; null when the package has none.
	 */
	public static ResolveInfo findLaunchActivity(TaskInfo task, Context context) {
		// A null or empty package returns null before any query runs.
		if (TextUtils.isEmpty(task.getPackageName())) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(task.getPackageName());
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		// A package with no launcher activity, including one no longer installed, gives null.
		if (list == null || list.isEmpty()) {
			return null;
		}
		// Prefers the stored class name. When no launcher activity has that name, it falls back to
		// the first entry, in the order PackageManager returned them.
		for (ResolveInfo ri : list) {
			if (ri.activityInfo.name.equals(task.getClassName())) {
				return ri;
			}
		}
		return list.get(0);
	}

	/**
	 * Starts the app's launcher activity and records the start (state 0: not yet uploaded).
	 */
	public static void launchApp(Context context, ResolveInfo info) {
		String packageName = info.activityInfo.packageName;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
		// NEW_TASK lets a non-activity context start it. RESET_TASK_IF_NEEDED brings up the app's
		// existing task the way a launcher tap would.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);

		PackageManager pm = context.getPackageManager();
		RecordInfo record = new RecordInfo();
		record.setAppId(packageName);
		// The app is already started by now, so a missing package only leaves appVersion null; the
		// record is still saved.
		try {
			record.setAppVersion(pm.getPackageInfo(packageName, 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		record.setAppTitle(info.loadLabel(pm).toString());
		// Epoch milliseconds as decimal text; state 0 marks the record as not yet uploaded.
		record.setStartTime(String.valueOf(System.currentTimeMillis()));
		record.setState(0);
		new NetkeyDao(context).insertAppStatistics(record);
	}

	// ------------------------------------------------------------------ device actions

	/**
	 * Kills the background processes of every other app.
	 */
	public static void cleanMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list ends the cleanup without killing anything.
		if (processes == null) {
			return;
		}
		String own = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process with no package list is skipped.
			if (process.pkgList == null) {
				continue;
			}
			for (String pkg : process.pkgList) {
				// Skipping the own package keeps this app alive. killBackgroundProcesses needs the
				// KILL_BACKGROUND_PROCESSES permission.
				if (!own.equals(pkg)) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	/**
	 * Closes the notification panel through the hidden status bar service.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Method collapse;
			// JELLY_BEAN is API 16: up to it the method is collapse, and from 17 on it is
			// collapsePanels.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A short vibration for a tap on the edge key.
	 */
	public static void vibrateFeedback(Context context, View view) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A 50 ms pulse, which needs the VIBRATE permission.
		vibrator.vibrate(50);
	}

	/**
	 * Copies an asset to the given path, replacing what is there.
	 */
	public static void copyAsset(Context context, String assetName, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			// FileOutputStream truncates an existing file, which is why the copy replaces what is
			// there.
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end, and each pass writes only the n bytes read, so a shorter
			// last chunk is copied exactly.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// A failure partway through leaves a partial file at destPath, and the caller is not
			// told.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing
			}
		}
	}

	/**
	 * Runs the command through su on its own thread.
	 */
	public static void runCommand(String command) {
		// Returns at once; the command's output and exit status are not reported back here.
		new RootCommandThread(command).start();
	}

	// ------------------------------------------------------------------ contacts

	/**
	 * The contact id of a picked contact, or -1 when the uri names none.
	 */
	public static long getContactId(ContentResolver resolver, Uri contactUri) {
		String id = queryFirst(resolver, contactUri, ContactsContract.Contacts._ID, null, null);
		// -1 stands for no row; otherwise the id text is parsed as a long.
		return id == null ? -1 : Long.parseLong(id);
	}

	/**
	 * The contact's display name, or null.
	 */
	public static String getContactName(ContentResolver resolver, long contactId) {
		// The id is passed as a bound selection argument against _ID.
		return queryFirst(resolver, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID + "=?",
				String.valueOf(contactId));
	}

	/**
	 * The contact's first phone number, or null when it has none.
	 */
	public static String getContactPhone(ContentResolver resolver, long contactId) {
		// A contact with several numbers gives whichever row the provider returns first, because
		// no sort order is asked for.
		return queryFirst(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", String.valueOf(contactId));
	}

	/**
	 * The column of the first row the query finds, or null.
	 */
	private static String queryFirst(ContentResolver resolver, Uri uri, String column,
			String selection, String arg) {
		Cursor cursor = resolver.query(uri, new String[] { column }, selection,
				arg == null ? null : new String[] { arg }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// moveToFirst is false on an empty result, which gives null. The finally closes the
			// cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ------------------------------------------------------------------ ROM settings screens

	/**
	 * EMUI 2.3: the phone manager's floating-window screen.
	 */
	public static void openEmui23Settings(Context context) {
		Intent intent = new Intent();
		// An explicit component: where that class is absent, startActivity throws and
		// startOrDetails opens this app's details instead.
		intent.setClassName("com.huawei.systemmanager",
				"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
		startOrDetails(context, intent);
	}

	/**
	 * EMUI 3: the phone manager's permission screen.
	 */
	public static void openEmui3Settings(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.huawei.systemmanager",
				"com.huawei.permissionmanager.ui.MainActivity");
		startOrDetails(context, intent);
	}

	/**
	 * Flyme: the security app's permission screen for this app.
	 */
	public static void openFlymeSettings(Context context) {
		// Same intent as AppUtils.openMeizuSafe, but an unresolved intent falls back to the
		// details screen instead of doing nothing.
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", context.getPackageName());
		startOrDetails(context, intent);
	}

	/**
	 * MIUI V5: the package's details screen, where V5 keeps its permissions.
	 */
	public static void openMiuiV5Settings(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		startOrDetails(context, intent);
	}

	/**
	 * MIUI V6: the security center's permission editor for this app.
	 */
	public static void openV6Settings(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter",
				"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		startOrDetails(context, intent);
	}

	/**
	 * Starts the vendor screen; where the ROM has none, this app's details settings.
	 */
	private static void startOrDetails(Context context, Intent intent) {
		// NEW_TASK only for non-activity callers such as a service; an activity starts into its
		// own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", context.getPackageName(), null));
			if (!(context instanceof Activity)) {
				details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(details);
		}
	}

	// ------------------------------------------------------------------ permission checks

	/**
	 * True when the app op (24: draw over other apps) is allowed for this app. Before
	 * AppOpsManager (API 19), and where the system does not know the op, nothing forbids it.
	 */
	public static boolean checkAppOp(Context context, int op) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		try {
			Object appOps = context.getSystemService("appops");
			// Looked up by reflection with the signature (op, uid, package), using this app's own
			// uid and package.
			Method check = appOps.getClass().getMethod("checkOpNoThrow", int.class, int.class,
					String.class);
			int mode = (Integer) check.invoke(appOps, op, context.getApplicationInfo().uid,
					context.getPackageName());
			// checkOpNoThrow returns a mode, and only 0 counts as allowed, so ignored, errored and
			// default modes all give false.
			return mode == 0; // AppOpsManager.MODE_ALLOWED
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * MIUI: true when this app may start by itself.
	 */
	public static boolean isAutoStartAllowed(Context context) {
		// Uses the same op check as checkAppOp, so any failure of the check gives true.
		return checkAppOp(context, OP_MIUI_AUTO_START);
	}

	/**
	 * True when accessibility is on and one of this app's accessibility services is enabled.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// The master switch is checked first: with it off or missing, the answer is false whatever
		// the service list says.
		if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
			return false;
		}
		String services = Settings.Secure.getString(resolver,
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (TextUtils.isEmpty(services)) {
			return false;
		}
		// The setting is a colon-separated list of flattened component names, such as "p/.A:q/.B".
		// Only the package part is compared, so any of this app's services counts.
		for (String service : services.split(":")) {
			ComponentName name = ComponentName.unflattenFromString(service);
			if (name != null && context.getPackageName().equals(name.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Compares the full class name across every running service, whatever its package.
				if (className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ device facts

	/**
	 * The channel id stored in this app's APK as the entry META-INF/channel_&lt;id&gt;; "" when
	 * there is none.
	 */
	public static String readChannelFromApk(Context context) {
		ZipFile zip = null;
		try {
			// sourceDir is the installed APK's path; only entry names are scanned, never their
			// contents.
			zip = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// The first matching entry wins: META-INF/channel_abc gives "abc".
				if (name.startsWith(CHANNEL_ENTRY_PREFIX)) {
					return name.substring(CHANNEL_ENTRY_PREFIX.length());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
		// Also reached after an IOException, so callers cannot tell a read failure from a missing
		// entry.
		return "";
	}

	/**
	 * The ROM as the screens compare it: maker and MIUI version on MIUI ("Xiaomi_V5",
	 * "alps_V6"), "_" and the EMUI version on EMUI ("_EmotionUI_2.3"), else maker and build id
	 * ("samsung_JZO54K", "Meizu_JRO03H").
	 */
	public static String getRomVersion() {
		String miui = getSystemProperty("ro.miui.ui.version.name");
		// An empty value means the property is unset or could not be read, since getSystemProperty
		// returns "" on any reflection failure, and the checks fall through.
		if (!TextUtils.isEmpty(miui)) {
			return Build.MANUFACTURER + "_" + miui;
		}
		String emui = getSystemProperty("ro.build.version.emui");
		if (!TextUtils.isEmpty(emui)) {
			// Unlike the other branches, no maker prefix is added.
			return "_" + emui;
		}
		return Build.MANUFACTURER + "_" + Build.ID;
	}

	private static String getSystemProperty(String key) {
		try {
			// SystemProperties is hidden, so it is reached by reflection; its get returns "" for
			// an unset key.
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The firmware's display id (Build.DISPLAY), "Flyme OS ..." on Flyme.
	 */
	public static String getDisplayId() {
		return Build.DISPLAY;
	}

	/**
	 * The language of the app's locale ("zh", "en").
	 */
	public static String getLanguageCode(Context context) {
		// Reads the locale of the resources' current configuration, giving the lower-case ISO
		// language code.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean isChineseLocale(Context context) {
		// Compares only the language, so zh-CN and zh-TW both count.
		return "zh".equals(getLanguageCode(context));
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * length random letters and digits.
	 */
	public static String randomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn independently from the 62 in RANDOM_CHARS. Length 0 gives an
			// empty string, and a negative length makes the StringBuilder constructor throw.
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}
}
