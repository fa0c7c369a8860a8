/*
 * Stand-in for the Weibo SDK's share screen: it shows the text to post (extra
 * com.weibo.sdk.android.content) and the picture whose path it is handed (extra
 * com.weibo.sdk.android.pic.uri, null for none); Send posts both with
 * the token (extra com.weibo.sdk.android.accesstoken) to the Weibo API host and reports the
 * outcome to WeiboManager.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.libs.nbweibo.WeiboManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ShareActivity extends Activity {
	public Button send;
	private File picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBContextManager.getInstance().registerPostActivity(this);
		String path = getIntent().getStringExtra("com.weibo.sdk.android.pic.uri");
		picture = path == null ? null : new File(path);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("com.weibo.sdk.android.content"));
		ImageView image = new ImageView(this);
		image.setImageBitmap(picture == null ? null : BitmapFactory.decodeFile(picture.getPath()));
		send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(v -> new Thread(this::post).start());
		page.addView(text);
		page.addView(image);
		page.addView(send);
		setContentView(page);
	}

	private void post() {
		boolean ok = false;
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("access_token", new StringBody(getIntent().getStringExtra("com.weibo.sdk.android.accesstoken")));
			entity.addPart("status", new StringBody(getIntent().getStringExtra("com.weibo.sdk.android.content"), java.nio.charset.StandardCharsets.UTF_8));
			if (picture != null)
				entity.addPart("pic", new FileBody(picture));
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.weibo.com/2/statuses/upload.json").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", entity.getContentType().getValue());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			entity.writeTo(body);
			try (OutputStream out = c.getOutputStream()) {
				body.writeTo(out);
			}
			ok = c.getResponseCode() == 200;
		} catch (Exception e) {
			ok = false;
		}
		final boolean done = ok;
		runOnUiThread(() -> WeiboManager.getInstance().onPostMessageWithImageDone(done));
	}
}
