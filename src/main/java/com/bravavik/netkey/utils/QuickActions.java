/*
 * Turns short key strings and share choices into device actions. runFastKeyAction compares the key
 * with a fixed set of literals, and each matched branch calls f.b with its own tag before it acts.
 * The action either toggles a system setting (ringer, Wi-Fi, Bluetooth, brightness, mobile data,
 * rotation) or starts a screen or service. fastShare maps a share-name resource to a SharePlatform
 * and opens CameraActivity in share mode. Recent apps and mobile data are reached through
 * reflection, and lastBrightness is the only state kept between calls.
 */
package com.bravavik.netkey.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;

import com.umeng.a.f;
import com.bravavik.netkey.AudioServices;
import com.bravavik.netkey.R;
import com.bravavik.netkey.activity.LightActivity;
import com.bravavik.netkey.activity.WebViewActivity;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.AppConstants.SharePlatform;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

import java.io.File;
import java.lang.reflect.Method;

public class QuickActions {

    /**
     * Holds the brightness level saved just before toggleBrightness dims to 25, so the next call
     * can restore it. A value of 0 means nothing is saved, and the static value is lost when the
     * process ends.
     */
    public static int lastBrightness = 0;

    /**
     * Matching uses equals on the literal, so a null or unmatched key falls through every branch
     * and does nothing. Activities get FLAG_ACTIVITY_NEW_TASK because the context passed in need
     * not be an Activity, and starting an activity from a non-Activity context without that flag
     * throws.
     */
    public static void runFastKeyAction(String key, Context context) {
        if ("一键加速".equals(key)) {
            f.b(context, "countClean");
            DeviceUtils.cleanMemory(context);
        } else if ("一键抓拍".equals(key)) {
            f.b(context, "countFastCamera");
            Intent it = new Intent(context, CameraActivity.class);
            // With false the camera opens for a plain capture; fastShare sends true together with
            // a platform.
            it.putExtra("mbShare", false);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else if ("一键截屏".equals(key)) {
            f.b(context, "countFastScreen");
            // A screenshot is only attempted on a rooted device; otherwise a toast with
            // R.string.screencap is shown and nothing is captured.
            if (RootUtils.isRooted()) {
                try {
                    String fileName = MediaFileHelper.getScreenshotFile().getAbsolutePath();
                    // If getting the file or saving the image fails with SimpleException, the
                    // trace is printed and the success toast, which appends the saved path, is
                    // skipped.
                    ImageSaver.getInstance().saveImage(context, fileName);
                    CustomToast.makeText(context, context.getString(R.string.screencap_succeed) + fileName, CustomToast.Duration.SHORT).show();
                } catch (SimpleException e) {
                    e.printStackTrace();
                }
            } else {
                CustomToast.makeText(context, context.getString(R.string.screencap), CustomToast.Duration.SHORT).show();
            }
        } else if ("最近应用".equals(key)) {
            f.b(context, "countRecent");
            openRecentApps();
        } else if ("一键WiFi".equals(key)) {
            f.b(context, "countWifi");
            toggleWifi(context);
        } else if ("一键音量".equals(key)) {
            f.b(context, "countMute");
            toggleMute(context);
        } else if ("一键蓝牙".equals(key)) {
            f.b(context, "countBluetooth");
            toggleBluetooth(context);
        } else if ("一键亮度".equals(key)) {
            f.b(context, "countBrightness");
            toggleBrightness(context);
        } else if ("一键数据".equals(key)) {
            f.b(context, "countNtEnable");
            toggleMobileData(context);
        } else if ("飞行模式".equals(key)) {
            f.b(context, "countFlyMode");
            // There are three outcomes by device. When the first ROM prefix test matches
            // (excluding one build string), only a toast is shown. The listed models and the
            // listed ROM prefix open the general settings screen, and every other device opens the
            // airplane-mode settings screen.
            String model = Build.MODEL;
            String romVersion = DeviceUtils.getRomVersion();
            if (romVersion.startsWith("Meizu") && !romVersion.startsWith("Meizu_JRO03H")) { //Meizu
                CustomToast.makeText(context, context.getString(R.string.meizu_fly_mode), CustomToast.Duration.SHORT).show();
            } else if (model.startsWith("G620S-UL00") || romVersion.startsWith("samsung") ||
                    model.startsWith("Lenovo A808t") || model.startsWith("Lenovo S898t+") ||
                    model.startsWith("HUAWEI HN3-U01") || model.startsWith("HUAWEI G6-T00") ||
                    model.startsWith("HUAWEI P6-T00") || model.startsWith("Lenovo K50-t5") ||
                    model.startsWith("M3") || model.startsWith("M5") // these models open the general settings screen
                    ) {
                // One exact ROM string, matched ignoring case, goes to the airplane screen
                // instead; return stops the general-settings launch below from also running.
                if ("samsung_JZO54K".equalsIgnoreCase(romVersion)) {
                    DeviceUtils.collapseStatusBar(context);
                    openAirplaneSettings(context);
                    return;
                }
                DeviceUtils.collapseStatusBar(context);
                Intent it = new Intent(Settings.ACTION_SETTINGS);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } else {
                DeviceUtils.collapseStatusBar(context);
                openAirplaneSettings(context);
            }
        } else if ("一键GPS".equals(key)) {
            f.b(context, "countGPS");
            openLocationSettings(context);
        } else if ("方向锁定".equals(key)) {
            f.b(context, "countAutoRotation");
            toggleAutoRotation(context);
        } else if ("震动开关".equals(key)) {
            f.b(context, "countVibrate");
            toggleVibrate(context);
        } else if ("一键录像".equals(key)) {
            f.b(context, "countVideo");
            // For two exact ROM strings, matched ignoring case, a bare capture intent with the
            // default category and no extras is sent. Every other ROM, and a null or empty ROM
            // string, gets the same path: ACTION_VIDEO_CAPTURE with quality 1 and an output file.
            String romVersion = DeviceUtils.getRomVersion();
            if (romVersion != null && !romVersion.isEmpty()) {
                if (romVersion.equalsIgnoreCase("ONEPLUS_JLS36C") || romVersion.equalsIgnoreCase("OPPO_JLS36C")) {
                    //For ONEPLUS_JLS36C or OPPO_JLS36C,need specially process.
                    Intent it = new Intent("android.media.action.VIDEO_CAPTURE");
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } else {
                    try {
                        final File file = MediaFileHelper.getVideoFile();
                        Intent it = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                        // For EXTRA_VIDEO_QUALITY, 1 asks the recorder for high quality and 0
                        // would mean low.
                        it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    } catch (SimpleException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    final File file = MediaFileHelper.getVideoFile();
                    Intent it = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } catch (SimpleException e) {
                    e.printStackTrace();
                }
            }
        } else if ("一键录音".equals(key)) {
            f.b(context, "countAudio");
            Intent audioStart = new Intent(context, AudioServices.class);
            audioStart.putExtra("record", 768);
            context.startService(audioStart);
        } else if ("一键手电".equals(key)) {
            f.b(context, "countLight");
            Intent lightIntent = new Intent(context, LightActivity.class);
            lightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lightIntent);
        } else if ("一键网站".equals(key)) {
            f.b(context, "countWebView");
            DeviceUtils.collapseStatusBar(context);
            Intent it = new Intent(context, WebViewActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    /**
     * Maps the key's name resource id to a SharePlatform. An id outside the six cases leaves
     * platform null, so f.b is not called and no screen opens.
     */
    public static void fastShare(FastKeyInfo keyInfo, Context context) {
        SharePlatform platform = null;
        final int id = keyInfo.getNameResId();
        switch (id) {
            case R.string.share_qq:
                platform = SharePlatform.QQ;
                break;
            case R.string.share_qzone:
                platform = SharePlatform.QZONE;
                break;
            case R.string.share_sina:
                platform = SharePlatform.SINA;
                break;
            case R.string.share_tencent:
                platform = SharePlatform.TENCENT;
                break;
            case R.string.share_friend:
                platform = SharePlatform.FRIEND;
                break;
            case R.string.share_weixin:
                // This case has no break and falls into default, which only breaks, so platform
                // stays WEIXIN.
                platform = SharePlatform.WEIXIN;
            default:
                break;
        }
        if (platform != null) {
            f.b(context, "countFastShare");
            Intent it = new Intent(context, CameraActivity.class);
            // The enum goes in as a Serializable extra, and mbShare is true here, unlike the plain
            // capture key.
            it.putExtra("platform", platform);
            it.putExtra("mbShare", true);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    /**
     * Only RINGER_MODE_NORMAL changes to silent; silent and vibrate both return to normal, so from
     * vibrate one call restores sound rather than muting. toggleVibrate works on the same ringer
     * mode.
     */
    public static void toggleMute(Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            CustomToast.makeTextFromResource(context, R.string.settings_mute_start, CustomToast.Duration.SHORT).show();
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            CustomToast.makeTextFromResource(context, R.string.settings_mute_close, CustomToast.Duration.SHORT).show();
        }
    }


    /**
     * Reaches the status bar service by reflection. ServiceManager.getService returns its binder,
     * and the binder's interface descriptor names the interface class. The first public nested
     * class of that interface supplies a static asInterface, which yields the proxy that receives
     * toggleRecentApps. A failure at any step is swallowed, so the call silently does nothing,
     * with no toast and no fallback.
     */
    public static void openRecentApps() {
        try {
            // toggles the recent apps screen through the hidden status bar service
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
            Class<?> statusBarClass = Class.forName(binder.getInterfaceDescriptor());
            Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, binder);
            Method recentApps = statusBarClass.getMethod("toggleRecentApps");
            recentApps.setAccessible(true);
            recentApps.invoke(statusBarObject);
        } catch (Exception e) {
        }
    }


    /**
     * A device with no adapter gets neither a change nor a toast. The boolean results of enable
     * and disable are ignored and both finish asynchronously, so the toast reports the requested
     * state rather than a confirmed one.
     */
    public static void toggleBluetooth(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                CustomToast.makeText(context, context.getString(R.string.settings_bluetooth_close), CustomToast.Duration.SHORT).show();
            } else {
                bluetoothAdapter.enable();
                CustomToast.makeText(context, context.getString(R.string.settings_bluetooth_start), CustomToast.Duration.SHORT).show();
            }
        }
    }


    /**
     * Switches automatic brightness to manual first, then alternates between the fixed level 25
     * and the saved level. Trace: at 180 with nothing saved, 180 is saved and 25 is written, and
     * the next call sees 25 and writes 180 back. At exactly 25 with nothing saved, 25 is saved and
     * rewritten, so nothing visibly changes. Automatic mode is never switched back on.
     */
    public static void toggleBrightness(Context context) {
        int brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        int cur = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        if (25 == cur && lastBrightness != 0) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lastBrightness);
        } else {
            lastBrightness = cur;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
        }
    }

