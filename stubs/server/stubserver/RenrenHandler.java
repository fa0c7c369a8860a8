/*
 * Stand-in for the social network's API hosts (a sign-in service), for the Renren Connect API and
 * the mobile SDK, with a small account store.
 *   POST graph.meltavex.com/oauth/token   grant_type=password, client_id, username, password ->
 *                                         access_token, expires_in, session_secret, user {id}
 *   GET  graph.meltavex.com/oauth/authorize  client_id, scope, redirect_uri: the log-in page (a form)
 *   POST graph.meltavex.com/oauth/authorize  the form: username, password, or cancel -> redirect to
 *        redirect_uri#access_token=..&expires_in=..&scope=.. (or #error=login_denied); a wrong
 *        password shows the form again with the reason
 *   POST api.meltavex.com/restserver.do   method, access_token, v, format=JSON, call_id, sig:
 *        users.getInfo  uids (default: the token's user) -> [{uid, name, mainurl, headurl, tinyurl}]
 *        feed.publishFeed  name, description, url (all required), image, caption, action_name,
 *                          action_link, message -> {"post_id"}
 * The mobile SDK's calls there too: users.getLoggedInUser (verify; the user and the pages' ticket),
 * news.getClientCount (new official feeds since official_feed_time for anyone; others' feeds since
 * feed_time and pending invitations for the user), uapp.acceptInvitation (invitation_id, score:
 * whether it beats the inviter's), friends.getFriends, share.share (url required), log.action,
 * app.getInfo, pages.becomeFan, photos.upload (upload: Base64 of the photo); and the payment
 * service's 3g.payment.create (an order for the token's user -> {"request_token"}; 10004 for an
 * unknown or expired token).
 * Errors are {"error_code", "error_msg"}.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RenrenHandler implements HttpHandler {
	/** uid, login, password, name. */
	private static final String[][] USERS = { { "200001", "li@example.com", "lilei", "Li Lei" },
			{ "200002", "han@example.com", "meimei", "Han Meimei" }, { "200003", "wang@example.com", "wang", "Wang Fang" } };

	/** When the application's official feeds went out. */
	private static final long[] OFFICIAL_FEEDS = { System.currentTimeMillis() - 86400000L, System.currentTimeMillis() - 3600000L };
	/** Pending game invitations per user: invitation id, the inviter's score. */
	private static final Map<String, long[][]> INVITATIONS = Map.of("200001", new long[][] { { 7001, 1200 }, { 7002, 300 } });

	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	private final List<String> feeds = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		try {
			String scope = params.getOrDefault("scope", "read_user_info publish_feed publish_share");
			if (path.equals("/oauth/token")) {
				// client_id only has to be present here; any value is accepted, where a real OAuth
				// server rejects an unknown client.
				String[] signingIn = account(params);
				if (signingIn != null) {
					// Tokens are kept for the whole process and never expire here, though
					// expires_in reports 30 days (2592000 s); a real token stops working after
					// that.
					OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("access_token", token(signingIn)).put("expires_in", 2592000)
							.put("session_secret", UUID.randomUUID().toString().replace("-", "")).put("user", new JSONObject().put("id", Long.parseLong(signingIn[0])))
							.put("scope", scope).toString());
					return;
				}
				OutsideServer.reply(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Wrong login or password\"}");
				return;
			}
			if (path.equals("/oauth/authorize")) {
				// The log-in page posts its form to itself; its answer goes to the app's redirect address.
				String redirect = params.get("redirect_uri");
				String[] signingIn = account(params);
				if (params.containsKey("cancel")) {
					redirect += "#error=login_denied";
				} else if (signingIn == null) {
					String reason = "POST".equals(exchange.getRequestMethod()) ? "<p>Wrong login or password</p>" : "<p>Log in to use your account with this app.</p>";
					OutsideServer.reply(exchange, 200, "text/html", reason + "<form method=\"post\"><input name=\"username\"><input type=\"password\" name=\"password\">"
							+ "<button>Log in</button><button name=\"cancel\" value=\"1\">Cancel</button></form>");
					return;
				} else {
					redirect += "#access_token=" + URLEncoder.encode(token(signingIn), "UTF-8") + "&expires_in=2592000&scope=" + URLEncoder.encode(scope, "UTF-8");
				}
				exchange.getResponseHeaders().set("Location", redirect);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			// sig only has to be present; its value is never checked, unlike the real REST server,
			// which rejects a call whose signature does not match.
			for (String required : new String[] { "method", "v", "call_id", "sig" })
				if (params.get(required) == null)
					throw new IllegalArgumentException(required + " is missing");
			String[] me = tokens.get(String.valueOf(params.get("access_token")));
			String method = params.get("method");
			JSONObject answer = new JSONObject();
			if (method.startsWith("3g.payment.")) {
				// The payment service: an order for a known token gets the payment page's token.
				if (me == null) {
					error(exchange, 10004, "access token expired");
				} else if (!method.equals("3g.payment.create") || params.get("out_order_id") == null || params.get("total_fee") == null) {
					error(exchange, 10010, "unknown payment call or missing order");
				} else {
					OutsideServer.reply(exchange, 200, "application/json",
							answer.put("request_token", Integer.toHexString((params.get("out_order_id") + me[0]).hashCode())).toString());
				}
			} else if (method.equals("news.getClientCount")) {
				// Official feeds are for everyone; activities (others' feeds) and invitations for the user.
				answer.put("app_official_feed_count", newer(OFFICIAL_FEEDS, params.get("official_feed_time")))
						.put("update_time", System.currentTimeMillis());
				if (me != null) {
					long since = Long.parseLong(params.getOrDefault("feed_time", "0"));
					int activities = 0;
					for (String feed : feeds)
						if (!new JSONObject(feed).getString("uid").equals(me[0]) && new JSONObject(feed).getLong("time") > since)
							activities++;
					answer.put("app_activity_count", activities).put("app_invite_count", INVITATIONS.getOrDefault(me[0], new long[0][]).length);
				}
				OutsideServer.reply(exchange, 200, "application/json", answer.toString());
			} else if (me == null) {
				error(exchange, 2002, "session key is invalid");
			} else if (method.equals("users.getLoggedInUser")) {
				answer.put("uid", Long.parseLong(me[0])).put("name", me[3]).put("headurl", "https://hdn.meltavex.com/photos/" + me[0] + "/head.jpg")
						.put("ticket", Integer.toHexString(params.get("access_token").hashCode()));
				OutsideServer.reply(exchange, 200, "application/json", answer.toString());
			} else if (method.equals("uapp.acceptInvitation")) {
				// The invitation's id names the inviter's score to beat.
				for (long[] invitation : INVITATIONS.getOrDefault(me[0], new long[0][]))
					if (String.valueOf(invitation[0]).equals(params.get("invitation_id"))) {
						answer.put("winner", Float.parseFloat(params.getOrDefault("score", "0")) > invitation[1]);
						OutsideServer.reply(exchange, 200, "application/json", answer.toString());
						return;
					}
				error(exchange, 10001, "no such invitation for this user");
			} else if (method.equals("friends.getFriends")) {
				JSONArray friends = new JSONArray();
				for (String[] user : USERS)
					if (!user[0].equals(me[0]))
						friends.put(new JSONObject().put("uid", Long.parseLong(user[0])).put("name", user[3]));
				OutsideServer.reply(exchange, 200, "application/json", answer.put("friends", friends).toString());
			} else if (method.equals("share.share")) {
				if (params.get("url") == null) {
					error(exchange, 303, "url is required");
					return;
				}
				feeds.add(new JSONObject(params).put("uid", me[0]).put("time", System.currentTimeMillis()).toString());
				OutsideServer.reply(exchange, 200, "application/json", answer.put("share_id", 9000 + feeds.size()).toString());
			} else if (method.equals("photos.upload")) {
				if (params.getOrDefault("upload", "").isEmpty()) {
					error(exchange, 20001, "upload is required");
					return;
				}
				feeds.add(new JSONObject().put("uid", me[0]).put("caption", params.get("caption")).put("time", System.currentTimeMillis()).toString());
				OutsideServer.reply(exchange, 200, "application/json", answer.put("pid", 5100 + feeds.size()).toString());
			} else if (method.equals("log.action") || method.equals("pages.becomeFan")) {
				OutsideServer.reply(exchange, 200, "application/json", answer.put("result", 1).toString());
			} else if (method.equals("app.getInfo")) {
				OutsideServer.reply(exchange, 200, "application/json", answer.put("page_id", 600001).toString());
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
				feeds.add(new JSONObject(params).put("uid", me[0]).put("time", System.currentTimeMillis()).toString());
				OutsideServer.reply(exchange, 200, "application/json", new JSONObject().put("post_id", 8000 + feeds.size()).toString());
			} else {
				error(exchange, 3, "unknown method " + params.get("method"));
			}
		} catch (Exception e) {
			error(exchange, 100, String.valueOf(e.getMessage()));
		}
	}

	/** The account that the login and password name, for a calling app. */
	private static String[] account(Map<String, String> params) {
		for (String[] user : USERS)
			if (user[1].equals(params.get("username")) && user[2].equals(params.get("password")) && params.get("client_id") != null)
				return user;
		return null;
	}

	private String token(String[] user) {
		String token = "195789|" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	private static int newer(long[] times, String since) {
		int count = 0;
		for (long time : times)
			if (time > Long.parseLong(since == null ? "0" : since))
				count++;
		return count;
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		OutsideServer.reply(exchange, 200, "application/json", "{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(message) + "}");
	}

	/** The feeds published so far, as JSON text. */
	public List<String> getFeeds() {
		return feeds;
	}
}
