/*
 * Shows an ad page in a WebView, either as a banner that passes clicks on to a VDOBannerView, or
 * as an interstitial that moves between two layouts. The Context constructor builds the banner.
 * The Activity constructor builds the interstitial: a full-page transparent overlay with a delayed
 * close button, or a navigation layout with a top bar holding a title, a spinner and a delayed
 * Done button. viewState records which layout is shown, and each transition runs only when the
 * other layout is current. Link taps go through shouldOverrideUrlLoading. That method sends
 * dialer, mail, map, SMS and video links to other apps, and for interstitials picks the layout
 * from a query parameter. Slide-and-fade entry and exit animations report to the helper through
 * animationEndListener, and the exit tears the WebView down.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class VDOWebViewClient extends RelativeLayout implements AsyncImageLoader.AsyncImageCallback
{
/**
 * Filled by loadPreferenceData from the fetched bundle, or from VDOCommons defaults.
 * animationOption is the value that both showAppearanceAnimation and exitFromActivity switch on.
 * statusBarHeight is the top offset for the top bar, the full-page WebView and the close button.
 */
private int navBarLocation,skipBtnLoc,animationID,animationOption,statusBarHeight;
/**
 * 7.5% of the screen height, set by createTopBarLayout; updateWebViewArea adds it to or takes it
 * from the WebView height when the layout changes.
 */
private int topBarheight;
/**
 * skipAfter is a delay in seconds: the Done and close buttons are added after skipAfter*1000 ms,
 * so a "skipas" value of "5" gives 5000 ms.
 */
int skipAfter,adType;
/**
 * The three values viewState takes; the banner constructor fixes banner, while an interstitial
 * moves between overlay and navigation.
 */
private final int  viewstateBanner=0,viewstateOverlay=1,viewstateNavigation=2;

private RelativeLayout topBar;

private Button btnClose,doneButton;

private DisplayMetrics metrics;

private RelativeLayout.LayoutParams webViewLayoutParams,topBarLayoutParams,baseLayoutParams,closeButtonLayout,doneButtonLayout;
/**
 * Copy of the fetched data, handed to onEnterAnimationEnd once the entry animation finishes.
 */
Bundle interstitialData; 
/**
 * Set only by the banner constructor; when activity is null, intents are started through ctx with
 * FLAG_ACTIVITY_NEW_TASK.
 */
private Context ctx;

VDOBannerView bannerView;
/**
 * Set only by the interstitial constructor, so in banner mode it stays null and every intent takes
 * the ctx branch.
 */
private Activity activity;
private String BarTitle;
/**
 * Every close path casts this to animationEndListener (constructor, close button, Done button,
 * forced abort), so the helper passed in must implement that interface.
 */
private ActivityHelper helper;

/**
 * Slots at the two ends of the top bar; setupTopBar fills any empty slot with doneButton (left) or
 * the spinner (right).
 */
private View topLeft, topRight;

/**
 * Starts from the vdoTransparentView setting and decides the first layout; isOverlay overwrites it
 * on every URL it checks.
 */
private Boolean isTransparent=false;
private ProgressBar pb;
private WebView webView;

private double bgAlpha;
 
/**
 * Holds one of viewstateBanner, viewstateOverlay or viewstateNavigation.
 */
private int viewState;

String adFormat=null;

/**
 * boButtonAdded becomes true once the close button is attached, after which onImageReceived
 * ignores late images. boBannerClick is set by a touch-up on the banner WebView and makes its next
 * loadUrl count as a click. While boMessagePublished is false, each finished page reports
 * displayedBanner.
 */
boolean boButtonAdded,boBannerClick=false,boMessagePublished=false;
Bundle bannerAdData=null;

/**
 * Handler() binds to the looper of the thread that creates this view. It receives what==1 from
 * onImageReceived, with the bitmap in obj and its size in the data bundle. It skins the close
 * button and prepares closeButtonLayout, which addCloseButton then uses when it runs.
 */
private Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		if(msg.what==1)
		{
			Bundle b=msg.getData();
			int width=b.getInt("width");
			int height=b.getInt("height");
			Bitmap bm=(Bitmap)msg.obj;
			btnClose.setBackgroundDrawable(new BitmapDrawable(bm));
			closeButtonLayout=new RelativeLayout.LayoutParams(width, height);
    		closeButtonLayout.topMargin=statusBarHeight;
    		closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
	}
};

/**
 * onEnterAnimationEnd fires after appear finishes; onExitAnimationEnd(true) fires after disappear
 * or forceAndAbortActiveActivity.
 */
public interface animationEndListener
{
	public abstract void onEnterAnimationEnd(Bundle vdoData);
	public abstract void onExitAnimationEnd(boolean isClosing);
}
/**
 * The banner view receives click messages and displayedBanner calls from the banner WebView.
 */
public void setEventListener(VDOBannerView _bannerView)
{
	bannerView=_bannerView;
}
public void setEventListener(VDOAdController controller)
{
}

/**
 * The order matters: loadPreferenceData must run before createAdExperience, because isTransparent
 * picks the first layout and skipAfter sets the button delays. Only then does entry animation 0
 * start.
 */
public VDOWebViewClient(Activity activity, Bundle fetchedData, ActivityHelper _helper) {
	super(activity);
	this.activity=activity;
	adFormat="interstitial";
	helper=_helper;
	interstitialData=new Bundle(fetchedData);
	baseLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
	loadPreferenceData(fetchedData);
	createAdExperience();
	showAppearanceAnimation(0,(animationEndListener)_helper);
}

/**
 * Builds the banner. activity stays null, and a null adParams falls back to fill-parent in both
 * directions.
 */
public VDOWebViewClient(Context ctx, RelativeLayout.LayoutParams adParams, final Bundle adData, VDOBannerView bannerObject){
	super(ctx);
	viewState=viewstateBanner;
	adFormat="banner";
	this.ctx=ctx;
	if (adParams!=null)
		webViewLayoutParams=adParams;
	else
		webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	
	/* keeps a copy of the passed bundle; the click url is added to it when the banner is clicked */
	bannerAdData=new Bundle(adData);  
	// ctx is typed Context, so this picks the banner overload of createWebView, which diverts
	// clicks; the Activity overload is chosen only from the interstitial paths.
	createWebView(ctx);
	setupWebView();
	super.addView(webView,webViewLayoutParams);
	// A transparent background lets whatever lies behind the banner show through empty parts of
	// the page.
	webView.setBackgroundColor(Color.TRANSPARENT);
	
	super.setId(1233);
}

private void createWebView(Context ctx) {
	// A touch-up marks a click, so the next loadUrl, usually the one shouldOverrideUrlLoading
	// makes for the tapped link, is sent to bannerView as message 4 instead of loading in the
	// banner.
	webView=new WebView(ctx){
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_UP) {
				boBannerClick=true;
			}
			return super.onTouchEvent(event);
		}
		@Override
		public void loadUrl(String url) {
			if (boBannerClick) {
					// If checkIfAdIsPlaying(true) reports an ad playing, the URL is neither
					// forwarded nor loaded, and boBannerClick stays set for the next attempt.
					if (!VDOCommons.checkIfAdIsPlaying(true)) {
						Message m=new Message();
						m.what=4;
						// The click URL overwrites any earlier one in the shared bannerAdData, so
						// each message carries only the latest click.
						bannerAdData.putString("clickurl", url);
						m.setData(bannerAdData);
						bannerView.setExpandState(true);
						bannerView.sendMessage(m);
						boBannerClick=false;
					} 
			} else
				super.loadUrl(url);
		}
	};
	
}
private void createWebView(Activity activity) {
	// The interstitial variant clears the current page before each load, so the old ad does not
	// show while the new one loads.
	webView=new WebView(activity){
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
				return super.onTouchEvent(event);
			}
	@Override
	public void loadUrl(String url) {
		clearView();
		super.loadUrl(url);
		}
    };
}

/**
 * Configures whatever WebView the field holds, so it must run right after createWebView. History
 * and cache are cleared so each ad starts fresh. Initial scale 1 with a wide viewport shows the
 * page zoomed out to the view width.
 */
