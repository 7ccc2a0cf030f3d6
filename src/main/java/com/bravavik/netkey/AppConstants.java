/*
 * Central constants shared across the app: nested enums whose ordinals are sent, stored or used as
 * menu order, two mutable statics set at run time, the activation public key and fixed web
 * addresses. Because other code depends on the ordinals, new enum values belong at the end of
 * their list.
 */
package com.bravavik.netkey;

/**
 * 全局常量：接口地址、接口名、会话ID、加密公钥和各渠道的网页地址
 */
public class AppConstants {

	/**
	 * 接口的类型，序号随请求发出并在Message.arg1中返回。app_checkUpdate须排在第一位：
	 * ShortcutTouchView的超时消息只带what，arg1为0。
	 */
	public enum ApiAction {
		/**
		 * Example: device_login has ordinal 3, so a reply with arg1 3 is a login result; inserting
		 * a value ahead of it would shift every later ordinal.
		 */
		app_checkUpdate, app_active, dev_checkactive, device_login, device_logout, device_register,
		feedback_message, feedback_report, feedback_submit, supertouch_shortcuts,
		supertouch_statistics
	}

	/**
	 * 分享平台，声明顺序即分享菜单的顺序
	 */
	public enum SharePlatform {
		/**
		 * Example: WEIXIN, ordinal 0, is the first menu entry and QQ the last.
		 */
		WEIXIN, FRIEND, SINA, TENCENT, QZONE, QQ
	}

	/**
	 * 到达方式，每个一行（ArriveTypeAdapter）
	 */
	public enum ShareType {
		Email, Message, RecordeAudio, RecordeVideo
	}

	/**
	 * 检查更新的状态，序号保存在默认SharedPreferences的"update_state"中，顺序不可改
	 */
	public enum UpdateState {
		/**
		 * Example: update_success is ordinal 3; a stored 3 reads back as update_success only while
		 * this order holds.
		 */
		no_define, no_update, updateing, update_success, update_fail
	}

	/**
	 * 登录后服务器返回的会话ID，请求时作为SESSION_ID发送
	 */
	public static String sessionId;

	/**
	 * 接口地址，请求为 updateUrl?@m=接口名。取系统属性"netkey.updateUrl"，默认指向本机。
	 */
	public static String updateUrl = System.getProperty("netkey.updateUrl",
			"http://localhost:8765/api");

	/**
	 * RSA公钥（X.509，BASE64编码），用于加密激活请求
	 */
	public static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvz6G0EepdWJv07PhJ5Y1"
			+ "SV5JSZAWg5lydQl+baziVnuCLVr+ZKd5eeTcW4Z+WxmwkHOOrQ5EpKu95BS/ES1wqhQInGAlyyfiWxuyXq3K"
			+ "UZAJTW5FUEeR1a+EGViOVlrawRMQwQQBaFy7N2hIpudmq0iIIbN91ISyW2AW7gKqQN/yvZHcAHTw581ASy7S"
			+ "LNjhnZ81mTfiBeTwyk2XV3DkebryX0fjwH6rwTXp4HWiyXT5O1pU/FInwxmaLES2QVDDx1RngHixC/hLCaRv"
			+ "hQlVYfYxL+8zcX7creF9m7RSWHV2tnTedcCu51b1oYBmANGoRn040pF3YLCNIt8pUgcXHQIDAQAB";

	// 商城
	public static final String SHOP_JD = "https://www.jd.com/";
	public static final String SHOP_TMALL = "https://www.tmall.com/";
	public static final String SHOP_WEIDIAN = "https://weidian.com/";

	// 默认网页：应用自带的帮助页
	public static final String DEFAULT_SITE = "file:///android_asset/help/chs/quiclick.htm";

	// 各渠道的网页
	public static final String ADPZM_SITE = DEFAULT_SITE;
	/**
	 * This and every channel site from ADPZM_SITE to YMZM_SITE equal DEFAULT_SITE, so all channels
	 * open the bundled help page, and changing DEFAULT_SITE changes all of them.
	 */
	public static final String ADPVIPZM_SITE = DEFAULT_SITE;
	public static final String KPDZM_SITE = DEFAULT_SITE;
	public static final String DKZM_OFFICE_SITE = DEFAULT_SITE;
	public static final String FRDZM_SITE = DEFAULT_SITE;
	public static final String DMZM_SITE = DEFAULT_SITE;
	public static final String NLTZM_SITE = DEFAULT_SITE;
	public static final String CYXZM_SITE = DEFAULT_SITE;
	public static final String OCCZM_SITE = DEFAULT_SITE;
	public static final String NLMZM_SITE = DEFAULT_SITE;
	public static final String JTZM_SITE = DEFAULT_SITE;
	public static final String YFZM_SITE = DEFAULT_SITE;
	public static final String OCOZM_SITE = DEFAULT_SITE;
	public static final String CMZM_SITE = DEFAULT_SITE;
	public static final String ZCZM_SITE = DEFAULT_SITE;
	public static final String YMZM_SITE = DEFAULT_SITE;
}
