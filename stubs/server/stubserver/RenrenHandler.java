/*
 * Stand-in for the Renren Connect API's hosts (a sign-in service), with a small account store.
 *   POST graph.meltavex.com/oauth/token   grant_type=password, client_id, username, password ->
 *                                         access_token, expires_in, session_secret, user {id}
 *   POST api.meltavex.com/restserver.do   method, access_token, v, format=JSON, call_id, sig:
 *        users.getInfo  uids (default: the token's user) -> [{uid, name, mainurl, headurl, tinyurl}]
 *        feed.publishFeed  name, description, url (all required), image, caption, action_name,
 *                          action_link, message -> {"post_id"}
 * Errors are {"error_code", "error_msg"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenrenHandler implements HttpHandler {
	/** uid, login, password, name. */
	private static final String[][] USERS = { { "200001", "li@example.com", "lilei", "Li Lei" },
			{ "200002", "han@example.com", "meimei", "Han Meimei" }, { "200003", "wang@example.com", "wang", "Wang Fang" } };

	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> feeds = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		try {
			if (path.equals("/oauth/token")) {
				for (String[] user : USERS)
					if (user[1].equals(params.get("username")) && user[2].equals(params.get("password")) && params.get("client_id") != null) {
						String token = "195789|" + UUID.randomUUID().toString().replace("-", "");
						tokens.put(token, user);
						OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("access_token", token).put("expires_in", 2592000)
								.put("session_secret", UUID.randomUUID().toString().replace("-", "")).put("user", new JSONObject().put("id", Long.parseLong(user[0]))).toString());
						return;
					}
				OutsideServer.reply(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Wrong login or password\"}");
				return;
			}
			for (String required : new String[] { "method", "v", "call_id", "sig" })
				if (params.get(required) == null)
					throw new IllegalArgumentException(required + " is missing");
			String[] me = tokens.get(String.valueOf(params.get("access_token")));
			if (me == null) {
				error(exchange, 2002, "session key is invalid");
			} else if (params.get("method").equals("users.getInfo")) {
				JSONArray users = new JSONArray();
				for (String uid : params.getOrDefault("uids", me[0]).split(","))
					for (String[] user : USERS)
						if (user[0].equals(uid)) {
							String picture = "https://hdn.meltavex.com/photos/" + uid;
							users.put(new JSONObject().put("uid", Long.parseLong(uid)).put("name", user[3]).put("mainurl", picture + "/main.jpg")
									.put("headurl", picture + "/head.jpg").put("tinyurl", picture + "/tiny.jpg"));
						}
				OutsideServer.reply(exchange, 200, "application/json", users.toString());
			} else if (params.get("method").equals("feed.publishFeed")) {
				for (String required : new String[] { "name", "description", "url" })
					if (params.get(required) == null || params.get(required).isEmpty()) {
						error(exchange, 303, required + " is required");
						return;
					}
				feeds.add(new JSONObject(params).put("uid", me[0]).toString());
				OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("post_id", 8000 + feeds.size()).toString());
			} else {
				error(exchange, 3, "unknown method " + params.get("method"));
			}
		} catch (Exception e) {
			error(exchange, 100, String.valueOf(e.getMessage()));
		}
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		OutsideServer.reply(exchange, 200, "application/json", "{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(message) + "}");
	}

	/** The feeds published so far, as JSON text. */
	public List<String> getFeeds() {
		return feeds;
	}
}
