/*
 * Shows a panel of buttons, each of which flips one device setting or opens a system settings
 * screen. Every button reports to the single onClick switch, which calls one handler per view id.
 * Most handlers read the current state from AudioManager, BluetoothAdapter, WifiManager or
 * Settings.System and write the opposite value. Mobile data and the recent-apps panel are reached
 * through reflection on non-public methods, and their exceptions are caught inside the handler.
 * The only state the handlers share is savedBrightness, which the brightness button keeps between
 * presses.
 */
package com.bravavik.netkey.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.RootUtils;

import java.lang.reflect.Method;

public class MyAllTools extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once in initViews, where each button gets this activity as its click listener;
	 * nothing else reads these fields.
	 */
	private Button bt_mute, bt_direction,bt_bluetooth, bt_mobile_data, bt_wifi, bt_brightness, bt_flashlight, bt_flightMode,
	bt_vibration_Switch,bt_gps_Switch,bt_tecent_app;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// The layout must be set before initViews runs, because findViewById searches the inflated
		// all_tools tree; without it the lookups return null and setOnClickListener throws.
		setContentView(R.layout.all_tools);
		initViews();
	}

	private void initViews() {
		bt_mute = (Button) findViewById(R.id.bt_mute);
		bt_direction = (Button) findViewById(R.id.bt_direction);
		bt_bluetooth = (Button) findViewById(R.id.bt_bluetooth);
		bt_mobile_data = (Button) findViewById(R.id.bt_mobile_data);
		bt_wifi = (Button) findViewById(R.id.bt_wifi);
		bt_brightness = (Button) findViewById(R.id.bt_brightness);
		bt_flashlight = (Button) findViewById(R.id.bt_flashlight);
		bt_flightMode = (Button) findViewById(R.id.bt_flight_mode);
		bt_vibration_Switch = (Button) findViewById(R.id.bt_vibration_switch);
		bt_gps_Switch = (Button) findViewById(R.id.bt_gps_switch);
		bt_tecent_app = (Button) findViewById(R.id.bt_tecent_app);

		bt_mute.setOnClickListener(this);
		bt_direction.setOnClickListener(this);
		bt_bluetooth.setOnClickListener(this);
		bt_mobile_data.setOnClickListener(this);
		bt_wifi.setOnClickListener(this);
		bt_brightness.setOnClickListener(this);
		bt_flashlight.setOnClickListener(this);
		bt_flightMode.setOnClickListener(this);
		bt_vibration_Switch.setOnClickListener(this);
		bt_gps_Switch.setOnClickListener(this);
		bt_tecent_app.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The flight-mode and GPS buttons only open settings screens, and the flashlight button
		// starts LightActivity; ids with no case fall to default and do nothing.
		switch (v.getId()) {
		case R.id.bt_mute:
			toggleMute(MyAllTools.this);
			break;
		case R.id.bt_direction:
			toggleAutoRotate();
			break;
		case R.id.bt_bluetooth:
			toggleBluetooth();
			break;
		case R.id.bt_mobile_data:
			toggleMobileData();
			break;
		case R.id.bt_wifi:
			toggleWifi();
		    break;
		case R.id.bt_brightness:
			toggleAutoBrightness();
			break;
		case R.id.bt_flashlight:
			startActivity(new Intent(this, LightActivity.class));
			break;
		case R.id.bt_flight_mode:
			openAirplaneModeSettings();
			break;
		case R.id.bt_vibration_switch:
			toggleVibrate();
		    break;
		case R.id.bt_gps_switch:
			openLocationSettings();
			break;
		case R.id.bt_tecent_app:
            toggleRecentApps();
            break;
		default:
			break;
		
		}
		
	}
	public void toggleMute(Context cx) {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		// Only RINGER_MODE_NORMAL leads to silent; silent or vibrate both go back to normal, so
		// this and toggleVibrate share one ringer state.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		
		}else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			
		}
	}
	private void openLocationSettings() {
		Intent locationIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(locationIntent);
	}
	public void toggleBluetooth() {
		// getDefaultAdapter returns null on a device without Bluetooth, and then the press does
		// nothing; enable and disable only request the change and return before it completes.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null) {
			if (bluetooth.isEnabled()) {
				bluetooth.disable();
			}else {
				bluetooth.enable();
			}
		}
	}
	private int savedBrightness = 0;
	/**
	 * First press saves the current brightness in savedBrightness and dims to 25. A later press
	 * while brightness is still 25 restores the saved value. Example: 180 becomes 25, then 180
	 * again. savedBrightness lives on this instance only, so a recreated activity dims again.
	 */
	public void toggleAutoBrightness() {
		// An automatic mode is switched to manual first, so the fixed level written below is the
		// one the screen actually uses.
		if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	    int brightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);  //当前屏幕亮度的值(0~255)
	    // If the screen already sits at 25 before any save, savedBrightness is still 0. The else
	    // branch then stores 25 and keeps 25.
	    if (25 == brightness && 0 != savedBrightness) {
	    	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
		}else {
			savedBrightness = brightness;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
		}
		
	}
	@SuppressLint("NewApi")
	public static void toggleAirplaneMode(Context cx) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.System.putInt(cx.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, isAirplaneModeOn(cx) ? 0 : 1);	
		}else {
			Settings.Global.putInt(cx.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, isAirplaneModeOn(cx) ? 0 : 1);
			
		}
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", isAirplaneModeOn(cx));
		cx.sendBroadcast(intent);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn(Context cx) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(cx.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}else {
			return Settings.Global.getInt(cx.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			
		}
	}
	/**
	 * Disables GPS on the phone.
	 */
	public void disableGps() {
		// The GPS state is read before any permission work, and the provider is only switched off
		// when it was on at that moment.
		boolean isEnabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (RootUtils.isRooted()) {
			// On a rooted device it first grants WRITE_SECURE_SETTINGS to a fixed package through
			// pm; a non-zero exit code falls back to the location settings screen for the user.
			if (RootUtils.execute("pm grant com.krakey.mojian android.permission.WRITE_SECURE_SETTINGS", true, false).exitCode != 0) {
				openLocationSettings();
			} else {
				try {
					if (isEnabled) {
						Settings.Secure.setLocationProviderEnabled(getContentResolver(),
								LocationManager.GPS_PROVIDER,
								false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the secure-settings write also falls back to the settings
					// screen, so the user can still turn GPS off by hand.
					openLocationSettings();
				}
			}
		} else {
			openLocationSettings();
		}
	}
	public void refreshVibrateWhenRinging() {
	    // Writes back the value just read; an unset key defaults to 0 and is stored as 0.
	    int previous = Settings.System.getInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
	    Settings.System.putInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, previous);
	}
	public void toggleVibrate() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		// Normal goes to vibrate; silent and vibrate both go to normal, so pressing this while
		// muted unmutes rather than vibrating.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}
	public void toggleWifi() {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		// ENABLED and ENABLING both count as on, so a press during ENABLING turns Wi-Fi off;
		// DISABLED, DISABLING and UNKNOWN request on.
		wifiManager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED != wifiState
                && WifiManager.WIFI_STATE_ENABLING != wifiState);
	}
	public void toggleAutoRotate() {
	    // A missing key reads as 0, so the first press turns rotation on; only a stored 1 counts
	    // as on.
	    int previous = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, previous == 1 ? 0 : 1);
	}
	public void toggleAirplaneModeSystem() {
	    // Touches only the System table and sends no broadcast, unlike toggleAirplaneMode.
	    int previous = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	    Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, previous == 1 ? 0 : 1);
	}
	private void openAirplaneModeSettings() {
		Intent airplaneIntent = new Intent(
				Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(airplaneIntent);
	}
	// 通过反射调用状态栏服务的隐藏接口，失败时忽略
	public void toggleRecentApps() {
    	 try {
    		 // Chain: ServiceManager.getService("statusbar") gives a binder, its interface
    		 // descriptor names the interface class, the first nested class's asInterface wraps
    		 // the binder, and toggleRecentApps is called on that proxy. Any failure along the
    		 // chain is swallowed, so the press then does nothing.
    		 Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			 Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
			 IBinder statusBarBinder =  (IBinder)getServiceMethod.invoke(serviceManagerClass, "statusbar");
			 Class statusbarClass = Class.forName(statusBarBinder.getInterfaceDescriptor());
			 Method asInterfaceMethod = statusbarClass.getClasses()[0].getMethod("asInterface", IBinder.class);
			 Object statusBarService = asInterfaceMethod.invoke(null,statusBarBinder);
			 Method menuShow = statusbarClass.getMethod("toggleRecentApps");
			 menuShow.setAccessible(true);
			 menuShow.invoke(statusBarService);
	} catch (Exception e) {
	}
	}
	//开启/关闭移动网络
	    public final void toggleMobileData() {
	        try {
	            // With null args the lookup finds the no-argument getter, and the returned value
	            // decides which way to flip.
	            boolean mobileDataEnabled = invokeConnectivityMethod("getMobileDataEnabled", null);
	            if (mobileDataEnabled) {
	                // Passes the inverse of the state just read; a failing lookup or invoke lands
	                // in the catch and leaves mobile data as it was.
	                invokeConnectivityBoolean("setMobileDataEnabled", false);
	            } else {
	                invokeConnectivityBoolean("setMobileDataEnabled", true);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    public boolean invokeConnectivityMethod(String methodName, Object[] args) throws Exception {
	        
	        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        Method method = connectivityManager.getClass().getMethod(methodName, args == null ? null : new Class[] {args.getClass()});
	        // The result is cast to Boolean and unboxed, so a non-Boolean return throws
	        // ClassCastException and a null return throws NullPointerException, both passed to the
	        // caller.
	        return (Boolean) method.invoke(connectivityManager, args);
	    }

	    /**
	     * Invokes a hidden method of {@link ConnectivityManager} that takes a boolean, via reflection.
	     */
	    public Object invokeConnectivityBoolean(String methodName, boolean enabled) throws Exception {
	        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        // The lookup is exact on primitive boolean.class, so a method declared with a Boolean
	        // parameter does not match and NoSuchMethodException reaches the caller.
	        Method method = connectivityManager.getClass().getMethod(methodName, boolean.class);
	        return method.invoke(connectivityManager, enabled);

	    }
}
