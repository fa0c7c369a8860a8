/*
 * Stand-in for Twitter's API host (api.twitter.com), with a small account store. OAuth 1.0a:
 *   POST oauth/request_token   -> oauth_token, oauth_token_secret for the consumer and its callback
 *   GET  oauth/authorize       -> the sign-in page for a request token (a form)
 *   POST oauth/authorize       oauth_token, username, password, or cancel -> redirect to the
 *                              callback with oauth_token and oauth_verifier (or denied)
 *   POST oauth/access_token    request token + oauth_verifier -> access token, user_id, screen_name
 *   GET  1.1/account/verify_credentials.json, POST 1.1/statuses/update_with_media.json
 *        (multipart status and media), GET 1.1/friends/ids.json (cursor, user_id; 2 ids a page)
 * Every signed call must carry the OAuth parameters; a token it did not issue is refused (401).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterHandler implements HttpHandler {
	/** id, screen name, password, name, friends' ids. */
	private static final String[][] USERS = { { "2244994945", "slayer_fan", "dragons", "Slayer Fan", "783214 6253282 17874544" },
			{ "783214", "platform_news", "news", "Platform News", "2244994945" } };

	/** Issued tokens: token -> {secret, consumer key, callback or user, verifier}. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String[]> accessTokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> tweets = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		if (type.startsWith("application/x-www-form-urlencoded"))
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
		try {
			if (path.equals("/oauth/authorize")) {
				authorize(exchange, params);
				return;
			}
			// The OAuth parameters are only checked for being present: the signature, timestamp
			// and nonce are never verified, so any signature value passes. Twitter, by contrast,
			// checks the HMAC-SHA1 signature against the consumer and token secrets and answers
			// 401 when it does not match.
			for (String required : new String[] { "oauth_consumer_key", "oauth_nonce", "oauth_signature", "oauth_timestamp" })
				if (!oauth.containsKey(required))
					throw new SecurityException("missing " + required);
			if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method")))
				throw new SecurityException("unsupported signature method");
			if (path.equals("/oauth/request_token")) {
				String token = UUID.randomUUID().toString().replace("-", "");
				String secret = UUID.randomUUID().toString().replace("-", "");
				requestTokens.put(token, new String[] { secret, oauth.get("oauth_consumer_key"), oauth.get("oauth_callback"), null });
				OutsideServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
				return;
			}
			if (path.equals("/oauth/access_token")) {
				String[] request = requestTokens.remove(String.valueOf(oauth.get("oauth_token")));
				if (request == null || request[3] == null || !request[3].equals(oauth.get("oauth_verifier")))
					throw new SecurityException("invalid request token or verifier");
				String[] user = user(request[2]);
				String token = user[0] + "-" + UUID.randomUUID().toString().replace("-", "");
				String secret = UUID.randomUUID().toString().replace("-", "");
				accessTokens.put(token, new String[] { secret, request[1], user[1] });
				OutsideServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + user[0] + "&screen_name=" + user[1]);
				return;
			}
			String[] access = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
			if (access == null || !access[1].equals(oauth.get("oauth_consumer_key")))
				throw new SecurityException("Invalid or expired token.");
			String[] me = user(access[2]);
			JSONObject answer;
			if (path.equals("/1.1/account/verify_credentials.json")) {
				answer = new JSONObject().put("id", Long.parseLong(me[0])).put("id_str", me[0]).put("screen_name", me[1]).put("name", me[3]);
			} else if (path.equals("/1.1/statuses/update_with_media.json") && type.startsWith("multipart/form-data")) {
				Map<String, byte[]> parts = OutsideServer.multipart(body, type);
				if (!parts.containsKey("status") || !parts.containsKey("media") || parts.get("media").length == 0)
					throw new IllegalArgumentException("status and media are required");
				String text = new String(parts.get("status"), StandardCharsets.UTF_8);
				if (text.length() > 140)
					throw new IllegalArgumentException("Status is over 140 characters.");
				answer = new JSONObject().put("id", 5000 + tweets.size()).put("text", text).put("media_bytes", parts.get("media").length);
				tweets.add(answer.put("user", me[1]).toString());
			} else if (path.equals("/1.1/friends/ids.json")) {
				String[] ids = user(params.get("user_id")) == null ? new String[0] : user(params.get("user_id"))[4].split(" ");
				// The cursor is a plain index into the friend list, and each page holds two ids.
				// Twitter's cursors are opaque numbers, and its pages hold up to 5000 ids by
				// default. The default of -1 is clamped to 0, so three friends give ids 0 and 1
				// with next_cursor 2, then id 2 with next_cursor 0.
				int cursor = Math.max(0, Integer.parseInt(params.getOrDefault("cursor", "-1")));
				JSONArray page = new JSONArray();
				for (int i = cursor; i < Math.min(ids.length, cursor + 2); i++)
					page.put(Long.parseLong(ids[i]));
				answer = new JSONObject().put("ids", page).put("next_cursor", cursor + 2 < ids.length ? cursor + 2 : 0).put("previous_cursor", cursor);
			} else {
				OutsideServer.reply(exchange, 404, "application/json", "{\"errors\":[{\"message\":\"Sorry, that page does not exist\"}]}");
				return;
			}
			OutsideServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (SecurityException e) {
			OutsideServer.reply(exchange, 401, "application/json", "{\"errors\":[{\"message\":" + JSONObject.quote(e.getMessage()) + "}]}");
		} catch (Exception e) {
			OutsideServer.reply(exchange, 403, "application/json", "{\"errors\":[{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}]}");
		}
	}

	/** The sign-in page, and its answer: the user signs in (or cancels) and goes to the callback. */
	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = String.valueOf(params.get("oauth_token"));
		String[] request = requestTokens.get(token);
		if (request == null) {
			OutsideServer.reply(exchange, 403, "text/html", "<p>This request token is not valid.</p>");
		} else if ("GET".equals(exchange.getRequestMethod())) {
			OutsideServer.reply(exchange, 200, "text/html", "<form method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
					+ "\"><input name=\"username\"><input type=\"password\" name=\"password\"><button>Authorize app</button>"
					+ "<button name=\"cancel\" value=\"1\">Cancel</button></form>");
		} else {
			String[] user = user(params.get("username"));
			String callback = request[2] + (request[2].contains("?") ? "&" : "?");
			if (params.containsKey("cancel")) {
				requestTokens.remove(token);
				callback += "denied=" + token;
			} else if (user == null || !user[2].equals(params.get("password"))) {
				OutsideServer.reply(exchange, 403, "text/html", "<p>Wrong username or password.</p>");
				return;
			} else {
				request[2] = user[1];
				request[3] = UUID.randomUUID().toString().substring(0, 8);
				callback += "oauth_token=" + token + "&oauth_verifier=" + request[3];
			}
			exchange.getResponseHeaders().set("Location", callback);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		}
	}

	private static String[] user(String idOrName) {
		for (String[] user : USERS)
			if (user[0].equals(idOrName) || user[1].equals(idOrName))
				return user;
		return null;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** The OAuth parameters of an "OAuth k="v", ..." header. */
	private static Map<String, String> oauth(String header) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(String.valueOf(header));
		while (m.find())
			params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		return params;
	}

	/** The tweets posted so far, as JSON text. */
	public List<String> getTweets() {
		return tweets;
	}
}