private void setupWebView()
{
	webView.clearHistory();
 	webView.clearCache(true);
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setBuiltInZoomControls(false);	
	webView.setInitialScale(1);
	webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
   	webView.getSettings().setUseWideViewPort(true);
   	
	webView.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Elmelia.VLog.d(this, "onReceivedError in webview code:"+errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		/* Handles the ad urls which point to video */
		private boolean handleMimeType(final String url, String mimeType)
		{
			boolean bStatus = false;

			if(mimeType != null)
			{
				if(mimeType.startsWith("video/"))
				{
					Elmelia.VLog.d(this,"Launching VIEW for video URL...");
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setDataAndType(Uri.parse(url),mimeType);

					if(activity != null)
						activity.startActivity(videoIntent);
					else {
						// Starting an activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK.
						videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(videoIntent);
					}
					bStatus = true;
				}
			}
			return bStatus;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// equalsIgnoreCase lets "Banner" match the "banner" set by the banner constructor.
			if (adFormat.equalsIgnoreCase("Banner")) {
				if (!boMessagePublished)
					bannerView.displayedBanner();
			}
		}
		// Always returns true, so the WebView never navigates on its own; every load goes through
		// webView.loadUrl below, or does not happen. URLs starting with "replay:" are dropped
		// entirely. The prefix checks run in order, and only unmatched URLs reach the MIME and
		// layout logic.
		@Override
		public boolean shouldOverrideUrlLoading(final WebView webView, final String url)
		{
			if(!url.startsWith("replay:"))
			{
				if(url.startsWith("tel:"))
				{
					Elmelia.VLog.d(this,"Launching dialer for "+url);
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(url)),"Choose Dialer");
					
					if(activity != null)
						activity.startActivity(intent);
					else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
				else if(url.startsWith("mailto:"))
				{
					Elmelia.VLog.d(this,"Launching mailer for "+url);
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)),"Send Message");
					
					if(activity != null)
						activity.startActivity(intent);
					else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
				else if(url.startsWith("geo:0,0?q="))
				{
					Elmelia.VLog.d(this,"Launching app for "+url);
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),"Choose Viewer");
					
					if(activity != null)
						activity.startActivity(intent);
					else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
				else if(url.startsWith("sms"))
				{
					Elmelia.VLog.d(this,"Launching sms app for "+url);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.putExtra("address", url.substring(url.indexOf(":")+1));
					intent.setType("vnd.android-dir/mms-sms");					
					
					if(activity != null)
						activity.startActivity(intent);
					else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
				else
				{
					boolean bApp = false;
					// The type comes from the URL's extension: "clip.mp4" gives "mp4", then
					// "video/mp4", which handleMimeType passes to a video app.
					final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					final String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					Elmelia.VLog.d(this,"URL = "+url+"\tMIMETYPE = "+mimetype);

					bApp = handleMimeType(url,mimetype);

					if(!bApp)
					{
						// Interstitials switch layout before loading. For banners, the loadUrl
						// below reaches the overridden WebView, which diverts it if it follows a
						// click.
						if (!adFormat.equalsIgnoreCase("Banner")) {
							// isOverlay also overwrites isTransparent as it checks the URL.
							if(isOverlay(url))
							{
								if(viewState != viewstateOverlay)
									animateToTransparentLayout();
							} else {
								if(viewState != viewstateNavigation)
									animateToNavigationLayout();
							}
						} 
						webView.loadUrl(url);
					}
				}
			}
			return true;
		}
	});
	
	// Toggles the spinner only when topRight is a ProgressBar; in banner mode topRight is null and
	// progress is ignored. At 100% only the spinner hides, and any other value shows both the bar
	// and the spinner.
	webView.setWebChromeClient(new WebChromeClient(){
		public void onProgressChanged(WebView view, int progress) 
		{
			if (topRight instanceof ProgressBar) {
				if(progress == 100)
				{
					topRight.setVisibility(View.INVISIBLE);
				}
				else
				{
					topBar.setVisibility(View.VISIBLE);
					topRight.setVisibility(View.VISIBLE);
				}
			}
		}
	});
	
}

