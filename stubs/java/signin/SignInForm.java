/*
 * Stand-in for the social networks' sign-in pages (sign-in services): a login, a password, and
 * "Log In" and "Cancel" buttons. Logging in asks the network's token endpoint (the form's URL)
 * for a token for the calling app; the listener hears the answer's fields, the refusal's reason,
 * or the cancel, on the main thread.
 */
package signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

public class SignInForm extends LinearLayout {
	public interface Listener {
		void onSignedIn(JSONObject answer);

		void onRefused(String reason);

		void onCancel();
	}

	public final EditText login;
	public final EditText password;
	public final Button logIn;
	public final Button cancel;
	private final TextView status;

	public SignInForm(Context context, final String tokenUrl, final String clientId, final Listener listener) {
		super(context);
		setOrientation(VERTICAL);
		status = new TextView(context);
		status.setText("Log in to use your account with this app.");
		login = new EditText(context);
		password = new EditText(context);
		logIn = new Button(context);
		logIn.setText("Log In");
		cancel = new Button(context);
		cancel.setText("Cancel");
		for (android.view.View view : new android.view.View[] { status, login, password, logIn, cancel })
			addView(view);
		final Handler main = new Handler(Looper.getMainLooper());
		logIn.setOnClickListener(v -> {
			final String body = "grant_type=password&client_id=" + encode(clientId) + "&username=" + encode(login.getText().toString())
					+ "&password=" + encode(password.getText().toString());
			new Thread(() -> {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(tokenUrl).openConnection();
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(body.getBytes("UTF-8"));
					}
					InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
					JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
					Object error = answer.opt("error");
					main.post(() -> {
						if (error == null) {
							listener.onSignedIn(answer);
						} else {
							String reason = error instanceof JSONObject ? ((JSONObject) error).optString("message") : answer.optString("error_description", error.toString());
							status.setText(reason);
							listener.onRefused(reason);
						}
					});
				} catch (Exception e) {
					main.post(() -> listener.onRefused(e.toString()));
				}
			}).start();
		});
		cancel.setOnClickListener(v -> listener.onCancel());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
