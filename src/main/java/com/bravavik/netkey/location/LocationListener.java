/*
 * Stores the latest non-empty s() value of each BDLocation in the static address field, shared by
 * all instances. Null or empty results keep the previous address.
 */
package com.bravavik.netkey.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.e;

/**
 * 实现了百度定位服务的回调方法，保存定位到的地址
 * 
 */
public class LocationListener implements e {
	public static String address = null;

	@Override
	public void a(BDLocation location) {
		if (location == null)
			return;
		if (!TextUtils.isEmpty(location.s())) {
			LocationListener.address = location.s();
		}
	}

}
