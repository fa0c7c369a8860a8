/*
 * Abstract activity that hosts a web view inside a RootView and keeps it behind a login held by
 * RMConnectCenter. onCreate either starts a login first, registering itself as listener so
 * onLoginSuccess builds the UI and onLoginCanceled finishes, or builds the UI at once. Building
 * always runs initView, setupListeners, then initUrl, which calls the subclass hooks prepareUrl,
 * setPageForCreate and setupJsInterface in that order. The banner logo, the web view callbacks and
 * the context menu choices drive login, logout and loading of mHomeUrl or mHomeUrlNotLogin.
 * mLastLoginStatus remembers the login state seen at the last page stop, and the banner fields let
 * the banner slide away while a text area is focused in landscape.
 */
package com.meltavex.mobile.rmsdk.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meltavex.mobile.rmsdk.component.browser.RenrenWebView;
import com.meltavex.mobile.rmsdk.component.browser.RootView;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

public abstract class BaseActivity extends Activity implements View.OnClickListener,RenrenWebView.RenRenWebViewActionListener ,RMConnectCenter.LoginListener{
	private static final String TAG = "RenrenPKActivity";
	private static final boolean DEBUG = false;
	/**
	 * Boolean intent extra read in onCreate; when it is absent it counts as true, so login is
	 * asked for before any UI appears unless the caller passes false.
	 */
	public static final String EXTRA_NEED_LOGIN = "need_login";
	
	/**
	 * Item IDs for the menus built in onCreateContextMenu and dispatched in onContextItemSelected;
	 * the first three belong to the login menu, the last two to the logout menu.
	 */
	protected final static int CONTEXT_MENU_LOGIN_ID = 0;
	protected final static int CONTEXT_MENU_REGISTER_ID = 1;
	protected final static int CONTEXT_MENU_LATER_ID = 2;
	protected final static int CONTEXT_MENU_LOGOUT_ID = 3;
	protected final static int CONTEXT_MENU_CANCEL_ID = 4;
	
	protected RootView mRootView = null;
	protected RenrenWebView mRenrenWebView;
	
	//////////////////// SDK Needed ////////////////////////////
	protected RMConnectCenter mRMConnectCenter;
	/**
	 * Set before a menu opens and cleared in onContextMenuClosed and onWindowFocusChanged; while
	 * true, neither show method opens another menu.
	 */
	protected boolean mIsContextMenuShowing = false;
	/**
	 * Set through setIsInHomePage; decides whether the logo button opens the login or logout menu
	 * or acts as a home button.
	 */
	private boolean mInHomePage = true;
	/**
	 * Filled by the subclass in prepareUrl; an empty value means nothing is loaded for that case,
	 * and an empty mHomeUrlNotLogin makes a logout finish the activity.
	 */
	protected String mHomeUrl = "";
	protected String mHomeUrlNotLogin = "";
	protected String mTargetUrl = "";
	protected LocalizationUtil mLocalizationUtil = null;
	protected ProgressDialog mProgressDialog = null;
	protected Handler mHandler = new Handler();
	
	/**
	 * Defaults to true and is overwritten from EXTRA_NEED_LOGIN in onCreate.
	 */
	protected boolean mNeed2Login = true;
	
	/**
	 * True while the banner is slid away; callers test it so a slide in the same direction is not
	 * started twice.
	 */
	private boolean mHasBannerHidden = false;
	/**
	 * Kept so that a later turn to landscape in onConfigurationChanged knows whether to hide the
	 * banner.
	 */
	private boolean mTextAreaFocused = false;
	// 上次的登录状态：-1 未知，0 未登录，1 已登录
	private int mLastLoginStatus = -1;
	
	public BaseActivity() {
		super();
	}