/**
 * The spinner and Done button must exist before addTopBarViews places them into the empty slots.
 */
private void setupTopBar() {

	createProgressBar();
	createDoneButton();

	topBar=new RelativeLayout(activity);

	if(topRight==null)
		topRight=pb;

	if(topLeft==null)
		topLeft=doneButton;

	GradientDrawable buttonRowBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF5A5A5A,0xFF020202});  
	topBar.setBackgroundDrawable(buttonRowBG);
	addTopBarViews();
}
/**
 * Copies topRight's own layout params, so topRight must already have them; createProgressBar sets
 * 30x30 on pb. -1 is RelativeLayout.TRUE.
 */
private void addTopBarViews() {

	RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(topRight.getLayoutParams());

	plp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
	plp.addRule(RelativeLayout.CENTER_IN_PARENT);
	topBar.addView(topRight,plp);

	TextView txt = new TextView(activity);
	txt.setText(BarTitle);

	RelativeLayout.LayoutParams centrelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);      
	centrelp.addRule(RelativeLayout.CENTER_IN_PARENT);
	topBar.addView(txt,centrelp);
	addDoneButton();
}

/**
 * The layout is built only on the first call. Done is attached after skipAfter seconds, and if
 * destroy has nulled topBar by then, nothing is added.
 */
private void addDoneButton()
{
	if (doneButtonLayout==null) {
		doneButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		doneButtonLayout.setMargins(10, 4, 0, 4);
		doneButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		doneButton.requestFocus();
	}
		
	android.os.Handler handler=new android.os.Handler();
	Runnable r=new Runnable() {
		
		@Override
		public void run() {
			if (topBar!=null)
				topBar.addView(topLeft, doneButtonLayout);

		}
	};
	handler.postDelayed(r, skipAfter*1000);

}

/**
 * Runs after the skip delay. If no image layout has been prepared, it builds a text "X" button
 * sized 9% by 6% of the screen, so 1080x1920 gives 97x115. Otherwise it uses the image-sized
 * closeButtonLayout. It needs metrics, which setWebViewLayout sets.
 */
private void addCloseButton() {
	if (btnClose!=null) {
		if (closeButtonLayout==null) {
			int width=(int)(metrics.widthPixels*0.09);
			int height=(int)(metrics.heightPixels*0.06);
			GradientDrawable gNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xAA000000,
					0xAA000000});
			gNormal.setCornerRadius(5);
			
			GradientDrawable gPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xAA000001,
					0xAA000001});
			gPressed.setCornerRadius(5);
						
			StateListDrawable sld=new StateListDrawable();
			// The empty state set matches any state, and StateListDrawable picks the first match,
			// so the pressed entry must be added first.
			int[] states1={android.R.attr.state_pressed},states2={};
			sld.addState(states1, gPressed);
			sld.addState(states2, gNormal);
			btnClose.setBackgroundDrawable(sld);

			btnClose.setTextColor(Color.RED);
			btnClose.setText("X");
			btnClose.setTextSize(12);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitFromActivity((animationEndListener)helper);
				}
			});
			RelativeLayout.LayoutParams tempButtonLayout=new RelativeLayout.LayoutParams(width,height);
			tempButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tempButtonLayout.topMargin=statusBarHeight;
			super.addView(btnClose,tempButtonLayout);
		}
		else
			super.addView(btnClose,closeButtonLayout);
		btnClose.requestFocus();
		// From here on, onImageReceived ignores incoming images.
		boButtonAdded=true;
		animateCloseButton(true);
	}
}

/**
 * Slides the button 100 px down into place, or back up out of view; fillAfter keeps the end
 * position. With no button, it calls setUpCloseButton, which creates one and schedules it.
 */
private void animateCloseButton(boolean boAppear)
{
   if (btnClose!=null) {
	if (boAppear) {
		btnClose.setVisibility(View.VISIBLE);
		TranslateAnimation move = new TranslateAnimation(0,0,-100,0);
		move.setDuration(700);
		move.setFillAfter(true);
		btnClose.startAnimation(move);
	} else {
		TranslateAnimation move = new TranslateAnimation(0,0,0,-100);
		move.setDuration(700);
		move.setFillAfter(true);
		btnClose.startAnimation(move);
		move.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// The translation moves only the drawing, so hiding the button at the end is what
			// stops it from taking taps.
			@Override
			public void onAnimationEnd(Animation animation) {
				btnClose.setVisibility(View.INVISIBLE);
			}
		});
	}
   } else
	   setUpCloseButton();
}

