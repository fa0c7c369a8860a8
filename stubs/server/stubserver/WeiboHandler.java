/*
 * Stand-in for the Weibo API host (api.weibo.com; a sign-in service), with a small account store.
 *   POST oauth2/access_token          client_id, username, password -> access_token, expires_in, uid
 *   GET  2/account/get_uid.json       -> {"uid"}
 *   GET  2/users/show.json            -> the token's user: id, screen_name, name
 *   GET  2/friendships/friends/ids.json  uid, count, cursor -> {"ids", "next_cursor", "total_number"}
 *   POST 2/statuses/upload.json       multipart access_token, status (140 characters at most), pic
 * An unknown token is refused with error_code 21332.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboHandler implements HttpHandler {
	/** uid, login, password, screen name, followed uids. */
	private static final String[][] USERS = { { "1904178193", "slayer_cn", "longma", "Dragon Slayer", "1642909335 1195230310 2803301701" },
			{ "1642909335", "news_cn", "news", "Game News", "1904178193" } };

	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> statuses = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> params;
		Map<String, byte[]> parts = null;
		if (type.startsWith("multipart/form-data")) {
			parts = OutsideServer.multipart(exchange.getRequestBody().readAllBytes(), type);
			params = new java.util.HashMap<String, String>();
			for (Map.Entry<String, byte[]> part : parts.entrySet())
				params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
		} else {
			params = OutsideServer.params(exchange);
		}
		try {
			if (path.equals("/oauth2/access_token")) {
				for (String[] user : USERS)
					if (user[1].equals(params.get("username")) && user[2].equals(params.get("password")) && params.get("client_id") != null) {
						String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
						tokens.put(token, user);
						OutsideServer.reply(exchange, 200, "application/json",
								new JSONObject().put("access_token", token).put("expires_in", 157679999).put("uid", user[0]).toString());
						return;
					}
				error(exchange, 400, "invalid_grant", 21325);
				return;
			}
			String[] me = tokens.get(String.valueOf(params.get("access_token")));
			JSONObject answer;
			if (me == null) {
				error(exchange, 401, "invalid_access_token", 21332);
				return;
			} else if (path.equals("/2/account/get_uid.json")) {
				answer = new JSONObject().put("uid", Long.parseLong(me[0]));
			} else if (path.equals("/2/users/show.json")) {
				answer = new JSONObject().put("id", Long.parseLong(me[0])).put("screen_name", me[1]).put("name", me[3]);
			} else if (path.equals("/2/friendships/friends/ids.json")) {
				String[] ids = new String[0];
				for (String[] user : USERS)
					if (user[0].equals(params.get("uid")))
						ids = user[4].split(" ");
				int count = Integer.parseInt(params.getOrDefault("count", "500")), cursor = Integer.parseInt(params.getOrDefault("cursor", "0"));
				JSONArray page = new JSONArray();
				for (int i = cursor; i < Math.min(ids.length, cursor + count); i++)
					page.put(Long.parseLong(ids[i]));
				answer = new JSONObject().put("ids", page).put("next_cursor", cursor + count < ids.length ? cursor + count : 0)
						.put("previous_cursor", cursor).put("total_number", ids.length);
			} else if (path.equals("/2/statuses/upload.json") && parts != null) {
				String status = params.get("status");
				if (status == null || status.isEmpty() || status.length() > 140) {
					error(exchange, 400, "text too long or empty", 20012);
					return;
				}
				if (parts.get("pic") == null || parts.get("pic").length == 0) {
					error(exchange, 400, "pic is required", 20006);
					return;
				}
				answer = new JSONObject().put("id", 3500000000L + statuses.size()).put("text", status).put("user", me[1]);
				statuses.add(answer.toString());
			} else {
				error(exchange, 404, "request api not found", 10014);
				return;
			}
			OutsideServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (Exception e) {
			error(exchange, 400, String.valueOf(e.getMessage()), 10008);
		}
	}

	private static void error(HttpExchange exchange, int status, String message, int code) throws IOException {
		OutsideServer.reply(exchange, status, "application/json", "{\"error\":" + JSONObject.quote(message) + ",\"error_code\":" + code + "}");
	}

	/** The statuses posted so far, as JSON text. */
	public List<String> getStatuses() {
		return statuses;
	}
}