	/**
	 * Slides the banner up by its own height over 200 ms, then sets it GONE and requests layout so
	 * the web view takes the space; fillAfter is false because visibility, not the animation,
	 * keeps it hidden. The flag is set when the slide starts, not when it ends.
	 */
	private void hideBanner(){
		runOnUiThread(new Runnable() {
			
			public void run() {
				Animation slideOut = new TranslateAnimation(0, 0, 0, -mRootView.getBannerView().getHeight());
				slideOut.setDuration(200);
				slideOut.setRepeatCount(0);
				slideOut.setAnimationListener(new Animation.AnimationListener() {
			        public void onAnimationStart(Animation animation) {}
			        public void onAnimationRepeat(Animation animation) {}
			        public void onAnimationEnd(Animation animation) {
			        	mRootView.getBannerView().setVisibility(View.GONE);
			        	mRootView.requestLayout();
			        }
			    });

				slideOut.setFillAfter(false);
				mRootView.getBannerView().startAnimation(slideOut);
				mHasBannerHidden = true;
			}
		});				
	}

	/**
	 * Runs after initView has created mRenrenWebView; prepareUrl comes first so the URL fields are
	 * set before the other two hooks run.
	 */
	private void initUrl(){
		//由子类准备主页地址
		prepareUrl();
		//初始化场景，即界面
		setPageForCreate();
		setupJsInterface();
	}
	
	/**
	 * Every method that touches mRootView or mRenrenWebView depends on this having run, which
	 * happens only on the direct path of onCreate or in onLoginSuccess.
	 */
	private void initView(){
		mRootView = new RootView(this);
		setContentView(mRootView);
		mRenrenWebView = mRootView.getRenrenWebView();
		
		//初始化RenRenSDK
		mRMConnectCenter = RMConnectCenter.getInstance(this);
	}
	
