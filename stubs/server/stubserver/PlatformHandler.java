/*
 * Stand-in for the game platform's server (the portal hosts). Paths:
 *   POST api/device/auth      udid, appId, model -> the device info, {"deviceId", "udid", "appId", "model"}
 *   POST api/player/id        deviceInfo, appId -> {"fenvimexId", "person", "personSignature", "registered"};
 *                             the id is computed from the device and the app, so it is stable for one device
 *   POST api/player/register  fenvimexId -> marks the player registered (the dashboard's sign-up does this)
 *   POST api/chat/servers     fenvimexId, appId -> {"server":[{"server":url,"count":n}],"token":"<JSON text>"}
 *   GET  contents/index-dev.html, contents/index.html -> the dashboard page
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformHandler implements HttpHandler {
	private static final String DASHBOARD = "<!DOCTYPE html>\n<html><head><title>Dashboard</title></head>\n"
			+ "<body style=\"background:#1a4f8b;color:#fff\">\n<h1>Game Platform</h1>\n"
			+ "<p id=\"player\"></p>\n<button onclick=\"call('requestFenvimexID',[])\">Player</button>\n"
			+ "<button onclick=\"call('closeDashboardScreen',[])\">Close</button>\n<script>\n"
			+ "function call(action, args) {\n"
			+ "  var r = JSON.parse(_cordovaNative.exec('NBJSConnect', action, action, JSON.stringify(args)));\n"
			+ "  document.getElementById('player').textContent = JSON.stringify(r.message);\n}\n"
			+ "window.rewardUtil = { giveRewardSuccess: function() {}, giveRewardFail: function() {} };\n"
			+ "</script>\n</body></html>\n";

	private final ChatStandIn chat;
	private final byte[] signingKey = new byte[32];
	private final Set<String> registered = ConcurrentHashMap.newKeySet();

	public PlatformHandler(ChatStandIn chat) {
		this.chat = chat;
		new SecureRandom().nextBytes(signingKey);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/contents/index")) {
			OutsideServer.reply(exchange, 200, "text/html", DASHBOARD);
			return;
		}
		Map<String, String> params = OutsideServer.params(exchange);
		try {
			JSONObject answer;
			if (path.equals("/api/device/auth")) {
				answer = new JSONObject().put("deviceId", hex("device:" + need(params, "udid") + ":" + need(params, "appId")).substring(0, 16))
						.put("udid", params.get("udid")).put("appId", params.get("appId")).put("model", String.valueOf(params.get("model")));
			} else if (path.equals("/api/player/id")) {
				String deviceId = new JSONObject(need(params, "deviceInfo")).getString("deviceId");
				String id = String.valueOf(new BigInteger(hex("player:" + deviceId + ":" + need(params, "appId")).substring(0, 7), 16).intValue() + 1);
				String person = new JSONObject().put("fenvimexId", Long.parseLong(id)).put("appId", params.get("appId"))
						.put("registered", registered.contains(id)).toString();
				answer = new JSONObject().put("fenvimexId", id).put("person", person).put("personSignature", sign(person))
						.put("registered", registered.contains(id));
			} else if (path.equals("/api/player/register")) {
				registered.add(need(params, "fenvimexId"));
				answer = new JSONObject().put("fenvimexId", params.get("fenvimexId")).put("registered", true);
			} else if (path.equals("/api/chat/servers")) {
				String token = new JSONObject().put("fenvimexId", Long.parseLong(need(params, "fenvimexId")))
						.put("appId", need(params, "appId")).toString();
				answer = new JSONObject().put("token", token).put("server", new JSONArray()
						.put(new JSONObject().put("server", chat.getUrl()).put("count", chat.getConnections().size())));
			} else {
				OutsideServer.reply(exchange, 404, "text/plain", "unknown path " + path);
				return;
			}
			OutsideServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (Exception e) {
			OutsideServer.reply(exchange, 400, "text/plain", e.toString());
		}
	}

	private static String need(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty() || value.equals("null"))
			throw new IllegalArgumentException("missing " + name);
		return value;
	}

	private static String hex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new BigInteger(1, digest));
	}

	private String sign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
		return String.format("%064x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
	}
}