/**
 * Starts invisible; onProgressChanged shows it while a page loads.
 */
private void createProgressBar() {
	pb = new ProgressBar(activity);
	int width = 30;
	int height = 30;
	RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width,height);
	pb.setLayoutParams(l);
	pb.setIndeterminate(true);
	pb.setClickable(false);
	pb.setVisibility(View.INVISIBLE);
}

private void createDoneButton() {
	doneButton   = new Button(activity);
	doneButton.setText("Done");
	doneButton.setTextSize(12);

	GradientDrawable gNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xAA7A9DEA,0xAA2463DE});
	gNormal.setCornerRadius(10);

	GradientDrawable gPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xAA2463DE,0xAA7A9DEA});
	gPressed.setCornerRadius(10);

	StateListDrawable sld=new StateListDrawable();
	int[] states1={android.R.attr.state_pressed},states2={};
	sld.addState(states1, gPressed);
	sld.addState(states2, gNormal);

	doneButton.setBackgroundDrawable(sld);
	doneButton.setPadding(10, 0, 10, 0);
	doneButton.setTextColor(0xFFFFFFFF);
	doneButton.setClickable( true );
	doneButton.setFocusable(true);
	doneButton.setFocusableInTouchMode(true);

	doneButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitFromActivity((animationEndListener)helper);
		}
	});

}
/**
 * viewState is set before the transform, so its animateTo call finds the state already current and
 * does nothing; the first layout is built directly, without a transition.
 */
private void createAdExperience() {
	if (startWithOverlay()) {
		viewState=viewstateOverlay;
		transformInTransparentOverlay();
	}
	else {
		viewState=viewstateNavigation;
		transformInNavigationView();
	}
}
private boolean startWithOverlay()
{
	return isTransparent;
}
private void transformInNavigationView() {
	createNavigationControls();
	animateToNavigationLayout();
}
/**
 * animateTopBar must run before updateWebViewArea: on an overlay-first start it is the call that
 * creates the bar and sets topBarheight, which the height change then subtracts.
 */
private void removeOverlayLayout()
{
		animateCloseButton(false);
		animateTopBar(true,true);
		updateWebViewArea(false,true);

}
private void removeNavigationLayout()
{
		// Only slides the bar up; it stays attached and is shown again by the next
		// animateTopBar(true, ...).
		animateTopBar(false, true);
		animateCloseButton(true);
		updateWebViewArea(true,true);
}

// creates navigation layout, adds the webview , topbar.
private void createNavigationControls() {
	setWebViewLayout(false);

	createWebView(activity);
	setupWebView();

	animateTopBar(true, true);
	webViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
	super.addView(webView,webViewLayoutParams);
	webView.setBackgroundColor(Color.BLACK);
	super.setId(1232);
}

//sets layout for webview on the basis of full page or without toolbar awareness
private void setWebViewLayout(Boolean isFullPage) {

	statusBarHeight=VDOCommons.findStatusBarHeight(activity);

	metrics= new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	if (isFullPage) {
		webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, metrics.heightPixels-statusBarHeight);
		webViewLayoutParams.topMargin=statusBarHeight;
	}
	else {
		createTopBarLayout();
		webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, metrics.heightPixels-statusBarHeight-topBarheight);				
	}
}
/**
 * Needs metrics and statusBarHeight from setWebViewLayout.
 */
void createTopBarLayout() {

	topBarheight=(int)(metrics.heightPixels*0.075);

	topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,topBarheight);
	topBarLayoutParams.topMargin=statusBarHeight;
}
private void animateToNavigationLayout() {

		if (viewState==viewstateOverlay) {
			removeOverlayLayout();
			viewState = viewstateNavigation;
		}
}
/**
 * The bar is created lazily on the first appear. Hiding needs the bar to exist already. The id is
 * set on every call so BELOW rules can find it.
 */
