/*
 * Stand-in for the Renren Connect API's client (a sign-in service's SDK). It keeps the session
 * (access token, session secret, user id, expiry) in the app's preferences; authorize shows the
 * network's sign-in page in a dialog; API calls go to the REST host, signed with the session
 * secret, and answer blocking or through a listener on their own thread.
 */
package com.meltavex.api.connect.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenAuthError;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.exception.RenrenException;
import com.meltavex.api.connect.android.feed.FeedPublishRequestParam;
import com.meltavex.api.connect.android.users.UserInfo;
import com.meltavex.api.connect.android.users.UsersGetInfoRequestParam;
import com.meltavex.api.connect.android.users.UsersGetInfoResponseBean;
import com.meltavex.api.connect.android.view.RenrenAuthListener;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import signin.SignInForm;

public class Renren {
	private static final String TOKEN_URL = "https://graph.meltavex.com/oauth/token";
	private static final String REST_URL = "https://api.meltavex.com/restserver.do";
	private final String apiKey;
	private final SharedPreferences session;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.session = context.getSharedPreferences("renren-connect-" + appId, Context.MODE_PRIVATE);
	}

	/** Shows the sign-in page; a sign-in keeps the session and completes, a refusal is an auth error. */
	public void authorize(Activity activity, final RenrenAuthListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(new SignInForm(activity, TOKEN_URL, apiKey, new SignInForm.Listener() {
			public void onSignedIn(JSONObject answer) {
				dialog.dismiss();
				session.edit().putString("access_token", answer.optString("access_token")).putString("secret", answer.optString("session_secret"))
						.putLong("uid", answer.optJSONObject("user").optLong("id"))
						.putLong("expires", System.currentTimeMillis() + answer.optLong("expires_in") * 1000).commit();
				Bundle values = new Bundle();
				values.putString("access_token", getAccessToken());
				values.putString("expires_in", answer.optString("expires_in"));
				listener.onComplete(values);
			}

			public void onRefused(String reason) {
				dialog.dismiss();
				listener.onRenrenAuthError(new RenrenAuthError(reason));
			}

			public void onCancel() {
				dialog.dismiss();
				listener.onCancelLogin();
			}
		}));
		dialog.show();
	}

	public String getAccessToken() {
		return session.getString("access_token", null);
	}

	public String getSecret() {
		return session.getString("secret", null);
	}

	public long getCurrentUid() {
		return session.getLong("uid", 0);
	}

	public boolean isSessionKeyValid() {
		return getAccessToken() != null && System.currentTimeMillis() < session.getLong("expires", 0);
	}

	public String logout(Context context) {
		session.edit().clear().commit();
		return "true";
	}

	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param) throws RenrenException, Throwable {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("fields", "uid,name,mainurl,headurl,tinyurl");
		if (param.uids != null)
			params.put("uids", String.join(",", param.uids));
		JSONArray users = new JSONArray(call("users.getInfo", params));
		ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
		for (int i = 0; i < users.length(); i++)
			infos.add(new UserInfo(users.getJSONObject(i)));
		return new UsersGetInfoResponseBean(infos);
	}

	public void getUsersInfo(final UsersGetInfoRequestParam param, final AbstractRequestListener<UsersGetInfoResponseBean> listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(getUsersInfo(param));
				} catch (RenrenException e) {
					listener.onRenrenError(e.getError());
				} catch (Throwable e) {
					listener.onFault(e);
				}
			}
		}.start();
	}

	/** Publishes the feed to the user's news feed; gives the new post's id. */
	public long publishFeed(FeedPublishRequestParam feed) throws RenrenException, Throwable {
		return new JSONObject(call("feed.publishFeed", feed.getParams())).getLong("post_id");
	}

	/** A signed REST call; the service's error answer is thrown as a RenrenException. */
	private String call(String method, Map<String, String> params) throws Exception {
		if (!isSessionKeyValid())
			throw new RenrenException(new RenrenError(2002, "session key is invalid"));
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.put("method", method);
		all.put("v", "1.0");
		all.put("format", "JSON");
		all.put("call_id", String.valueOf(System.currentTimeMillis()));
		all.put("access_token", getAccessToken());
		StringBuilder base = new StringBuilder(), body = new StringBuilder();
		for (Map.Entry<String, String> p : all.entrySet()) {
			base.append(p.getKey()).append('=').append(p.getValue());
			body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest((base + getSecret()).getBytes("UTF-8"));
		body.append("sig=").append(String.format("%032x", new BigInteger(1, digest)));
		HttpURLConnection c = (HttpURLConnection) new URL(REST_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		if (answer.startsWith("{") && new JSONObject(answer).has("error_code")) {
			JSONObject error = new JSONObject(answer);
			throw new RenrenException(new RenrenError(error.getInt("error_code"), error.optString("error_msg")));
		}
		return answer;
	}
}
