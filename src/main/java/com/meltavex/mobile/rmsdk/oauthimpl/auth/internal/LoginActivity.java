package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's log-in page: the network's OAuth authorize page in a WebView, for the client id and
 * scopes that LoginLogic hands over. When the page goes to the SDK's redirect address, the result
 * carries what SSO reads (access_token, scopes, expired_in); the page's error, its cancel or Back
 * gives RESULT_CANCELED.
 */
public class LoginActivity extends Activity {
    static final String AUTHORIZE_URL = "https://graph.meltavex.com/oauth/authorize";
    /**
     * Only loads whose address starts with exactly this text, scheme included, are taken as the
     * answer.
     */
    static final String REDIRECT_URL = "http://graph.meltavex.com/oauth/login_success.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other address, including the authorize page's own steps, loads in the
                // WebView as usual.
                if (!url.startsWith(REDIRECT_URL)) {
                    return false;
                }
                // The page's answer is in the redirect's fragment.
                Uri answer = Uri.parse(url.replace('#', '?'));
                String token = answer.getQueryParameter("access_token");
                // An answer without a token, as on the page's error or cancel, counts as canceled.
                if (token == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    // A missing expires_in is passed on as 0.
                    String expiresIn = answer.getQueryParameter("expires_in");
                    setResult(RESULT_OK, new Intent().putExtra(SSO.INTENT_REQUEST_KEY_ACCESS_TOKEN, token)
                            .putExtra(SSO.INTENT_REQUEST_KEY_SCOPES, answer.getQueryParameter("scope"))
                            .putExtra(SSO.INTENT_REQUEST_KEY_EXPIRED_IN, expiresIn == null ? 0 : Long.parseLong(expiresIn)));
                }
                // The activity closes on the redirect either way, so the redirect address never
                // loads.
                finish();
                return true;
            }
        });
        setContentView(webView);
        // response_type token makes the page put its answer in the redirect's fragment, which is
        // read above.
        webView.loadUrl(Uri.parse(AUTHORIZE_URL).buildUpon().appendQueryParameter("client_id", getIntent().getStringExtra("client_id"))
                .appendQueryParameter("response_type", "token").appendQueryParameter("display", "touch")
                .appendQueryParameter("scope", getIntent().getStringExtra(SSO.INTENT_REQUEST_KEY_SCOPES))
                .appendQueryParameter("redirect_uri", REDIRECT_URL).build().toString());
    }
}
