/*
 * Checks the http parsers and builders on plain JSON strings, then sends real NetworkHelper calls
 * to the server from Host.server() and inspects the Messages that reach a Handler. Every parser
 * returns null for a missing key or for the truncated BAD text rather than throwing. In the last
 * test the calls must run in order: registration yields the devId that is saved before login, and
 * login yields the session id used by the feedback call. The server is then stopped so the final
 * call gets no answer.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravavik.netkey.AppConstants.ApiAction;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.ActiveInfoParser;
import com.bravavik.netkey.http.AppStatisticsBuilder;
import com.bravavik.netkey.http.CheckUpdateParser;
import com.bravavik.netkey.http.DevIdParser;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.DownloadNotifier.DownloadState;
import com.bravavik.netkey.http.JsonUtils;
import com.bravavik.netkey.http.LoginParser;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.http.ParserFactory;
import com.bravavik.netkey.http.ResultParser;
import com.bravavik.netkey.http.ShortcutBuilder;
import com.bravavik.netkey.http.SkinInfoParser;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.model.CheckUpdateInfo;
import com.bravavik.netkey.model.RecordInfo;
import com.bravavik.netkey.model.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

/**
 * Public helpers: the http/ parsers and builders on good, missing and malformed JSON;
 * and the server stand-in's answers as the real HttpThread delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Truncated JSON. Every parser must turn it into null.
	 */
	private static final String BAD = "{result:";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void resultAndErrorReplies() {
		ResultParser result = new ResultParser();
		// getResult returns the result code as text, so the number 0 becomes "0". parse gives the
		// same text for -1.
		assertEquals("0", result.getResult("{\"result\":0}"));
		assertEquals("-1", result.parse("{\"result\":-1,\"message\":\"激活失败\"}"));
		assertNull(result.getResult("{\"message\":\"x\"}"));
		assertNull(result.getResult(BAD));

		JsonUtils json = new JsonUtils();
		assertEquals("激活失败", json.parseErrorMessage("{\"result\":-1,\"message\":\"激活失败\"}"));
		assertNull(json.parseErrorMessage("{\"result\":-1}"));
		assertNull(json.parseErrorMessage(BAD));
		assertNull(json.parse(BAD));
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("devModel", null);
		// A null map value is written as JSON null, not dropped.
		assertEquals("{\"devModel\":null}", json.toJson(body));

		// Every ApiAction value must have a parser from the factory, and each one must turn a bare
		// result reply into a JSONObject.
		for (ApiAction action : ApiAction.values()) {
			assertTrue(action.name(), ParserFactory.createParser(action).parse("{\"result\":0}") instanceof JSONObject);
		}
	}

	@Test
	public void idAndInfoReplies() {
		DevIdParser devId = new DevIdParser();
		assertEquals("00000001", devId.parseDevId("{\"result\":0,\"devId\":\"00000001\"}"));
		// parse reads devId as a string even when the JSON holds a number.
		assertEquals("a number is read as text", "42", devId.parse("{\"devId\":42}"));
		assertNull(devId.parseDevId("{\"result\":0}"));
		assertNull(devId.parseDevId(BAD));

		ActiveInfoParser active = new ActiveInfoParser();
		// Both this parser and SkinInfoParser read activeInfo through parse. Skin data is read
		// separately from skinInfo.skinData.
		assertEquals("id-1", active.parse("{\"activeInfo\":\"id-1\"}"));
		assertNull(active.getActiveInfo("{}"));
		assertNull(active.getActiveInfo(BAD));

		SkinInfoParser skin = new SkinInfoParser();
		assertEquals("id-1", skin.parse("{\"activeInfo\":\"id-1\"}"));
		assertEquals("blue", skin.getSkinData("{\"skinInfo\":{\"skinData\":\"blue\"}}"));
		assertNull(skin.getSkinData("{\"skinInfo\":{}}"));
		// A string where an object is expected yields null rather than an exception.
		assertNull("skinInfo not an object", skin.getSkinData("{\"skinInfo\":\"blue\"}"));
		assertNull(skin.getSkinData(BAD));

		LoginParser login = new LoginParser();
		// parseSessionId picks the session_id header out of the array. It returns null when that
		// header is missing or the array itself is null.
		Header[] headers = { new BasicHeader("Content-Type", "application/json"), new BasicHeader("session_id", "abc") };
		assertEquals("abc", login.parseSessionId(headers));
		assertNull(login.parseSessionId(new Header[] { headers[0] }));
		assertNull(login.parseSessionId(null));
	}

	@Test
	public void checkUpdateReplies() {
		CheckUpdateParser parser = new CheckUpdateParser();
		// fileSize arrives as the string "2048" but is read as the number 2048.
		CheckUpdateInfo info = parser.parseCheckUpdate("{\"result\":0,\"appId\":\"a\",\"newVersion\":7,\"versionName\":\"2.0\","
				+ "\"describe\":\"d\",\"downloadUrl\":\"http://localhost/x.apk\",\"fileSize\":\"2048\"}");
		assertEquals("a", info.getAppId());
		assertEquals(7, info.getNewVersion());
		assertEquals("2.0", info.getVersionName());
		assertEquals("d", info.getDescribe());
		assertEquals("http://localhost/x.apk", info.getDownloadUrl());
		assertEquals(2048, info.getFileSize());

		// With only newVersion present, the missing text fields stay null and fileSize stays 0.
		CheckUpdateInfo missing = (CheckUpdateInfo) parser.parse("{\"result\":0,\"newVersion\":7}");
		assertEquals(7, missing.getNewVersion());
		assertNull(missing.getVersionName());
		assertEquals(0, missing.getFileSize());
		// A non-numeric newVersion makes the whole parse return null, not a partly filled object.
		assertNull("newVersion not a number", parser.parseCheckUpdate("{\"newVersion\":\"new\"}"));
		assertNull(parser.parseCheckUpdate(BAD));
	}

	@Test
	public void uploadBodies() throws Exception {
		AppStatisticsBuilder statistics = new AppStatisticsBuilder();
		// A null list gives null, while an empty list gives an empty appStatistics array.
		assertNull(statistics.buildAppStatistics(null, app));
		assertEquals("{\"appStatistics\":[]}", statistics.buildAppStatistics(Collections.<RecordInfo> emptyList(), app));
		RecordInfo started = new RecordInfo();
		started.setAppId("com.example.mail");
		started.setAppVersion("2.9");
		started.setStartTime("231321");
		// startTime stays text, and a null title is left out rather than written as null.
		JSONObject row = new JSONObject(statistics.buildAppStatistics(Collections.singletonList(started), app))
				.getJSONArray("appStatistics").getJSONObject(0);
		assertEquals("com.example.mail", row.getString("appId"));
		assertEquals("2.9", row.getString("appVersion"));
		assertEquals("231321", row.getString("startTime"));
		assertFalse("a null title is left out", row.has("appTitle"));

		ShortcutBuilder shortcuts = new ShortcutBuilder();
		assertNull(shortcuts.buildShortcuts(null, app));
		TaskInfo own = new TaskInfo();
		// The app's own package is used so that the version "1.0" and the app_name title can come
		// from the installed package.
		own.setPackageName(app.getPackageName());
		own.setPosition(2);
		JSONObject shortcut = new JSONObject(shortcuts.buildShortcuts(Collections.singletonList(own), app))
				.getJSONArray("shortcuts").getJSONObject(0);
		assertEquals(app.getPackageName(), shortcut.getString("appid"));
		assertEquals(2, shortcut.getInt("appOrder"));
		assertEquals("1.0", shortcut.getString("appVersion"));
		assertEquals(app.getString(R.string.app_name), shortcut.getString("appTitle"));
	}

	/** What the request threads hand to the handler, in order. */
	private static final class Replies extends Handler {
		/**
		 * Holds copies in arrival order. Copies are needed because the framework recycles a
		 * Message once handleMessage returns.
		 */
		final List<Message> messages = new ArrayList<Message>();

		Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) copies what, arg1, arg2, obj and data, so the fields stay
			// readable after recycling.
			messages.add(Message.obtain(msg));
		}

		Message next(int count) throws InterruptedException {
			// count is 1-based and counts every reply since this handler was made, so callers ask
			// for next(1), next(2) and so on in order. The wait ends with a failure after 8000 ms.
			assertTrue("reply " + count, Host.idleUntil(() -> messages.size() >= count, 8000));
			return messages.get(count - 1);
		}
	}

	@Test
	public void serverAnswersThroughHttpThread() throws Exception {
		Host.fresh();
		ServerStandIn server = Host.server();
		// The static session is cleared so the first calls go out without one.
		AppConstants.sessionId = null;
		Replies replies = new Replies();
		DownloadNotifier notifier = new DownloadNotifier(replies);
		NetworkHelper helper = new NetworkHelper(app);
		try {
			// The licence call is refused: completed, a negative code and the server's text.
			helper.activateApp(notifier);
			// arg1 holds the ApiAction ordinal and arg2 the result code, here negative. obj holds
			// the raw body, from which the server's message text is read.
			Message refused = replies.next(1);
			assertEquals(DownloadState.DOWNLOAD_COMPLETE.ordinal(), refused.what);
			assertEquals(ApiAction.app_active.ordinal(), refused.arg1);
			assertTrue(refused.arg2 < 0);
			assertEquals("激活失败", new JsonUtils().parseErrorMessage((String) refused.obj));

			// Register, then log in: the session id comes in the SESSION_ID header.
			NetkeyDao dao = new NetkeyDao(app);
			AppConfig device = new AppConfig();
			device.setDevId("imei-1");
			// The device row is stored before registerDevice. The devId from the registration
			// reply is then saved back before deviceLogin runs.
			dao.insertDeviceInfo(device);
			helper.registerDevice(notifier);
			Message registered = replies.next(2);
			assertEquals(0, registered.arg2);
			dao.updateDevIdAndRegisterTime(new DevIdParser().parseDevId((String) registered.obj), "2024-01-01");
			helper.deviceLogin(notifier);
			Message login = replies.next(3);
			assertEquals(ApiAction.device_login.ordinal(), login.arg1);
			assertEquals(0, login.arg2);
			// The reply headers arrive in the message's data bundle under "headers" as a Header
			// array.
			AppConstants.sessionId = new LoginParser().parseSessionId((Header[]) login.getData().getSerializable("headers"));
			assertNotNull(AppConstants.sessionId);
			helper.submitFeedback(notifier, "", "会话随请求发出");
			// A result of 0 for this call shows that the server accepted the session id.
			assertEquals("the session is accepted", 0, replies.next(4).arg2);
		} finally {
			// The server is stopped even if an assertion above fails. The checkActive call below
			// runs after this point on purpose.
			server.stop();
		}

		// Nobody answers: failed, no code, no body.
		helper.checkActive(notifier);
		// With no server, the reply is DOWNLOAD_FAIL with code 0 and no body. It is the fifth
		// message in the running count.
		Message failed = replies.next(5);
		assertEquals(DownloadState.DOWNLOAD_FAIL.ordinal(), failed.what);
		assertEquals(ApiAction.dev_checkactive.ordinal(), failed.arg1);
		assertEquals(0, failed.arg2);
		assertNull(failed.obj);
	}
}