public void animateTopBar(boolean boAppear,boolean boAnimate)
{
   if (boAppear) {
	if (topBar==null) {
		setupTopBar();
		if (topBarLayoutParams==null)
			createTopBarLayout();
		super.addView(topBar,topBarLayoutParams);
	} 
	if (boAnimate) {
		TranslateAnimation move = new TranslateAnimation(0,0,-100,0);
		move.setDuration(700);
		move.setFillAfter(true);
		topBar.startAnimation(move);
	} 
   }  else {
	   if (boAnimate) {
		   TranslateAnimation move = new TranslateAnimation(0,0,0,-100);
		   move.setDuration(700);
		   move.setFillAfter(true);
		   topBar.startAnimation(move);
		}
   }
	topBar.setId(18);
}

private void transformInTransparentOverlay()
{
	createFullPageControls();
	animateToTransparentLayout();
}
/**
 * Builds no top bar; animateTopBar creates one later, when the layout first changes to navigation.
 */
private void createFullPageControls() {
	setWebViewLayout(true);
	createWebView(activity);
	setupWebView();
	super.addView(webView,webViewLayoutParams);
	webView.setBackgroundColor(Color.BLACK);

	super.setId(1233);
	setUpCloseButton();
}
/**
 * viewState changes before removeNavigationLayout runs.
 */
private void animateToTransparentLayout() {

		if (viewState==viewstateNavigation)
		{
			viewState = viewstateOverlay;
			removeNavigationLayout();
		}
}
/**
 * Adjusts the current height rather than recomputing it, so switches stay balanced: 1870 to
 * navigation gives 1726, and back to full page gives 1870 again.
 */
void updateWebViewArea(boolean isFullPage,boolean withAnimation)
{
	if (isFullPage) {
			webViewLayoutParams.height=webViewLayoutParams.height+topBarheight;
			webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			webViewLayoutParams.topMargin = statusBarHeight;
			webView.setLayoutParams(webViewLayoutParams);
			webView.setBackgroundColor(Color.TRANSPARENT);
	} else
		{
			webViewLayoutParams.height=webViewLayoutParams.height-topBarheight;
			// A value of 0 removes the ALIGN_PARENT_TOP rule, so BELOW can place the WebView under
			// the bar.
			webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			webViewLayoutParams.addRule(RelativeLayout.BELOW,topBar.getId());
			webViewLayoutParams.topMargin = 0;
			webView.setLayoutParams(webViewLayoutParams);
			webView.setBackgroundColor(Color.WHITE);			
			
		}
}

// creates the close button and adds it after the skip delay
private void setUpCloseButton() {
	btnClose = new Button(activity);
	btnClose.setFocusable(true);
	btnClose.setFocusableInTouchMode(true);

	btnClose.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitFromActivity((animationEndListener)helper);
		}
	});
	if (VDO.closeButtonImage==null)
		new AsyncImageLoader("http://cdn.example/assets/closeButton.png", this);
	else {
			Bitmap bm=VDO.closeButtonImage;
		btnClose.setBackgroundDrawable(new BitmapDrawable(bm));
		closeButtonLayout=new RelativeLayout.LayoutParams(bm.getWidth(),bm.getHeight());
		closeButtonLayout.topMargin=statusBarHeight;
		closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	}
	android.os.Handler handler=new android.os.Handler();
	Runnable r=new Runnable() {
		
		@Override
		public void run() {
			addCloseButton();
		}
	};
	handler.postDelayed(r, skipAfter*1000);
}

/**
 * isClick treats adData as a URL, which passes through the overridden loadUrl of the current
 * WebView; otherwise adData is HTML markup.
 */
public void loadAdData(String adData, boolean isClick)
{
	if (isClick)
		webView.loadUrl(adData);
	else
		// Loaded with a base URL so that '#' and '%' in the markup are not read as URL syntax.
		webView.loadDataWithBaseURL(null, adData, "text/html", "UTF-8", null);
}

public boolean canGoBack() {
	return webView.canGoBack();
}

