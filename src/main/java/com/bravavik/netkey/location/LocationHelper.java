/*
 * Wraps one location client from the com.baidu.location library, together with a LocationListener
 * instance. The constructor runs initLocation, which creates the client, applies an option object
 * and passes locListener to it. stopLocation and both request methods call into the client only
 * when it exists and its e() returns true.
 */
package com.bravavik.netkey.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.e;
import com.baidu.location.u;
import com.baidu.location.v;

/**
 * 封装了百度定位
 *
 */
public class LocationHelper {
	private Context context;
	public u locClient = null;
	/**
	 * The same instance is handed to the client in initLocation and is exposed for callers.
	 */
	public e locListener = new LocationListener();

	public LocationHelper(Context context) {
		this.context = context;
		this.initLocation();
	}

	/**
	 * 初始化定位组件，并设置参数
	 */
	public void initLocation() {
		locClient = new u(context);
		v option = new v();
		option.a(v.a_2.Hight_Accuracy);// 设置定位模式
		option.a("bd09ll");// 返回的定位结果是百度经纬度

		option.a(1000);
		option.a(true);
		option.b(true);
		option.a(true);
		option.d(true);
		locClient.a(option);
		locClient.b(locListener);
		locClient.h();
	}

	/**
	 * 关闭定位
	 */
	public void stopLocation() {

		if (locClient != null && locClient.e()) {
			locClient.d();
		} else {
			// Reached both when the client is null and when its e() returns false.
			Log.d("LocSDK5", "locClient is null or not started");
		}
	}

	public void requestLocation() {
		if (null != locClient && locClient.e()) {
			locClient.i();
		}

	}

	/**
	 * Runs the same guarded call as requestLocation.
	 */
	public void requestLocationOnce() {
		if (null != locClient && locClient.e()) {
			locClient.i();
		}
	}
}
