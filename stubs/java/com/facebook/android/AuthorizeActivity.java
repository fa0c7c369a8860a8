/*
 * Stand-in for Facebook's sign-in screen (the AUTHORIZE action of its app; a sign-in service).
 * The user types the login and password of an account of the Graph stand-in's store and logs in,
 * or cancels. Logging in asks the Graph host for a token for the calling app (client_id) and
 * returns access_token and expires_in; a refused login shows why and stays open.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AuthorizeActivity extends Activity {
	public EditText login;
	public EditText password;
	public TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText("Log in to use your Facebook account with this app.");
		login = new EditText(this);
		password = new EditText(this);
		Button logIn = new Button(this), cancel = new Button(this);
		logIn.setText("Log In");
		cancel.setText("Cancel");
		logIn.setOnClickListener(v -> new Thread(this::logIn).start());
		cancel.setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		for (android.view.View view : new android.view.View[] { status, login, password, logIn, cancel })
			page.addView(view);
		setContentView(page);
	}

	private void logIn() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://graph.facebook.com/oauth/access_token").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("client_id=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("client_id")), "UTF-8") + "&username="
					+ URLEncoder.encode(login.getText().toString(), "UTF-8") + "&password="
					+ URLEncoder.encode(password.getText().toString(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			if (answer.has("error")) {
				runOnUiThread(() -> status.setText(answer.optJSONObject("error").optString("message")));
				return;
			}
			android.content.Intent result = new android.content.Intent().putExtra("access_token", answer.getString("access_token"))
					.putExtra("expires_in", answer.getLong("expires_in"));
			runOnUiThread(() -> {
				setResult(RESULT_OK, result);
				finish();
			});
		} catch (Exception e) {
			runOnUiThread(() -> status.setText(e.toString()));
		}
	}
}
