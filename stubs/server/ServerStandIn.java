/*
 * Stand-in for the maker's server (the API at AppConstants.updateUrl), not the real one.
 * A small HTTP server on this machine (loopback only) that answers updateUrl?@m=<method> the way
 * the app reads the answers: a JSON object whose "result" is the result code (0 done, negative =
 * error with its text in "message", 1 nothing new) plus the fields the app's parsers read; the
 * login's session id travels in the response header SESSION_ID, and requests send it back as the
 * query param SESSION_ID. The licence endpoints app.active and app.checkActive always refuse.
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServerStandIn {

	private final HttpServer server;

	/** devId assigned at device.register -> the registration it was sent with. */
	private final Map<String, String> devices = new LinkedHashMap<String, String>();
	private final Set<String> sessions = new HashSet<String>();
	private final List<String> feedback = new ArrayList<String>();
	private final List<String> shortcuts = new ArrayList<String>();
	private final List<String> statistics = new ArrayList<String>();

	/** The release app.checkUpdate offers; version 0 = none. */
	private int releaseVersion;
	private String releaseName;
	private String releaseText;
	private int releaseSize;
	private String releaseUrl;

	private ServerStandIn(HttpServer server) {
		this.server = server;
	}

	/** Starts on the loopback address; port 0 takes any free port. */
	public static ServerStandIn start(int port) throws IOException {
		HttpServer http = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ServerStandIn standIn = new ServerStandIn(http);
		http.createContext("/api", exchange -> standIn.handle(exchange));
		http.start();
		return standIn;
	}

	/** The value for AppConstants.updateUrl. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	/** The release that app.checkUpdate offers to any app whose oldVersion is lower. */
	public synchronized void setRelease(int version, String name, String text, int size,
			String downloadUrl) {
		releaseVersion = version;
		releaseName = name;
		releaseText = text;
		releaseSize = size;
		releaseUrl = downloadUrl;
	}

	/** Registered devices: assigned devId -> the JSON body of its device.register. */
	public synchronized Map<String, String> devices() {
		return new LinkedHashMap<String, String>(devices);
	}

	/** JSON bodies of the accepted feedback.submit requests. */
	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** JSON bodies of the accepted supertouch.shortcuts requests. */
	public synchronized List<String> shortcuts() {
		return new ArrayList<String>(shortcuts);
	}

	/** JSON bodies of the accepted supertouch.statistics requests. */
	public synchronized List<String> statistics() {
		return new ArrayList<String>(statistics);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] raw = exchange.getRequestBody().readAllBytes();
		String method = query.get("@m");
		JSONObject answer;
		try {
			synchronized (this) {
				answer = answer(method, query.get("SESSION_ID"), raw, exchange);
			}
		} catch (JSONException e) {
			answer = error("bad request");
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The answer to one call; null for an unknown method. */
	private JSONObject answer(String method, String session, byte[] raw, HttpExchange exchange)
			throws JSONException {
		if ("app.active".equals(method) || "app.checkActive".equals(method)) {
			// Licence check: the body is encrypted for a key nobody holds; always refused.
			return error("激活失败");
		}
		if ("device.register".equals(method)) {
			String body = new JSONObject(text(raw)).toString();
			String devId = String.format("%08d", devices.size() + 1);
			devices.put(devId, body);
			return ok().put("devId", devId);
		}
		if ("device.login".equals(method)) {
			String devId = new JSONObject(text(raw)).optString("devId", null);
			if (devId == null || !devices.containsKey(devId)) {
				return error("设备未注册");
			}
			String sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.add(sessionId);
			exchange.getResponseHeaders().set("SESSION_ID", sessionId);
			return ok();
		}
		if ("app.checkUpdate".equals(method)) {
			JSONObject body = new JSONObject(text(raw));
			if (releaseVersion <= body.optInt("oldVersion", 0)) {
				return new JSONObject().put("result", 1);
			}
			return ok().put("appId", body.optString("appId")).put("newVersion", releaseVersion)
					.put("versionName", releaseName).put("describe", releaseText)
					.put("downloadUrl", releaseUrl).put("fileSize", releaseSize);
		}
		List<String> kept;
		String key;
		if ("feedback.submit".equals(method)) {
			kept = feedback;
			key = "feedText";
		} else if ("supertouch.shortcuts".equals(method)) {
			kept = shortcuts;
			key = "shortcuts";
		} else if ("supertouch.statistics".equals(method)) {
			kept = statistics;
			key = "appStatistics";
		} else {
			return null;
		}
		if (session == null || !sessions.contains(session)) {
			return error("会话无效");
		}
		JSONObject body = new JSONObject(text(raw));
		if (!body.has(key)) {
			return error("bad request");
		}
		kept.add(body.toString());
		return ok();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", 0);
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("result", -1).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(byte[] raw) {
		return new String(raw, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq >= 0 ? pair.substring(0, eq) : pair;
				String value = eq >= 0 ? pair.substring(eq + 1) : "";
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
