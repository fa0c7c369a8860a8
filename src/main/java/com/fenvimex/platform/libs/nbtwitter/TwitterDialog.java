package com.fenvimex.platform.libs.nbtwitter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitter's sign-in page in a dialog. When the page goes to the manager's callback URL the
 * listener gets that URL and the dialog closes; a page that fails to load, or a dialog closed by
 * the user, is an error.
 */
public class TwitterDialog extends Dialog {

	public interface TwDialogListener {
		void onComplete(String url);

		void onError(String msg);
	}

	private final TwitterManager mManager;
	private final String mUrl;
	private final TwDialogListener mListener;
	/**
	 * Set by the first close, so the listener hears exactly one outcome even if a redirect, a load
	 * error and a cancel all arrive.
	 */
	private boolean mDone = false;
	WebView mWebView;

	public TwitterDialog(TwitterManager manager, String url, TwDialogListener listener) {
		// The window belongs to the activity from TwitterManager's static getter, not to the
		// manager passed in.
		super(TwitterManager.GetActivity());
		mManager = manager;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This matches by prefix, so the callback URL with any query string ends the flow.
				// Returning true keeps the WebView from loading it.
				if (url.startsWith(mManager.getAppCallback())) {
					close(url, null);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error the WebView reports ends the flow as an error carrying its
				// description.
				close(null, description);
			}
		});
		setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				close(null, "cancelled");
			}
		});
		mWebView.loadUrl(mUrl);
	}

	/** Tells the listener once, then closes. */
	private void close(String url, String error) {
		if (mDone) {
			return;
		}
		mDone = true;
		// The dialog is gone before the listener runs.
		dismiss();
		if (url != null) {
			mListener.onComplete(url);
		} else {
			mListener.onError(error);
		}
	}
}