	/**
	 * On the home page the logo opens the login menu when logged out or the logout menu when
	 * logged in; elsewhere it loads mHomeUrl or mHomeUrlNotLogin by login state.
	 */
	private void onLogoButtonClicked(){
		///////////////////////// 获取登录的状态信息 ///////////////////////
		if (mInHomePage) {
			if(mRMConnectCenter == null)
			{
				mRMConnectCenter = RMConnectCenter.getInstance(this);
			}
			if(!mRMConnectCenter.hasLogin()) {
				// This listener replaces the one set in onCreate, so a login from this menu
				// reloads the home page instead of rebuilding the view.
				showLoginContextMenu(new RMConnectCenter.LoginListener(){
		
					public void onLoginCanceled() {
						if(mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
		
					public void onLoginSuccess() {
						// runOnUiThread runs the work at once when already on the UI thread and
						// queues it otherwise.
						runOnUiThread(new Runnable() {
							public void run() {
								if(mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								
								// prepareUrl runs again so the URL fields reflect the new login
								// state before the home page is loaded.
								prepareUrl();
								LOGD("======>onLogoButtonClicked");
								
								//////////////// load home page /////////////////////////
								if(!TextUtils.isEmpty(mHomeUrl)){
									mRenrenWebView.loadUrl(mHomeUrl);
								}
							}
						});
					}
				});
			} else {
				showLogoutContextMenu();
			}
		}
		else{
			if(mRMConnectCenter.hasLogin()) {
				LOGD("[[User has login]]");
				//////////////// load home page for login  /////////////////////////
				if(!TextUtils.isEmpty(mHomeUrl)){
					mRenrenWebView.loadUrl(mHomeUrl);
				}
			}
			else{
				LOGD("[[User has not login]]");
				//////////////// load home page for not login  /////////////////////////
				if(!TextUtils.isEmpty(mHomeUrlNotLogin)){
					mRenrenWebView.loadUrl(mHomeUrlNotLogin);
				}
			}		
		}
	}
	
	private void refresh(){
		// The web view's target URL wins; without one the home page for the current login state is
		// reloaded, passing true as the second argument.
		if(mRenrenWebView.getTargetUrl() != null) {
			LOGD("[[Refresh to TARGET]]==>" + mRenrenWebView.getTargetUrl());
			mRenrenWebView.loadUrl(mRenrenWebView.getTargetUrl());
		}
		else if(RMConnectCenter.getInstance(this).hasLogin()){
			mRenrenWebView.loadUrl(mHomeUrl,true);
		}else{
			mRenrenWebView.loadUrl(mHomeUrlNotLogin,true);
		}
	}
	
	//设置监听器
	private void setupListeners(){
		// Both views exist only after initView, so this skips wiring when the UI is not built. All
		// buttons share this activity as listener and onClick tells them apart by view ID.
		if (mRootView != null && mRenrenWebView != null){
			//对webview设置监听器，主要用来控制一些webview的行为
			mRenrenWebView.setRenRenWebViewActionListener(this);
			//设置各个按钮的监听器，在onClick()中来具体处理各个按钮的动作。
			mRootView.getBannerView().getLogoIB().setOnClickListener(this);
			mRootView.getBannerView().getCloseIB().setOnClickListener(this);
			mRootView.getBannerView().getRefreshIB().setOnClickListener(this);
			mRootView.getControlView().getBackIB().setOnClickListener(this);
			mRootView.getControlView().getForwardIB().setOnClickListener(this);
			mRootView.getControlView().getTopIB().setOnClickListener(this);
			
		}
	}
	private void showBanner(){
		runOnUiThread(new Runnable() {
			public void run() {
				// Only acts if the banner is not visible; it becomes visible when the slide
				// starts, moving from minus its height to zero over 200 ms, and the flag is
				// cleared at once.
				if(mRootView.getBannerView().getVisibility() != View.VISIBLE) {
					Animation slideIn = new TranslateAnimation(0, 0, -mRootView.getBannerView().getHeight(), 0);
					slideIn.setDuration(200);
					slideIn.setRepeatCount(0);
					slideIn.setAnimationListener(new Animation.AnimationListener() {
				        public void onAnimationStart(Animation animation) {
				        	mRootView.getBannerView().setVisibility(View.VISIBLE);
				        }
				        public void onAnimationRepeat(Animation animation) {}
				        public void onAnimationEnd(Animation animation) {
				        	mRootView.requestLayout();
				        }
				    });
	
					slideIn.setFillAfter(false);
					mRootView.getBannerView().startAnimation(slideIn);
					mHasBannerHidden = false;
				}
			}
		});
	}
	
	//展示登陆菜单
	private void showLoginContextMenu(final RMConnectCenter.LoginListener listener ) {
		// The root view must be attached for a context menu to open on it; registering, opening
		// and unregistering in one go keeps a later long press on the root view from opening the
		// menu.
		if(!mIsContextMenuShowing && mRootView != null && mRootView.getParent() != null) {
			// Read by onCreateContextMenu, which runs during openContextMenu, so it must be set
			// before that call.
			mShouldShowLoginMenu = true;
			mIsContextMenuShowing = true;
			
			try {
				registerForContextMenu(mRootView);
				openContextMenu(mRootView);
				unregisterForContextMenu(mRootView);
			}
			catch(Exception e){
				LOGD(e.getMessage());
			}

			if(mRMConnectCenter == null)
			{
				mRMConnectCenter = RMConnectCenter.getInstance(this);
			}
			// A null listener leaves RMConnectCenter's current listener in place.
			if(listener != null) {
				mRMConnectCenter.setLoginListener(listener);
			}
		}
	}
	
	//展示登出菜单
	private void showLogoutContextMenu() {
		// Same open sequence as the login menu, with the flag false so the logout choices are
		// built; no listener is set here.
		if(!mIsContextMenuShowing && mRootView != null && mRootView.getParent() != null) {
			mShouldShowLoginMenu = false;
			mIsContextMenuShowing = true;
			registerForContextMenu(mRootView);
			openContextMenu(mRootView);
			unregisterForContextMenu(mRootView);
		}
	}

	// 设置当前是否在首页，不同的设置会导致LOGO的不同
	protected void setIsInHomePage(boolean home) {
		this.mInHomePage = home;
		// The logo shows a static asset on the home page and a stateful home button elsewhere;
		// mRootView must already exist.
		if (this.mInHomePage) {
			mRootView.getBannerView().getLogoIB().setImageDrawable(
					ViewUtils.loadDrawableFromAsset(this, "rr_browser_logo"));
		} else {
			mRootView
			.getBannerView().getLogoIB().setImageDrawable(
					ViewUtils.loadStateButton(this, "rr_browser_home"));
		}
	}

	// 当前是否在首页
	protected boolean isInHomePage() {
		return mInHomePage;
	}

	/**
	 * Called by initUrl; prepareUrl is also called again after a login succeeds from the logo menu
	 * or from onLogin, so it may run several times.
	 */
	protected abstract void setPageForCreate();

	protected abstract void prepareUrl();

	protected abstract void setupJsInterface();

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Every result goes to RMConnectCenter before the default handling.
		 mRMConnectCenter.onActivityResult(requestCode, resultCode, data);
		 super.onActivityResult(requestCode, resultCode, data);
	 }

	 //控件点击的动作
	 public void onClick(View view) {
		 int viewId = view.getId();
		 if( viewId == mRootView.getBannerView().getLogoIB().getId()){
			 this.onLogoButtonClicked();
		 }else if( viewId == mRootView.getBannerView().getCloseIB().getId()){
			 this.finish();
		 }else if (viewId == mRootView.getBannerView().getRefreshIB().getId()){
			 // The dialog is shown before loading starts; onLoadPageStop or onLoadPageError
			 // dismisses it.
			 if(mProgressDialog != null)
			 {
				 mProgressDialog.show();
			 }
			 this.refresh();
		 }else if( viewId == mRootView.getControlView().getBackIB().getId()){
			 if(mRenrenWebView.canGoBack()){
				 mRenrenWebView.goBack();
			 }
		 }else if(viewId ==  mRootView.getControlView().getForwardIB().getId()){
			 mRenrenWebView.goForward();
		 }else if( viewId == mRootView.getControlView().getTopIB().getId()){
			 mRenrenWebView.scrollTo(0, 0);
		 }

	 }

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 if(null != newConfig)
		 {
			 // Leaving landscape brings the banner back if it was hidden; entering landscape hides
			 // it only while a text area has focus. Example: focus a field in portrait, rotate to
			 // landscape and the banner slides away; rotate back and it returns.
			 if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE  ) {
				 LOGD("configuration changed===>");
				 if(mHasBannerHidden) {
					 this.showBanner();
				 }
			 }
			 else{
				 if(mTextAreaFocused && !mHasBannerHidden) {
					 this.hideBanner();
				 }
			 }
		 }
		 super.onConfigurationChanged(newConfig);
	 }

