/*
 * Stand-in for the Weibo SDK's single sign-on: it starts the Weibo app's sign-in screen for a
 * result (the SSO_AUTHORIZE action) and reads the token from that result, which the activity
 * that started it hands to authorizeCallBack.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SsoHandler {
	private static final int REQUEST_CODE = 32973;
	private final Activity activity;
	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		// There is no web-dialog fallback here, unlike the real handler when the Weibo app is
		// missing.
		activity.startActivityForResult(new Intent("com.weibo.sdk.android.SSO_AUTHORIZE").putExtra("client_id", weibo.appKey)
				.putExtra("redirect_uri", weibo.redirectUrl), REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null)
			return;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			Bundle values = new Bundle();
			values.putString("access_token", data.getStringExtra("access_token"));
			values.putString("expires_in", data.getStringExtra("expires_in"));
			values.putString("uid", data.getStringExtra("uid"));
			listener.onComplete(values);
		} else if (data != null && data.getStringExtra("error") != null) {
			listener.onError(new WeiboDialogError(data.getStringExtra("error")));
		} else {
			listener.onCancel();
		}
	}
}
