/*
 * Stand-in for the social networks' apps' sign-in screens (sign-in services), started for a
 * result with the app's client_id: Facebook's AUTHORIZE and Weibo's SSO_AUTHORIZE actions. A sign-in
 * returns every field of the network's token answer as a string extra (access_token, expires_in,
 * ...); a cancel returns RESULT_CANCELED; a refused login shows why and stays open.
 */
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class SignInActivity extends Activity {
	public static final String FACEBOOK = "com.facebook.android.AUTHORIZE";
	public static final String WEIBO = "com.weibo.sdk.android.SSO_AUTHORIZE";
	public SignInForm form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getAction();
		String tokenUrl = FACEBOOK.equals(action) ? "https://graph.facebook.com/oauth/access_token" : "https://api.weibo.com/oauth2/access_token";
		form = new SignInForm(this, tokenUrl, getIntent().getStringExtra("client_id"), new SignInForm.Listener() {
			public void onSignedIn(JSONObject answer) {
				Intent result = new Intent();
				for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
					String key = keys.next();
					result.putExtra(key, answer.optString(key));
				}
				setResult(RESULT_OK, result);
				finish();
			}

			public void onRefused(String reason) {
			}

			public void onCancel() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setContentView(form);
	}
}