	 //当选择上下文菜单动作的时候
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		 // Items from both menus land here. Login runs with whatever listener was set when the
		 // menu opened; later and cancel do nothing; logout loads the not-logged-in home page or,
		 // if there is none, finishes.
		 switch(item.getItemId()){
		 case CONTEXT_MENU_LOGIN_ID:
			 mRMConnectCenter.login(this, true);
			 break;
		 case CONTEXT_MENU_REGISTER_ID:
			 mRMConnectCenter.registe();
			 break;
		 case CONTEXT_MENU_LATER_ID:
			 break;
		 case CONTEXT_MENU_LOGOUT_ID:
			 mRMConnectCenter.logout();
			 if(!TextUtils.isEmpty(mHomeUrlNotLogin)){
				 mRenrenWebView.loadUrl(mHomeUrlNotLogin);
			 }else{
				 this.finish();
			 }

			 ///////////////////  logout process /////////////////////////////
			 break;
		 case CONTEXT_MENU_CANCEL_ID:
			 break;
		 }
		 // Every item counts as handled.
		 return true;
	 }
	 
	 /**
	  * Nothing is logged while DEBUG is false.
	  */
	 private static void LOGD(String str){
		 if(DEBUG) {
			 Log.d(TAG, str);
		 }
	 }
	 
	 @Override
	 public void onContextMenuClosed(Menu menu) {
		 super.onContextMenuClosed(menu);
		 mIsContextMenuShowing = false;
		 // If still logged out and the last page stop was not logged in, a page whose current URL
		 // is inline data:text/html is checked again through checkURL.
		 if(!RMConnectCenter.getInstance(this).hasLogin()){
			 if(mLastLoginStatus != 1){
				 String str = mRenrenWebView.getCurrentUrl();
				 if(str !=null && str.startsWith("data:text/html")){
					 mRenrenWebView.checkURL();
				 }
			 }
		 }
	 }
	 
	 //当程序启动的时候，进行一些初始化工作
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature must run before setContentView, which initView calls below.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 mLocalizationUtil = LocalizationUtil.getInstance(this);
		 mNeed2Login = true;
		 
			Intent intent = this.getIntent();
			if(intent != null) {
				mNeed2Login = intent.getBooleanExtra(EXTRA_NEED_LOGIN, true);
			}
		 
		 if (mRMConnectCenter == null) {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 } 
		 // Logged-out users who need login see no UI yet: this activity becomes the listener, so
		 // onLoginSuccess builds the view later and onLoginCanceled finishes.
		 if(mNeed2Login && !mRMConnectCenter.hasLogin()) {
			 //此处是自定义的监听器流程
			 mRMConnectCenter.setLoginListener(this); 
			 mRMConnectCenter.login(this, true);
			 // Status 0 here means the first page stop after a successful login clears history.
			 mLastLoginStatus = 0;
		 } else {
			 //这里就是直接显示界面，并且加载页面内容
			 initView();
			 setupListeners();
			 
			 if(mRMConnectCenter.hasLogin()) {
				 mLastLoginStatus = 1;
			 }
			 else{
				 mLastLoginStatus = 0;
			 }
			 
			 // Errors from the subclass hooks are caught so the activity still opens; they are
			 // logged only when DEBUG is on.
			 try{
				 //打开活动主页面,初始化url
				 initUrl();
			 }catch(Exception e){
				 LOGD("[[setUpListeners]] load home page error: " + e.getMessage());
			 }
		 }
		 
		 // Created on both paths; callbacks that check for null skip the dialog until it exists.
		 mProgressDialog = new ProgressDialog(this);
		 mProgressDialog.setMessage(LocalizationUtil.getInstance(this).getString("load_hud_string"));
		 this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	 }


	 /**
	  * Chooses which menu onCreateContextMenu builds; set by the two show methods just before the
	  * menu opens.
	  */
	 private boolean mShouldShowLoginMenu = false;
	 //上下文菜单信息的自定义样式
	 public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 if(mRMConnectCenter == null)
		 {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 }

		 LOGD("[[hasLogin]]==>" + mRMConnectCenter.hasLogin());
		 LOGD("[[getUserInfo]]==>" + mRMConnectCenter.getUserInfo());
		 // The ticket is read only when user info exists.
		 if(mRMConnectCenter.getUserInfo() != null) {
			 LOGD("[[getTicket]]==>" + mRMConnectCenter.getUserInfo().getTicket() );
		 } 
		 
		 if(mShouldShowLoginMenu) {
			 // Create Login context menu
			 menu.setHeaderTitle(mLocalizationUtil.getString("login_sheet_title"));
			 // Clearing after setting the header leaves only the items added below.
			 menu.clear();
			 menu.add(Menu.NONE, CONTEXT_MENU_LOGIN_ID, Menu.NONE, mLocalizationUtil.getString("login_sheet_login_button_title"));
			 // Order values 0, 1 and 2 keep the items as login, register, later.
			 menu.add(Menu.NONE, CONTEXT_MENU_REGISTER_ID, Menu.NONE + 1, mLocalizationUtil.getString("login_sheet_register_button_title"));
			 menu.add(Menu.NONE, CONTEXT_MENU_LATER_ID, Menu.NONE + 2, mLocalizationUtil.getString("login_sheet_cancel_button_title"));
		 }
		 else{
			 // create logout context menu
			 menu.setHeaderTitle(mRMConnectCenter.getUsername());
			 menu.clear();
			 
			 // Logout titles come from a LocalizationUtil instance opened with strings.xml, while
			 // the login menu uses mLocalizationUtil.
			 String logoutTitle = LocalizationUtil.getInstance(this, "strings.xml").getString("logo_sheet_logout_button_title");
			 LOGD("[[Logout Button Title]]==>" + logoutTitle);
			 menu.add(Menu.NONE, CONTEXT_MENU_LOGOUT_ID, Menu.NONE, logoutTitle);
			 
			 String cancelTitle = LocalizationUtil.getInstance(this, "strings.xml").getString("logo_sheet_cancel_button_title");
			 LOGD("[[Cancel Button Title]]==>" + cancelTitle);
			 menu.add(Menu.NONE, CONTEXT_MENU_CANCEL_ID, Menu.NONE + 1, cancelTitle);
			 
		 }
	 }
	 
	 //activity销毁时，关闭进度框
	 public void onDestroy() {
		 super.onDestroy();
		 if(mProgressDialog != null)
		 {
			 // Dismissing before dropping the reference keeps the dialog window from outliving the
			 // activity.
			 mProgressDialog.dismiss();
			 mProgressDialog = null;
		 }
	 }
	 
	 //按下返回键时，网页能后退则后退，否则关闭界面
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// mRenrenWebView is null while the first login is pending, so Back then finishes.
			if(mRenrenWebView != null && mRenrenWebView.canGoBack()){
				mRenrenWebView.goBack();
			}else{
				this.finish();
			}
		}
		 // Back is consumed here; every other key goes on to the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
	

	 //////////////////////  Implements RenRenWebViewActionListener methods /////////////////////////
	 public void onLoadPageError() {
		 if(mProgressDialog != null) {
			 mProgressDialog.dismiss();
		 }
	 }

	 /**
	  * Progress is ignored; only start, stop and error drive the dialog.
	  */
	 public void onLoadPageInProgress(int progress) {

	 }

	 //开始加载页面的时候，显示进度条
	 public void onLoadPageStart(boolean shouldShowProgressIndicator) {
		 // The web view decides through the flag whether this load shows the dialog.
		 if(mProgressDialog != null && shouldShowProgressIndicator) {
			 mProgressDialog.show();
		 }
	 }

	 //结束加载页面的时候，页面加载，后退和前进按钮是否可以点击。
	 public void onLoadPageStop(boolean error) {
		 if(mProgressDialog != null) {
			 mProgressDialog.dismiss();
		 }
		 mRenrenWebView.invalidate();
		 LOGD("[[LastLoginStatus]]==>" + mLastLoginStatus);
		 // When login state differs from the one seen at the last stop, history is cleared so Back
		 // cannot reach pages from the other state. Example: status 0 at the last stop, the user
		 // logs in, the next page stops with hasLogin true, history is cleared and the status
		 // becomes 1.
		 if(mRMConnectCenter.hasLogin() && mLastLoginStatus == 0) {
			 mRenrenWebView.clearHistory();
			 LOGD("Clear History");
		 } else if(!mRMConnectCenter.hasLogin() && mLastLoginStatus == 1) {
			 mRenrenWebView.clearHistory();
		 }
		 
		 if(!mRMConnectCenter.hasLogin()) {
			 mLastLoginStatus = 0;
		 } else {
			 mLastLoginStatus = 1;
		 }
		 
		 // Buttons follow the history as left after any clearing above.
		 mRootView.getControlView().getBackIB().setEnabled(mRenrenWebView.canGoBack());
		 mRootView.getControlView().getForwardIB().setEnabled(mRenrenWebView.canGoForward());
	 }

	 
	 //恢复界面的时候，恢复SDK和网页的状态
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 if(mRMConnectCenter == null)
		 {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 }
		 mRMConnectCenter.onRestoreInstanceState(savedInstanceState);
		 // mRenrenWebView is null if restore runs before the first login finished, so only the SDK
		 // state is restored then.
		 if (mRenrenWebView != null) {
			 mRenrenWebView.restoreState(savedInstanceState);
		 }
		 super.onRestoreInstanceState(savedInstanceState);
	 }
	 
	 //界面恢复的时候，通知SDK
	 public void onResume() {
		 if(mRMConnectCenter == null)
		 {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 }
		 mRMConnectCenter.onResume();
		 super.onResume();
	 }

	 
	 //保存界面，主要是为了防止界面 在过程中的数据丢失
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 if (mRenrenWebView != null) {
			 // Web view state and SDK state are saved into the same bundle that
			 // onRestoreInstanceState reads back.
			 mRenrenWebView.saveState(outState);
		 }
		 if(mRMConnectCenter == null)
		 {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 }
		 mRMConnectCenter.onSaveInstanceState(outState);
		 super.onSaveInstanceState(outState);
	 }
	 
	 public void onStart() {
		 super.onStart();
	 }

	 //////////////////////  Implements RenRenWebViewActionListener methods /////////////////////////
	 public void onTextAreaGetFocus() {
		 LOGD("GET FOCUS");
		 mTextAreaFocused = true;
		 // In landscape, focusing a text area hides the banner; in portrait nothing happens until
		 // onConfigurationChanged sees landscape.
		 if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mHasBannerHidden) {
			 this.hideBanner();
		 }
	 }

	 //////////////////////  Implements RenRenWebViewActionListener methods /////////////////////////
	 public void onTextAreaLostFocus() {
		 LOGD("LOST FOCUS");
		 mTextAreaFocused = false;
		 // Shows the banner again only if it was hidden and the screen is still landscape.
		 if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mHasBannerHidden) {
			 this.showBanner();
		 }
	 }

	 public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
		 // Any window focus change, including the one after a menu closes, clears the flag so the
		 // logo can open a menu again.
		 mIsContextMenuShowing = false;
	 }

	 //调用登录的动作，是用户保持登录的状态
	 public void onLogin(String url) {
		 // Called from the web view when a page asks for login; the url argument is not used. The
		 // menu listener reloads the target URL on cancel and the home page on success.
		 if(mRMConnectCenter == null) {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 } 
		 
		 this.showLoginContextMenu(new RMConnectCenter.LoginListener(){
			 public void onLoginCanceled() {
				 String targetUrl = mRenrenWebView.getTargetUrl();
				 if(targetUrl != null) {
					 RMConnectCenter con = RMConnectCenter.getInstance(BaseActivity.this);
					 if(con.getUserInfo() != null && con.getUserInfo().getTicket() != null) {
						// With a ticket, it is added as sid unless the URL already carries one.
						// Example: page.html becomes page.html?sid=T, page.html?a=1 becomes
						// page.html?a=1&sid=T, and page.html?sid=X is left alone.
						if( !targetUrl.contains("&sid=") && !targetUrl.contains("?sid=")) {
							 if(!targetUrl.contains("?")) {
								 targetUrl = targetUrl + "?sid=" + con.getUserInfo().getTicket();
							 } else{
								 targetUrl = targetUrl + "&sid=" + con.getUserInfo().getTicket();
							 }
						 }
					 }
					 // Loaded even when no ticket was added.
					 mRenrenWebView.loadUrl(targetUrl);
					 LOGD("[[BackToTargetUrl]]==>" + targetUrl);
				 }
			 }

			 public void onLoginSuccess() {
				 runOnUiThread(new Runnable(){
					 public void run() {
						 prepareUrl();
						 //////////////// load home page /////////////////////////
						 if(!TextUtils.isEmpty(mHomeUrl)){
							 mRenrenWebView.loadUrl(mHomeUrl);
						 }
					 }
				 });
			 }});
	 }

	 //////////////////////  Implements LoginListener methods /////////////////////////
	 public void onLoginCanceled() {
		 // Only registered as listener by onCreate, where no UI exists yet, so cancelling closes
		 // the activity.
		 this.finish();
	 }

	 //////////////////////  Implements LoginListener methods /////////////////////////
	 public void onLoginSuccess() {
		 // Builds the UI that onCreate skipped, with the same steps as the direct path.
		 this.runOnUiThread(new Runnable() {
			 public void run() {
				 initView();
				 setupListeners();
				 
				 try{
					 //打开活动主页面,初始化url
					 initUrl();
				 }catch(Exception e){
					 LOGD("[[setUpListeners]] load home page error: " + e.getMessage());
				 }
			 }
		 });
	 }
	 
	 //logout procedure
	 public void onLogout(String url) {
		 if(mRMConnectCenter == null) {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 } 
		 // Logout happens before the page change, so the not-logged-in home page loads with the
		 // session already gone.
		 mRMConnectCenter.logout();
		 ///////////////////////////// add urlnotlogin for logout
		 this.runOnUiThread(new Runnable() {
			 public void run() {
				 if(!TextUtils.isEmpty(mHomeUrlNotLogin)){
					 mRenrenWebView.loadUrl(mHomeUrlNotLogin);
				 }else{
					 finish();
				 }
			 }
		 });
	 }

	 public void onRegister(String url) {
		 if(mRMConnectCenter == null) {
			 mRMConnectCenter = RMConnectCenter.getInstance(this);
		 } 
		 //stop continue login when press register button  
		 mRMConnectCenter.setLoginListener(null);
		 mRMConnectCenter.registe();
		 // The page load that asked for registration is stopped.
		 mRenrenWebView.stopLoading();
	 }
}
