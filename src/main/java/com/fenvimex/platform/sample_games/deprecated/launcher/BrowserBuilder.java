/*
 * Shows a URL in a full-window WebView dialog for an Activity, with an optional back/forward/close
 * bar and an optional JavaScript bridge. Every OpenUrl overload funnels into the ten-argument one.
 * That method takes a one-at-a-time lock on the singleton builder, packs its arguments into a
 * BrowserConfig and posts a BrowserBuilderTask to the UI thread. The task dismisses any other
 * current dialog, reuses or creates a BrowserDialog, shows it and releases the lock. The singleton
 * tracks the one current dialog, and a dialog's content stays hidden until its WebViewClient
 * reports a page finished.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvimex.platform.JLogger;

public final class BrowserBuilder {

    /**
     * Callbacks for the caller: onShowBrowser after each show, onPageFinished after each finished
     * load, and onDismissBrowser when the dialog is dismissed; hiding does not call it.
     */
    public interface BrowserListener {

        void onShowBrowser(WebView webView);

        void onPageFinished(WebView webView);

        void onDismissBrowser();

    }

    /**
     * Sentinel for a button text resource id meaning the button gets no text; addButton compares
     * against it.
     */
    public static final int NO_TEXT_BUTTON = -1;

    /**
     * App cache limit in bytes, 5 * 1024 * 1024 = 5,242,880.
     */
    private static final int APP_CACHE_MAX_SIZE = 5 * 1024 * 1024;

    /**
     * Joined with the package name and the suffix to form the WebView app cache directory.
     */
    private static final String APP_CACHE_PATH_PREFIX = "/data/data/";

    private static final String APP_CACHE_PATH_SUFFIX = "/cache";

    /**
     * Margin in density-independent pixels taken off both content dimensions;
     * createContentLayoutParams converts it to pixels.
     */
    private static final float DIMENSIONS_DIFF     = 20;

    /**
     * View ids; the three button ids are what onClick switches on, so they must stay distinct.
     */
    private static final int ID_WEB_VIEW        = 1;

    private static final int ID_BUTTON_BAR      = 2;

    private static final int ID_BACK_BUTTON     = 3;

    private static final int ID_FORWARD_BUTTON  = 4;

    private static final int ID_CLOSE_BUTTON    = 5;

    /**
     * Global name under which the javascript interface object is exposed to page scripts.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "FenvimexJS";

    /**
     * Lazily created singleton shared by all OpenUrl calls and all dialogs.
     */
    private static BrowserBuilder instance = null;

    /**
     * Set when a dialog is created or shown, and cleared when it is dismissed through this builder
     * or through its own onDismiss.
     */
    private BrowserDialog currentBrowserDialog;

    /**
     * True from a successful acquireOpenUrlLock until the posted task, or a failing OpenUrl,
     * releases it; while it is true, further OpenUrl calls return without doing anything.
     */
    private boolean runningOpenUrl  = false;

    /**
     * A negative width or height means the content is sized from the display instead.
     */
    private int browserMaxWidth     = -1;

    private int browserMaxHeight    = -1;

    private BrowserBuilder() {
    }

    public static BrowserBuilder getInstance() {
        if (instance == null) {
            instance = new BrowserBuilder();
        }
        return instance;
    }

    private void setCurrentBrowserDialog(BrowserDialog browserDialog) {
        synchronized (this) {
            currentBrowserDialog = browserDialog;
        }
    }

    /**
     * Dismissing triggers the dialog's onDismiss, which calls removeIfCurrentBrowserDialog; the
     * field is also nulled here, so it is clear even if that callback runs later.
     */
    public void dismissCurrentBrowserDialog() {
        synchronized (this) {
            if (currentBrowserDialog != null) {
                currentBrowserDialog.dismiss();
                currentBrowserDialog = null;
            }
        }
    }

    /**
     * Clears the field only when it still points at the given dialog, so a dialog dismissed after
     * a newer one was registered does not erase the newer reference.
     */
    private void removeIfCurrentBrowserDialog(BrowserDialog browserDialog) {
        synchronized (this) {
            if (currentBrowserDialog != null) {
                if (currentBrowserDialog == browserDialog) {
                    currentBrowserDialog = null;
                }
            }
        }
    }

    /**
     * Takes effect for dialogs whose content is created afterwards; pass a negative value to fall
     * back to the display size.
     */
    public void setBrowserMaxSize(int browserMaxWidth, int browserMaxHeight) {
        this.browserMaxWidth = browserMaxWidth;
        this.browserMaxHeight = browserMaxHeight;
    }

    /**
     * Test-and-set under the builder's monitor: the first caller gets true and flips the flag, and
     * later callers get false until releaseOpenUrlLock.
     */
    private synchronized boolean acquireOpenUrlLock() {
        boolean result = true;
        if (runningOpenUrl) {
            result = false;
        } else {
            runningOpenUrl = true;
        }
        return result;
    }

    private synchronized void releaseOpenUrlLock() {
        runningOpenUrl = false;
    }

    /**
     * Button-bar variant: opaque background, bar on, no JavaScript interface.
     */
    public static void OpenUrl(Activity activity,
                               String url,
                               int backButtonTextResId,
                               int forwardButtonTextResId,
                               int closeButtonTextResId,
                               BrowserListener browserListener,
                               BrowserDialog browserDialog) {
        OpenUrl(activity,
                url,
                false,
                backButtonTextResId,
                forwardButtonTextResId,
                closeButtonTextResId,
                true,
                null,
                browserListener,
                browserDialog);
    }

    /**
     * Same as the button-bar variant, with no listener.
     */
    public static void OpenUrl(Activity activity,
                               String url,
                               int backButtonTextResId,
                               int forwardButtonTextResId,
                               int closeButtonTextResId,
                               BrowserDialog browserDialog) {
        OpenUrl(activity,
                url,
                backButtonTextResId,
                forwardButtonTextResId,
                closeButtonTextResId,
                null,
                browserDialog);
    }

    /**
     * Bar-less variant for pages that work through the JavaScript interface; the text ids are the
     * no-text sentinel and go unused because the bar is off.
     */
    public static void OpenUrl(Activity activity,
                               String url,
                               boolean transparentBackground,
                               Object javascriptInterface,
                               BrowserListener browserListener,
                               BrowserDialog browserDialog) {

        OpenUrl(activity,
                url,
                transparentBackground,
                BrowserBuilder.NO_TEXT_BUTTON,
                BrowserBuilder.NO_TEXT_BUTTON,
                BrowserBuilder.NO_TEXT_BUTTON,
                false,
                javascriptInterface,
                browserListener,
                browserDialog);
    }

    /**
     * Returns at once, and the dialog is built later on the UI thread. If the lock is already held
     * the call is dropped, not queued, so a second OpenUrl issued before the first task has run is
     * lost.
     */
    public static void OpenUrl(Activity activity,
                               String url,
                               boolean transparentBackground,
                               int backButtonTextResId,
                               int forwardButtonTextResId,
                               int closeButtonTextResId,
                               boolean enableButtonBar,
                               Object javascriptInterface,
                               BrowserListener browserListener,
                               BrowserDialog browserDialog) {

        JLogger.e("FenvimexLauncher", "BrowserBuilder.OpenUrl : " + url);

        BrowserBuilder browserBuilder = BrowserBuilder.getInstance();
        if (browserBuilder.acquireOpenUrlLock() == false) {
            JLogger.e("FenvimexLauncher", "BrowserBuilder.OpenUrl : FAILED to acquireOpenUrlLock");
            return;
        }

        // The lock was already taken, so it must be released on this early exit or every later
        // OpenUrl would be refused.
        if (activity == null || url == null) {
            browserBuilder.releaseOpenUrlLock();
            return;
        }

        try {
            // The lock stays held across this post and is released at the end of
            // BrowserBuilderTask.run.
            activity.runOnUiThread(
                    new BrowserBuilderTask(
                            new BrowserConfig(
                                // activity
                                activity,
                                // url
                                url,
                                // transparentBackground
                                transparentBackground,
                                // backButtonTextResId
                                backButtonTextResId,
                                // forwardButtonTextResId
                                forwardButtonTextResId,
                                // closeButtonTextResId
                                closeButtonTextResId,
                                // enable button bar
                                enableButtonBar,
                                // javascriptInterface
                                javascriptInterface,
                                // browserListener
                                browserListener),
                            // browserDialog
                            browserDialog));
        } catch (Throwable t) {
            // If posting throws, the task never runs to release the lock, so it is released here.
            BrowserBuilder.getInstance().releaseOpenUrlLock();
            JLogger.e("Fenvimex", "BrowserBuilder:OpenUrl " + url + " " + t.getMessage());
        }
    }

    /**
     * Immutable bundle of the OpenUrl arguments, carried from the calling thread to the UI-thread
     * task and kept by the dialog for building its views and handling callbacks.
     */
    static final class BrowserConfig {

        // activity
        final Activity activity;

        // url
        final String url;

        // transparentBackground
        final boolean transparentBackground;

        // backButtonTextResId
        final int backButtonTextResId;

        // forwardButtonTextResId
        final int forwardButtonTextResId;

        // closeButtonTextResId
        final int closeButtonTextResId;

        // enable button bar
        final boolean enableButtonBar;

        // javascriptInterface
        final Object javascriptInterface;

        // browserListener
        final BrowserListener browserListener;

        public BrowserConfig(final Activity activity,
                             final String url,
                             final boolean transparentBackground,
                             final int backButtonTextResId,
                             final int forwardButtonTextResId,
                             final int closeButtonTextResId,
                             final boolean enableButtonBar,
                             final Object javascriptInterface,
                             final BrowserListener browserListener) {
            // activity
            this.activity = activity;

            // url
            this.url = url;

            // transparentBackground
            this.transparentBackground = transparentBackground;

            // backButtonTextResId
            this.backButtonTextResId = backButtonTextResId;

            // forwardButtonTextResId
            this.forwardButtonTextResId = forwardButtonTextResId;

            // closeButtonTextResId
            this.closeButtonTextResId = closeButtonTextResId;

            // enable button bar
            this.enableButtonBar = enableButtonBar;

            // javascriptInterface
            this.javascriptInterface = javascriptInterface;

            // browserListener
            this.browserListener = browserListener;
        }

    }

    /**
     * Runs on the UI thread; browserDialog is either a dialog the caller wants reused or null, in
     * which case one is created from the config.
     */
    static final class BrowserBuilderTask implements Runnable {

        final BrowserConfig browserConfig;

        BrowserDialog browserDialog;

        public BrowserBuilderTask(final BrowserConfig browserConfig, final BrowserDialog browserDialog) {
            this.browserConfig = browserConfig;
            this.browserDialog = browserDialog;
        }

        @Override
        public void run() {
            // The lock release below runs even when this block is skipped.
            if (this.browserConfig != null && this.browserConfig.url != null) {
                // A different current dialog is dismissed before this one shows, so at most one
                // browser dialog from this builder is visible; a reused current dialog is left
                // open and shown again.
                if (BrowserBuilder.getInstance().currentBrowserDialog != this.browserDialog) {
                    BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
                }
                if (this.browserDialog == null) {
                    this.browserDialog = new BrowserDialog(this.browserConfig);
                }

                // Passing false means a dialog that already loaded this same URL keeps its page
                // instead of reloading, which is what makes a preloaded dialog appear at once.
                this.browserDialog.show(this.browserConfig.url, false);
            }

            BrowserBuilder.getInstance().releaseOpenUrlLock();
        }

    }

    /**
     * One browser window: a vertical LinearLayout holding the WebView and the optional button bar.
     * The WebView is made in the constructor, but the layout is built in onCreate, which Dialog
     * runs on the first show.
     */
    static final class BrowserDialog extends Dialog implements
            View.OnClickListener,
            DialogInterface.OnDismissListener {

        BrowserConfig browserConfig = null;

        /**
         * URL last loaded by show; it is compared case-insensitively to skip reloads.
         */
        String szUrl = null;

        LinearLayout    content     = null;

        LinearLayout    buttonBar   = null;

        WebView         webView     = null;

        /**
         * True only when the config asks for transparency and has the button bar off.
         */
        boolean         transparentBackground;

        /**
         * Shared instance for getInstance; the constructor does not set it.
         */
        private static BrowserDialog s_cInstance = null;

        public BrowserDialog(BrowserConfig browserConfig) {
            super(browserConfig.activity);

            this.browserConfig = browserConfig;
            this.transparentBackground = this.browserConfig.transparentBackground && (!this.browserConfig.enableButtonBar);

            this.webView = new WebView(this.browserConfig.activity);
        }

        /**
         * Creates the shared dialog on the first call, and on later calls only swaps in the new
         * config. setBrowserConfig changes only the config and transparency fields, so views
         * already built in onCreate keep their earlier settings.
         */
        public static BrowserDialog getInstance(BrowserConfig browserConfig)
        {
            if(s_cInstance == null){
                s_cInstance = new BrowserDialog(browserConfig);
            }

            s_cInstance.setBrowserConfig(browserConfig);
            return s_cInstance;
        }

        /**
         * requestWindowFeature must come before any content is added, so the title is removed
         * first. The content starts invisible and is revealed by
         * CustomWebViewClient.onPageFinished, and the dialog registers itself as current.
         */
        @Override
        protected void onCreate(final Bundle savedInstanceState) {

            JLogger.e("FenvimexLauncher", "BrowserBuilder.onCreate");

            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setTitle("");
            if (this.transparentBackground) {
                super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            super.setCancelable(true);

            // content
            this.content = new LinearLayout(super.getContext());
            this.content.setOrientation(LinearLayout.VERTICAL);
            // WebView
            this.setUpWebView();
            // buttonBar
            this.setUpButtonBar();
            // dismiss
            super.setOnDismissListener(this);
            // finish
            super.addContentView(this.content, this.createContentLayoutParams());

            this.content.setVisibility(View.INVISIBLE);

            BrowserBuilder.getInstance().setCurrentBrowserDialog(this);
        }

        public void setBrowserConfig(final BrowserConfig browserConfig) {
            this.browserConfig = browserConfig;
            this.transparentBackground = this.browserConfig.transparentBackground && (!this.browserConfig.enableButtonBar);
        }

        private void setUpWebView() {
            JLogger.e("FenvimexLauncher", "BrowserBuilder.setUpWebView");

            this.webView.setId(ID_WEB_VIEW);

            this.webView.clearFormData();
            this.webView.clearHistory();
            // transparentBackground
            this.webView.setBackgroundColor(this.transparentBackground ? Color.TRANSPARENT : Color.WHITE);
            // scroll bar
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            // setting
            WebSettings webViewSettings = this.webView.getSettings();
            // Zoom and its controls are on only when the bar is, so a bar-less page renders at a
            // fixed scale.
            webViewSettings.setSupportZoom(this.browserConfig.enableButtonBar);
            webViewSettings.setBuiltInZoomControls(this.browserConfig.enableButtonBar);
            webViewSettings.setJavaScriptEnabled(true);
            // Overview mode together with a wide viewport scales the page's layout width to fit
            // the dialog.
            webViewSettings.setLoadWithOverviewMode(true);
            webViewSettings.setUseWideViewPort(true);
            webViewSettings.setDomStorageEnabled(true);
            webViewSettings.setAppCacheMaxSize(APP_CACHE_MAX_SIZE);
            // Gives a path of the form /data/data/<package>/cache for the app cache.
            webViewSettings.setAppCachePath(APP_CACHE_PATH_PREFIX
                    + this.browserConfig.activity.getPackageName()
                    + APP_CACHE_PATH_SUFFIX);
            webViewSettings.setAllowFileAccess(true);
            webViewSettings.setAppCacheEnabled(true);
            webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // chrome client
            this.webView.setWebChromeClient(new CustomWebChromeClient());
            // view client
            this.webView.setWebViewClient(new CustomWebViewClient(this));
            // JS
            if (this.browserConfig.javascriptInterface != null) {
                // Methods the object exposes become reachable from page scripts through the global
                // named by JAVASCRIPT_INTERFACE_NAME.
                this.webView.addJavascriptInterface(this.browserConfig.javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
            }
            // finish
            LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // Weight 1 lets the WebView take whatever height the button bar leaves inside the
            // fixed-size content.
            webViewLayoutParams.weight = 1;
            this.content.addView(this.webView, webViewLayoutParams);
        }

        private void setUpButtonBar() {
            // Without the bar, the WebView is the only child of the content.
            if (!this.browserConfig.enableButtonBar) {
                return;
            }

            this.buttonBar = new LinearLayout(super.getContext());
            this.buttonBar.setId(ID_BUTTON_BAR);
            this.buttonBar.setOrientation(LinearLayout.HORIZONTAL);

            // The order of these calls sets the left-to-right order: back, forward, close.
            this.addButton(ID_BACK_BUTTON, this.browserConfig.backButtonTextResId, this.buttonBar);
            this.addButton(ID_FORWARD_BUTTON, this.browserConfig.forwardButtonTextResId, this.buttonBar);
            this.addButton(ID_CLOSE_BUTTON, this.browserConfig.closeButtonTextResId, this.buttonBar);
            LinearLayout.LayoutParams buttonBarLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.content.addView(this.buttonBar, buttonBarLayoutParams);
        }

        private void addButton(int id, int textResId, LinearLayout buttonBar) {
            final Button button = new Button(this.browserConfig.activity);
            button.setId(id);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every button has weight 1, so the three share the bar width equally.
            buttonLayoutParams.weight = 1;
            // With NO_TEXT_BUTTON the button stays blank but still takes its share of the width
            // and responds to clicks.
            if (textResId != BrowserBuilder.NO_TEXT_BUTTON) {
                button.setText(textResId);
            }
            buttonBar.addView(button, buttonLayoutParams);
            button.setOnClickListener(this);
        }

        /**
         * The content size is the configured maximum when both values are non-negative, otherwise
         * the display size, minus a margin of DIMENSIONS_DIFF dp rounded to pixels. For example,
         * on a 1080 x 1920 display with density 2.0 the margin is 20 * 2.0 + 0.5 = 40.5, truncated
         * to 40, giving 1040 x 1880.
         */
        private LinearLayout.LayoutParams createContentLayoutParams() {
            int frameWidth = BrowserBuilder.getInstance().browserMaxWidth;
            int frameHeight = BrowserBuilder.getInstance().browserMaxHeight;
            if (frameWidth < 0 || frameHeight < 0) {
                final Display display = super.getWindow().getWindowManager().getDefaultDisplay();
                frameWidth = display.getWidth();
                frameHeight = display.getHeight();
            }
            final float dimensionsDiff = DIMENSIONS_DIFF * super.getContext().getResources().getDisplayMetrics().density + 0.5f;
            frameWidth -= (int) dimensionsDiff;
            frameHeight -= (int) dimensionsDiff;
            return new LinearLayout.LayoutParams(
                    frameWidth,
                    frameHeight);
        }

        /**
         * Loads the URL by showing with a forced reload and then hiding at once. hide keeps the
         * dialog and page alive and does not trigger onDismiss, so a later show of the same URL
         * reuses the loaded page.
         */
        public void preloadUrl(String url) {
            this.show(url, true);
            this.hide();
        }

        /**
         * bReload forces loadUrl even for the same URL; otherwise a URL equal, ignoring case, to
         * the last loaded one is not reloaded. The listener's onShowBrowser fires on every call,
         * whether or not a load was issued.
         */
        public void show(String url, boolean bReload) {
            JLogger.e("FenvimexLauncher", "BrowserBuilder.show : " + url);

            // The first super.show() runs onCreate, so the views exist before the loadUrl below.
            super.show();
            BrowserBuilder.getInstance().setCurrentBrowserDialog(this);
            boolean bNeedReload = true;

            if(this.szUrl != null
                && this.szUrl.equalsIgnoreCase(url)
            ){
                bNeedReload = false;
            }

            if(bNeedReload || bReload) {
                this.webView.loadUrl(url);
                // Records the requested URL, not whatever the page later navigates to.
                this.szUrl = url;
            }

            if (this.browserConfig.browserListener != null) {
                this.browserConfig.browserListener.onShowBrowser(this.webView);
            }
        }

        /**
         * Back first walks the WebView's history; only when there is no history left does the key
         * reach the dialog's own handling, which closes this cancelable dialog.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && this.webView != null
                    && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case ID_BACK_BUTTON :
                    if (this.webView.canGoBack()) {
                        this.webView.goBack();
                    }
                    break;
                case ID_FORWARD_BUTTON :
                    if (this.webView.canGoForward()) {
                        this.webView.goForward();
                    }
                    break;
                // hide() rather than dismiss(), so the dialog, WebView and page remain for the
                // next show and onDismiss is not run.
                case ID_CLOSE_BUTTON :
                    hide();
                    break;
            }
        }

        /**
         * Runs for every dismiss, including a back-key cancel and dismissCurrentBrowserDialog. The
         * listener is notified first, then the builder forgets this dialog if it is still current.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (this.browserConfig.browserListener != null) {
                this.browserConfig.browserListener.onDismissBrowser();
            }
            BrowserBuilder.getInstance().removeIfCurrentBrowserDialog(this);
        }

    }

    /**
     * Keeps navigation on the page's own host inside the WebView, sends other links to an outside
     * app, shows load errors as toasts and reveals the dialog content once a page finishes.
     */
    static final class CustomWebViewClient extends WebViewClient {

        final BrowserDialog browserDialog;

        public CustomWebViewClient(BrowserDialog browserDialog) {
            this.browserDialog = browserDialog;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Only the opened page's own site loads here, with the bridge; other sites open
            // outside.
            String host = Uri.parse(this.browserDialog.browserConfig.url).getHost();
            // The host comes from the config URL, not from the page currently shown; if that URL
            // has no host, every link goes to an outside app.
            if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                this.browserDialog.browserConfig.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true in both branches stops the WebView's own loading, so same-host pages
            // load only through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The WebView's error description is shown to the user as a short toast.
            Toast.makeText(this.browserDialog.browserConfig.activity, description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Makes the content visible after onCreate hid it, so the user never sees the blank
            // WebView; this runs on every finished page, including later navigations.
            this.browserDialog.content.setVisibility(View.VISIBLE);

            if (this.browserDialog.browserConfig.browserListener != null) {
                this.browserDialog.browserConfig.browserListener.onPageFinished(this.browserDialog.webView);
            }
        }

    }

    static final class CustomWebChromeClient extends WebChromeClient {
    }

}