    public static void openAirplaneSettings(Context context) {
        Intent it = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public static void openLocationSettings(Context context) {
        Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Reads the state through getMobileDataEnabled and writes the opposite through
     * setMobileDataEnabled. If either reflective call throws, for example because the method is
     * absent or the call is refused, the status bar is collapsed and the general settings screen
     * opens instead, with no toast.
     */
    public static void toggleMobileData(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            boolean isMobile = callConnectivityFlag("getMobileDataEnabled", null, context);
            if (!isMobile) {
                callConnectivitySetter("setMobileDataEnabled", true, context);
                CustomToast.makeTextFromResource(context, R.string.settings_mobile_net_start, CustomToast.Duration.SHORT).show();
            } else {
                callConnectivitySetter("setMobileDataEnabled", false, context);
                CustomToast.makeTextFromResource(context, R.string.settings_mobile_net_close, CustomToast.Duration.SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceUtils.collapseStatusBar(context);
            Intent it = new Intent(Settings.ACTION_SETTINGS);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    // Calls a boolean ConnectivityManager method by reflection.
    public static boolean callConnectivityFlag(String methodName, Object[] args,
                                               Context context) throws Exception {
        // With null args, both getMethod and invoke treat null as an empty parameter list, so a
        // no-argument method is called. The method must return a non-null Boolean, or the cast or
        // unboxing throws. All reflection errors reach the caller.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> c = connMgr.getClass();
        Class<?>[] pt = args != null ? new Class<?>[]{args.getClass()} : null;
        Method m = c.getMethod(methodName, pt);
        return ((Boolean) m.invoke(connMgr, args)).booleanValue();
    }

    /**
     * Looks up methodName with one primitive boolean parameter (Boolean.TYPE), which a
     * Boolean.class lookup would not find, and invokes it with sflag autoboxed. It returns the
     * method's result, which is null for a void method, and lookup or invocation errors propagate.
     */
    public static Object callConnectivitySetter(String methodName, boolean sflag,
                                                Context context) throws Exception {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> connManagerClass = connMgr.getClass();
        Class<?>[] sflagArgsClass = new Class[1];
        sflagArgsClass[0] = Boolean.TYPE;
        Method setDataEnabled = connManagerClass.getMethod(methodName, sflagArgsClass);
        return setDataEnabled.invoke(connMgr, sflag);
    }

    /**
     * A stored 1 is set to 0 with the settings_auto_rotation_start toast. Any other value,
     * including a missing one read as 0, becomes 1 with settings_auto_rotation_close.
     */
    public static void toggleAutoRotation(Context context) {
        int autoRotation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotation == 1) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            CustomToast.makeTextFromResource(context, R.string.settings_auto_rotation_start, CustomToast.Duration.SHORT).show();
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1);
            CustomToast.makeTextFromResource(context, R.string.settings_auto_rotation_close, CustomToast.Duration.SHORT).show();
        }
    }

    public static void toggleWifi(Context context) {
        final Context appContext = context.getApplicationContext();
        final WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wm.getWifiState();
        // enabled is the target state, true whenever Wi-Fi is neither enabled nor enabling.
        // Traced: DISABLED, DISABLING or UNKNOWN gives true and turns Wi-Fi on, while ENABLING
        // gives false and turns it off.
        boolean enabled = WifiManager.WIFI_STATE_ENABLED != wifiState && WifiManager.WIFI_STATE_ENABLING != wifiState;
        if (enabled) {
            // The toast is shown before the change is requested, whatever its outcome; an
            // exception from setWifiEnabled is only printed.
            CustomToast.makeTextFromResource(context, R.string.settings_wifi_net_start, CustomToast.Duration.SHORT).show();
        } else {
            CustomToast.makeTextFromResource(context, R.string.settings_wifi_net_close, CustomToast.Duration.SHORT).show();
        }
        try {
            wm.setWifiEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads VIBRATE_WHEN_RINGING, using 0 when it is unset, and writes the same value back. An
     * existing value is left as it was, and a missing one ends up stored as 0.
     */
    public static void keepVibrateWhenRinging(Context context) {
        int vibrateWhenRinging = Settings.System.getInt(context.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 0);
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, vibrateWhenRinging);
    }

    /**
     * Only RINGER_MODE_NORMAL changes to vibrate; vibrate and silent both return to normal, so
     * after toggleMute has silenced the phone this call restores sound instead of vibrating.
     */
    public static void toggleVibrate(Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            CustomToast.makeTextFromResource(context, R.string.settings_vibrate_start, CustomToast.Duration.SHORT).show();
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            CustomToast.makeTextFromResource(context, R.string.settings_vibrate_close, CustomToast.Duration.SHORT).show();
        }
    }

    public static void setAirplaneMode(final Context context, final boolean enabled) {
        // Settings.Global holds the setting from JELLY_BEAN_MR1, Settings.System before.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
        } else {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
        }
        // After the flag is written as 1 or 0, ACTION_AIRPLANE_MODE_CHANGED is broadcast with the
        // boolean extra state; its data is a file URI of the external storage directory.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED, Uri.parse("file://"
                + Environment.getExternalStorageDirectory()));
        intent.putExtra("state", enabled);
        context.sendBroadcast(intent);
    }


    /**
     * Reads AIRPLANE_MODE_ON from Settings.System on every SDK level; only 1 counts as on, and a
     * missing value reads as 0, meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

}
