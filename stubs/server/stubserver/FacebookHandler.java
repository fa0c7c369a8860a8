/*
 * Stand-in for Facebook's Graph API and dialog hosts (a sign-in service), with a small account
 * store: a few users, their friends, and which of them use the app. Paths:
 *   POST oauth/access_token  client_id, username, password -> {"access_token", "expires_in"}
 *   GET  me                  -> the token's user: id, first_name, last_name, name
 *   GET  fql                 q: friends of me() with is_app_user=0|1, LIMIT n -> {"data":[{uid, name}]}
 *   POST me/feed             message and/or link -> {"id"} of the new post
 *   GET  dialog/apprequests  message, to or suggestions -> the user sends the request to those of
 *                            them who are friends: a redirect to redirect_uri with request and to[i]
 *                            (no parameters when nobody was sent it)
 * A missing or unknown access_token is answered with an OAuthException error.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHandler implements HttpHandler {
	/** id, login, password, first name, last name, uses the app, friends' ids. */
	private static final String[][] USERS = {
			{ "100001", "ada@example.com", "lovelace", "Ada", "Lovelace", "no", "100002 100003 100004 100005" },
			{ "100002", "bo@example.com", "park", "Bo", "Park", "yes", "100001" },
			{ "100003", "cy@example.com", "young", "Cy", "Young", "no", "100001" },
			{ "100004", "di@example.com", "lee", "Di", "Lee", "yes", "100001" },
			{ "100005", "ed@example.com", "kim", "Ed", "Kim", "no", "100001" } };

	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> posts = new CopyOnWriteArrayList<String>();
	private final AtomicLong requests = new AtomicLong(7000);

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		try {
			if (path.equals("/oauth/access_token")) {
				for (String[] user : USERS)
					if (user[1].equals(params.get("username")) && user[2].equals(params.get("password")) && params.get("client_id") != null) {
						String token = UUID.randomUUID().toString().replace("-", "");
						tokens.put(token, user);
						user[5] = "yes";
						OutsideServer.reply(exchange, 200, "application/json",
								new JSONObject().put("access_token", token).put("expires_in", 5183944).toString());
						return;
					}
				error(exchange, "Invalid username or password");
				return;
			}
			String[] me = tokens.get(String.valueOf(params.get("access_token")));
			if (me == null) {
				error(exchange, "Invalid OAuth access token.");
			} else if (path.equals("/me")) {
				OutsideServer.reply(exchange, 200, "application/json", person(me).put("first_name", me[3]).put("last_name", me[4]).toString());
			} else if (path.equals("/fql")) {
				Matcher query = Pattern.compile("is_app_user=([01]).*uid2=me\\(\\).*LIMIT (\\d+)").matcher(String.valueOf(params.get("q")));
				if (!query.find())
					throw new IllegalArgumentException("unsupported query " + params.get("q"));
				JSONArray data = new JSONArray();
				for (String[] user : USERS)
					if (me[6].contains(user[0]) && user[5].equals(query.group(1).equals("1") ? "yes" : "no")
							&& data.length() < Integer.parseInt(query.group(2)))
						data.put(new JSONObject().put("uid", Long.parseLong(user[0])).put("name", user[3] + " " + user[4]));
				OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("data", data).toString());
			} else if (path.equals("/me/feed") && "POST".equals(exchange.getRequestMethod())) {
				if (params.get("message") == null && params.get("link") == null)
					throw new IllegalArgumentException("a post needs a message or a link");
				posts.add(new JSONObject(params).put("from", me[0]).toString());
				OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("id", me[0] + "_" + posts.size()).toString());
			} else if (path.equals("/dialog/apprequests")) {
				StringBuilder sent = new StringBuilder();
				String to = params.containsKey("to") ? params.get("to") : String.valueOf(params.get("suggestions"));
				int n = 0;
				for (String uid : to.split(","))
					if (!uid.isEmpty() && me[6].contains(uid))
						sent.append("&to%5B").append(n++).append("%5D=").append(URLEncoder.encode(uid, "UTF-8"));
				String redirect = params.getOrDefault("redirect_uri", "fbconnect://success");
				exchange.getResponseHeaders().set("Location", n == 0 ? redirect : redirect + "?request=" + requests.incrementAndGet() + sent);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			} else {
				OutsideServer.reply(exchange, 404, "application/json", "{\"error\":{\"message\":\"Unknown path " + path + "\"}}");
			}
		} catch (Exception e) {
			error(exchange, e.getMessage());
		}
	}

	private static JSONObject person(String[] user) throws Exception {
		return new JSONObject().put("id", user[0]).put("name", user[3] + " " + user[4]);
	}

	private static void error(HttpExchange exchange, String message) throws IOException {
		OutsideServer.reply(exchange, 400, "application/json", "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"OAuthException\"}}");
	}

	/** The posts made so far, as JSON text. */
	public List<String> getPosts() {
		return posts;
	}
}