/**
 * Returns whether a step back in the WebView's history was taken.
 */
public Boolean goBack() {
	Boolean b;
	if (webView.canGoBack()) {
		webView.goBack();
		b=true;
	}
	else b = false;
	return b;
}
public void loadUrl(String url)
{
	webView.loadUrl(url);
}

/**
 * Only option 0 animates. For any other value there is no entry animation, onEnterAnimationEnd is
 * never called, and exitFromActivity, which reads the same animationOption, plays no exit.
 */
public void showAppearanceAnimation(int animationID,animationEndListener listener) {
	animationOption=animationID;

	switch (animationOption) {
	case 0:
		appear(0,1,0,0,0.5,0.5,0.5,1000,true,listener);
		break;

	default:
		break;
	}
}

/**
 * With option 0 (y 1, y1 0), the view rises from one of its own heights below into place over 1000
 * ms while fading from half to full opacity.
 */
public void appear(double x, double y, double x1, double y1,double a,double b,double c,int duration,boolean Add,final animationEndListener listener) {

	AnimationSet animation = new AnimationSet(true);
	TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, (float) x, TranslateAnimation.RELATIVE_TO_SELF, (float) x, TranslateAnimation.RELATIVE_TO_SELF, (float) y, TranslateAnimation.RELATIVE_TO_SELF, (float) y1);
	slide.setDuration(duration);
	animation.addAnimation(slide);
	slide.setInterpolator(new AccelerateInterpolator());

	AlphaAnimation alpha=new AlphaAnimation(0.5f,1.0f);
	animation.addAnimation(alpha);
	animation.setFillAfter(true);


	animation.setAnimationListener(new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			post(new Runnable() {

			@Override
			public void run() {
				// A 128-of-255 black backdrop behind the now transparent page dims the host screen
				// around the ad.
				ColorDrawable myColor=new ColorDrawable(Color.BLACK);
				myColor.setAlpha(128);
				setBackgroundDrawable(myColor);
				webView.setBackgroundColor(Color.TRANSPARENT);
				listener.onEnterAnimationEnd(interstitialData);
				}
			});
		}
	});
	startAnimation(animation);
}

/**
 * With option 0 (y 0, y1 1), the view slides down by one of its own heights over 500 ms; then ll
 * loses its views, the WebView is destroyed and the listener is told the ad closed.
 */
public void disappear(double x, double y, double x1, double y1,double a,double b,double c,int duration,boolean Add,final RelativeLayout ll,final animationEndListener listener) {

	AnimationSet animation = new AnimationSet(true);
	TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, (float) x, TranslateAnimation.RELATIVE_TO_SELF, (float) x, TranslateAnimation.RELATIVE_TO_SELF, (float) y, TranslateAnimation.RELATIVE_TO_SELF, (float) y1);
	slide.setDuration(duration);
	animation.addAnimation(slide);
	slide.setInterpolator(new AccelerateInterpolator());
	slide.setFillAfter(true);
	animation.setAnimationListener(new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// post defers the teardown until after the animation callback has returned.
			post(new Runnable() {

				@Override
				public void run() {
					ll.removeAllViews();
					destroy();
					listener.onExitAnimationEnd(true);
				}
			});

		}
	});

	startAnimation(animation);

}

/**
 * Caches a copy in the shared VDO.closeButtonImage for later instances. The bitmap and its size go
 * to handler at the front of its queue, so the button is reskinned on the handler's thread. Any
 * exception is only logged.
 */
@Override
public void onImageReceived(String url, Bitmap bm, int width, int height) {
	try {
		if (!boButtonAdded) {
			if (bm==null)
				Elmelia.VLog.d(this, "Could not load picture '"+url+"'!");
			else{
				if (VDO.closeButtonImage==null)
					VDO.closeButtonImage=Bitmap.createBitmap(bm);
				
				Bundle bBitmapData=new Bundle();
				bBitmapData.putInt("width", width);
				bBitmapData.putInt("height", height);
				Message m=new Message();
				m.setData(bBitmapData);
				m.obj=bm;
				m.what=1;
				handler.sendMessageAtFrontOfQueue(m);
			}
		}
	}
	catch (Exception e) {
		Elmelia.VLog.d(this,"Exception in onImageReceived "+e);
		
		
	}
}
/**
 * Resets isTransparent, then scans the parameters after the first '?' for one that starts with
 * vdotransparentview and ends with true. "page?a=1&vdotransparentview=true" gives true, and a URL
 * with no query gives false.
 */
