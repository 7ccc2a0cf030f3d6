/*
 * Collects device and network state from Android system services and uses it to build the app's
 * server requests. Each request method fills an HttpRequest with an action type, a URL made of
 * updateUrl plus "?@m=" and the method name, POST, and query parameters. It then builds a JSON
 * payload from device data read through NetkeyDao and starts an HttpThread with the caller's
 * DownloadNotifier. All requests but checkUpdate use the common parameters from addCommonParams.
 * activateApp and checkActive RSA-encrypt their JSON and set it as data instead of body, and
 * showUpdateNotification turns a parsed update check into a notification that opens
 * UpdateActivity.
 */
package com.bravavik.netkey.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.activity.UpdateActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.model.CheckUpdateInfo;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.RsaCipher;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 负责网络相关工作
 * 
 */
public class NetworkHelper {
	/**
	 * Used only by getIpAddress; the other log calls use their own tag.
	 */
	private String logTag = "NetworkUtil";

	public static final int DEFAULT_NETWORK_FLAG = 2;
	private Context context;

	public NetworkHelper(Context context) {
		this.context = context;
	}

	public boolean isWifiConnected() {
		Integer activeNetwork = getActiveNetworkType();
		// False both on a non-Wi-Fi network and when no active network is reported.
		return activeNetwork != null && activeNetwork.intValue() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean hasNetworkConnection() {
		return getActiveNetworkType() != null;
	}

	/**
	 * Global params used for all api
	 * 
	 * @param context
	 * @return
	 */
	public List<NameValuePair> getCommonParams(Context context) {
		// Passing null makes addCommonParams create a fresh list.
		return addCommonParams(null, context);
	}

	/**
	 * 在数据体list中增加一些联网所必须的公共信息项，如本机IP、位置等。如果list为空，则创建该list
	 * 
	 * @param list
	 *            请求数据体
	 * @param context
	 * @return 增加了公共参数的list
	 */
	public List<NameValuePair> addCommonParams(List<NameValuePair> list, Context context) {
		// A list passed in is changed in place and returned, and new entries go after any already
		// there.
		List<NameValuePair> params = list;

		if (params == null)
			params = new ArrayList<NameValuePair>();

		// May be null when no suitable provider is enabled or it has no cached fix; the location
		// entries are then left out.
		Location lastKnownLocation = getLocation();

		// 不加密
		params.add(new BasicNameValuePair("SECURITY_CALL", "false"));
		// 手机本地IP
		params.add(new BasicNameValuePair("MOBILE_IP_ADDR", getIpAddress()));
		// LOCATION_X carries the latitude and LOCATION_Y the longitude, so latitude 39.9 and
		// longitude 116.4 give LOCATION_X=39.9 and LOCATION_Y=116.4.
		if (lastKnownLocation != null) {
			// 纬度
			params.add(new BasicNameValuePair("LOCATION_X", String
					.valueOf(lastKnownLocation.getLatitude())));
			// 经度
			params.add(new BasicNameValuePair("LOCATION_Y", String
					.valueOf(lastKnownLocation.getLongitude())));
		}
		// 会话ID
		if (AppConstants.sessionId != null && !AppConstants.sessionId.isEmpty())
			params.add(new BasicNameValuePair("SESSION_ID", AppConstants.sessionId));
		// 本地语言
		params.add(new BasicNameValuePair("UI_LANG", DeviceUtils.getLanguageCode(context)));

		return params;
	}

	/**
	 * Returns the ConnectivityManager TYPE_ constant of the active network, or null when the
	 * service or the active network is missing. Callers treat null as having no network.
	 */
	public Integer getActiveNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w("SuperTouch", "couldn't get connectivity manager");
			return null;
		}

		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null) {
			Log.v("SuperTouch", "network is not available");
			return null;
		}
		return network.getType();
	}

	public boolean isRoaming() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		Integer activeNetwork = getActiveNetworkType();
		boolean isMobile = activeNetwork != null
				&& activeNetwork.intValue() == ConnectivityManager.TYPE_MOBILE;
		// The short-circuit means the telephony manager is only queried while on a mobile network,
		// so Wi-Fi always reports false.
		boolean roaming = isMobile && tm.isNetworkRoaming();
		if (roaming)
			Log.v("SuperTouch", "network is roaming");
		return roaming;
	}

	public void setAirplaneMode(boolean enabling) {
		// Change the setting: Settings.Global from JELLY_BEAN_MR1, Settings.System before
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
					enabling ? 1 : 0);
		} else {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
					enabling ? 1 : 0);
		}
		// Post an intent to reload
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Receivers of the broadcast read the new value from the boolean "state" extra.
		intent.putExtra("state", enabling);
		context.sendBroadcast(intent);
	}

	public boolean isAirplaneModeOn() {
		// A stored value of 1 means on, and a missing setting defaults to 0, which is off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * Scans interfaces and addresses in enumeration order and returns the first non-loopback IPv4
	 * text. Non-loopback IPv6 addresses are skipped, so with only those, or on a SocketException,
	 * the result is null.
	 */
	public String getIpAddress() {
		String ipAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipAddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipAddress)) {
							return ipAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(logTag, ex.toString());
		}
		return null;
	}

	/**
	 * Picks the best enabled provider for fine accuracy at low power with no cost, and returns its
	 * last cached fix without requesting a new one, so the result may be old or null.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String bestProvider = locationManager.getBestProvider(criteria, true);
		Location lastKnownLocation = null;
		if (bestProvider != null)
			lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
		return lastKnownLocation;
	}

	/**
	 * Resolves this device's IPv4 address back to its network interface and hex-encodes that
	 * interface's hardware address. Any exception along the way is printed and the empty string is
	 * returned.
	 */
	public String getMacAddress() {
		String macAddress = "";
		try {
			InetAddress address = InetAddress.getByName(this.getIpAddress());
			NetworkInterface ifc = NetworkInterface.getByInetAddress(address);
			macAddress = "" + this.bytesToHex(ifc.getHardwareAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	public String bytesToHex(byte[] bytes) {
		// Each byte becomes two lowercase hex digits with no separators. Masking with 0xff stops
		// sign extension, so byte -1 gives "ff" rather than "ffffffff", and one-digit values are
		// zero-padded, so 0x0a gives "0a".
		int len = bytes.length;
		StringBuffer s = new StringBuffer(len);
		for (byte b : bytes) {
			String h = Integer.toHexString(b & 0xff);
			if (h.length() == 1) {
				s = s.append("0").append(h);
			} else {
				s = s.append(h);
			}
		}
		return s + "";
	}

	public String getDeviceId2(Context context) {
		String id = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		id = tm.getDeviceId();
		// With no telephony id this falls back to the MAC hex, which itself may be the empty
		// string.
		if (id == null) {
			id = this.getMacAddress();
		}
		return id;
	}

	/**
	 * 设备登录
	 */
	public void deviceLogin(DownloadNotifier notifier) {
		// 公共参数
		NetworkHelper networkUtil = new NetworkHelper(context);

		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.device_login);
		// The action name after "?@m=" picks the server method, here device.login.
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "device.login"));
		request.setMethod("POST");
		List<NameValuePair> params = networkUtil.getCommonParams(context);

		// A new random 10-character key is appended after the common parameters on every call.
		params.add(new BasicNameValuePair("SECURITY_KEY", DeviceUtils.randomString(10)));

		request.setParams(params);

		DevIdParser parser = new DevIdParser();

		// 数据体
		Map<String, Object> data = new HashMap<String, Object>();

		// 从数据库中获取设备信息
		NetkeyDao db = new NetkeyDao(context);
		AppConfig deviceInfo = db.getDeviceInfo();
		// Without stored device info the body is built from an empty map, and the request is still
		// sent.
		if (deviceInfo != null) {
			// 设备ID
			data.put("devId", deviceInfo.getDevId());
			// 应用ID
			data.put("appId", context.getPackageName());
		}

		request.setBody(parser.toJson(data));
		// start returns at once; HttpThread carries out the request with the notifier.
		new HttpThread(request, notifier).start();
	}

	/**
	 * 用户激活安卓桌面
	 * 
	 */
	public void activateApp(DownloadNotifier notifier) {
		// 公共参数
		NetworkHelper networkUtil = new NetworkHelper(context);

		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.app_active);
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "app.active"));
		request.setMethod("POST");
		request.setParams(networkUtil.getCommonParams(context));

		DevIdParser parser = new DevIdParser();

		// 数据体
		Map<String, Object> data = new HashMap<String, Object>();

		// 从数据库中获取设备信息
		NetkeyDao db = new NetkeyDao(context);
		AppConfig deviceInfo = db.getDeviceInfo();

		// The keys here are the lowercase "appid" and "devSn", while deviceLogin sends "appId" and
		// "devId"; each request keeps its own key names.
		if (deviceInfo != null) {
			// 应用ID
			data.put("appid", context.getPackageName());
			// 版本
			try {
				// The version code goes as a string. If the package lookup fails, the key is left
				// out and the rest is still sent.
				data.put("appVersion", String.valueOf(context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// 激活码
			data.put("activeCode", deviceInfo.getActiveCode());
			// 设备ID
			data.put("devSn", deviceInfo.getDevId());
		}
		// 转化为json
		String json = parser.toJson(data);

		// If RSA encryption throws, the exception is printed and no thread is started, so the
		// notifier hears nothing for this call.
		try {
			// 使用RSA加密
			request.setData(RsaCipher.encryptByPublicKey(json, AppConstants.RSA_PUBLIC_KEY));
			new HttpThread(request, notifier).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交用户反馈
	 * 
	 * @param contactInfo
	 *            联系方法
	 * @param feedText
	 *            反馈内容
	 */
	public void submitFeedback(DownloadNotifier notifier, String contactInfo, String feedText) {
		// 公共参数
		NetworkHelper networkUtil = new NetworkHelper(context);

		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.feedback_submit);
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "feedback.submit"));
		request.setMethod("POST");
		request.setParams(networkUtil.getCommonParams(context));

		// The parser here only serves to turn the map into the JSON body.
		ResultParser parser = new ResultParser();

		// 数据体
		Map<String, Object> data = new HashMap<String, Object>();

		// 从数据库中获取设备信息
		NetkeyDao db = new NetkeyDao(context);
		AppConfig deviceInfo = db.getDeviceInfo();

		// Contact details and text are sent only when device info exists in the database;
		// otherwise the body is built from an empty map.
		if (deviceInfo != null) {
			data.put("contactInfo", contactInfo);
			data.put("feedText", feedText);
		}
		request.setBody(parser.toJson(data));
		new HttpThread(request, notifier).start();
	}

	/**
	 * 向服务器注册设备
	 */
	public void registerDevice(DownloadNotifier notifier) {
		// 公共参数
		NetworkHelper networkUtil = new NetworkHelper(context);

		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.device_register);
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "device.register"));
		request.setMethod("POST");
		request.setParams(networkUtil.getCommonParams(context));

		DevIdParser parser = new DevIdParser();

		// 数据体
		Map<String, Object> data = new HashMap<String, Object>();

		// 从数据库中获取设备信息
		NetkeyDao db = new NetkeyDao(context);
		AppConfig deviceInfo = db.getDeviceInfo();

		// All six device fields come from the single AppConfig row returned by getDeviceInfo.
		if (deviceInfo != null) {
			// 设备类型
			data.put("deviceType", deviceInfo.getDeviceType());
			// 操作系统
			data.put("osType", deviceInfo.getOsType());
			// 设备ID
			data.put("devId", deviceInfo.getDevId());
			// 屏幕宽度
			data.put("screenWidth", deviceInfo.getScreenWidth());
			// 屏幕高度
			data.put("screenHeight", deviceInfo.getScreenHeight());
			// 设备型号
			data.put("devModel", deviceInfo.getDevModel());

		}
		request.setBody(parser.toJson(data));
		new HttpThread(request, notifier).start();
	}

	/**
	 * Unlike the other request methods, this one lets NameNotFoundException from getPackageInfo
	 * reach the caller.
	 */
	public void checkUpdate(DownloadNotifier notifier) throws Exception {
		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.app_checkUpdate);
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "app.checkUpdate"));
		request.setMethod("POST");

		// Builds its own parameter list with a single flag instead of the common parameters.
		List<NameValuePair> data = new ArrayList<NameValuePair>();

		// 不加密
		data.add(new BasicNameValuePair("Security_CAll", "false"));
		request.setParams(data);

		CheckUpdateParser parser = new CheckUpdateParser();

		// 数据体
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", context.getPackageName());

		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		// oldVersion is the integer versionCode, not a string as in activateApp.
		map.put("oldVersion", info.versionCode);
		// 可能没有检查到ip的地址
		NetworkHelper network = new NetworkHelper(context);
		// May be null when no IPv4 address is found; the value is put in the map unchanged.
		String ipAddress = network.getIpAddress();
		map.put("ipAddr", ipAddress);
		// The telephony id, or the MAC hex, or the empty string when both are unavailable.
		String deviceId = network.getDeviceId2(context);
		map.put("devId", deviceId);
		request.setBody(parser.toJson(map));
		new HttpThread(request, notifier).start();
	}

	public void showUpdateNotification(CheckUpdateInfo update) {
		int icon = R.drawable.ic_launcher;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知使用自定义布局，显示当前时间
		RemoteViews notificationView = new RemoteViews(context.getPackageName(),
				R.layout.update_notification);
		notificationView.setTextViewText(R.id.textview_updatetime, new Date().toLocaleString());
		Notification notification = new Notification();
		notification.contentView = notificationView;
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away, and FLAG_AUTO_CANCEL
		// removes it once the user taps it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = icon;
		// 默认铃声和震动
		notification.defaults = Notification.DEFAULT_ALL;
		// 添加信息（点击进入更新界面）
		Intent intent = new Intent(context, UpdateActivity.class);
		// In order to start activity in service, must add this flags
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 传入信息
		String appId = update.getAppId();

		String describe = update.getDescribe();

		String downloadUrl = update.getDownloadUrl();

		int fileSize = update.getFileSize();

		int newVersion = update.getNewVersion();

		String versionName = update.getVersionName();

		// Every CheckUpdateInfo field travels as an extra under the same name; fileSize and
		// newVersion go as ints.
		intent.putExtra("appId", appId);
		intent.putExtra("describe", describe);
		intent.putExtra("downloadUrl", downloadUrl);
		intent.putExtra("fileSize", fileSize);
		intent.putExtra("newVersion", newVersion);
		intent.putExtra("versionName", versionName);
		// PendingIntent对象执行跳转，点击通知会根据Intent启动UpdateActivity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// FLAG_CANCEL_CURRENT cancels an earlier pending intent with request code 0, so a tap
		// carries this update's extras. Notifying under the fixed launcher-icon id replaces any
		// previous update notification.
		notification.contentIntent = contentIntent;

		// 把Notification传递给NotificationManager
		notificationManager.notify(R.drawable.ic_launcher, notification);
	}

	/**
	 * 检查app的激活状态
	 * 
	 */
	public void checkActive(DownloadNotifier notifier) {
		// 公共参数
		NetworkHelper networkUtil = new NetworkHelper(context);

		HttpRequest request = new HttpRequest();
		request.setType(AppConstants.ApiAction.dev_checkactive);
		request.setUrl(String.format("%s?@m=%s", AppConstants.updateUrl, "app.checkActive"));
		request.setMethod("POST");
		request.setParams(networkUtil.getCommonParams(context));

		DevIdParser parser = new DevIdParser();

		// 数据体
		Map<String, Object> data = new HashMap<String, Object>();

		// 从数据库中获取设备信息
		NetkeyDao db = new NetkeyDao(context);
		AppConfig deviceInfo = db.getDeviceInfo();

		// Sends the same fields as activateApp except the activation code.
		if (deviceInfo != null) {
			// 应用ID
			data.put("appid", context.getPackageName());
			// 版本
			try {
				data.put("appVersion", String.valueOf(context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// 设备ID
			data.put("devSn", deviceInfo.getDevId());
		}
		// 转化为json
		String json = parser.toJson(data);

		// An encryption failure is printed and no request is started.
		try {
			// 使用RSA加密
			request.setData(RsaCipher.encryptByPublicKey(json, AppConstants.RSA_PUBLIC_KEY));
			new HttpThread(request, notifier).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