public boolean isOverlay(final String reqURL)
{
	isTransparent=false;
	try {
		String []arr=reqURL.split("\\?");
		String parameters;
		if (arr.length>=2) {
			parameters=new String(arr[1]);

			arr=parameters.split("\\&");

			if (arr!=null) {
				String fetchedParams[]=new String[arr.length];

				if (arr.length!=0) {
					for (int i = 0; i < arr.length; i++) {
						if ( (arr[i].startsWith("vdotransparentview")) && (arr[i].endsWith("true")) ) {
							isTransparent=true;
							break;
						}
					}
				}
				else {
					fetchedParams=new String[1];
					fetchedParams[0]=new String(parameters);
				}
			}
		}


	} catch (Exception e) {
		Elmelia.VLog.d(this, "Exception in isOverlay "+e);
	}
	return isTransparent;
}
 /**
  * Each key, when present, overrides its VDOCommons default. Values are read as strings and
  * parsed, so a non-numeric skBtnLoc, skBarLoc, animationID, vdoAlpha or skipas throws from the
  * constructor. A missing vdoTransparentView means false.
  */
 public void loadPreferenceData (Bundle fetchedData) {

	 if ((String)fetchedData.get("vdoTitle")!=null)
		 BarTitle=new String((String) fetchedData.get("vdoTitle"));
	 else
		 BarTitle=new String(VDOCommons.returnAdTitle());
	
	skipBtnLoc=VDOCommons.returnBtnLoc();
	if ((String)fetchedData.get("skBtnLoc")!=null)
		skipBtnLoc=Integer.parseInt((String)fetchedData.get("skBtnLoc"));

	navBarLocation=VDOCommons.returnSkBarLoc();
	if ((String)fetchedData.get("skBarLoc")!=null)
		navBarLocation=Integer.parseInt((String)fetchedData.get("skBarLoc"));

	animationID=VDOCommons.returnAnimationID();
	if ((String)fetchedData.get("animationID")!=null)
		animationID=Integer.parseInt((String)fetchedData.get("animationID"));
	
	bgAlpha=VDOCommons.returnAlpha();
	if ((String)fetchedData.get("vdoAlpha")!=null) 
		bgAlpha=Double.parseDouble((String)fetchedData.get("vdoAlpha"));
	
	skipAfter=VDOCommons.showCloseButtonAfter();
	if( (String)fetchedData.get("skipas")!=null)
		 skipAfter=Integer.parseInt((String)fetchedData.get("skipas"));
		
	 if ((String)fetchedData.get("vdoTransparentView")!=null)
		 isTransparent=Boolean.parseBoolean((String)fetchedData.get("vdoTransparentView"));
	 else
		 isTransparent=false;
}


 /**
  * Plays the exit only for option 0, passing this view as the one to empty; exceptions are logged,
  * not thrown.
  */
 void exitFromActivity(final animationEndListener listener)
 {
	 try {
		 switch (animationOption) {
		 
		 
		case 0:
			disappear(0,0,0,1,0.5,0.5,0.5,500,false,this,listener);
			break;

		default:
			break;
		}
	} catch (Exception e) {
		Elmelia.VLog.d(this,"Exception in exitFromActivity "+e);
	}
}
 /**
  * After this, topBar and btnClose are null, so pending delayed adds of the Done and close buttons
  * do nothing.
  */
 public void destroy()
 {
	 webView.stopLoading();
	 webView.destroy();
	 topBar=null;
	 webView=null;
	 btnClose=null;
 }
 // removes all views, destroys the webview and notifies the helper of the exit
 public void forceAndAbortActiveActivity(){
	 
	 this.removeAllViews();
	 
	 this.destroy();
	 ((animationEndListener)helper).onExitAnimationEnd(true);
 }
 

}
