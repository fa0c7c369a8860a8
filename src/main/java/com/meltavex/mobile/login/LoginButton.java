package com.meltavex.mobile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.PrivilegeUtil;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

/**
 * If you need use the default style login button, you can add the LoginButton component to you layout file by add:
 * <pre>
 * {@code 
        <com.meltavex.mobile.login.LoginButton
            android:id="@+id/login_button"
            android:layout_width="wrap_content"
            android:layout_height="wrap_content" />
 * }
 * </pre>
 * And in the java code you can use it as normal Button components.
 * <pre>
 * {@code 
 *  LoginButton loginButton = findViewById(R.id.login_button);
 *  // if you implemented the listener interface yourself
 *  loginButton.init(Activity current, LoginCenter.SessionListener loginListener, PrivilegeUtil.PRIVILEGE_TYPE[] privileges, String apiKey, String appSecret, String appId)
 *  // or if you want to use the default you can set listener to null
 *  loginButon.init(Activity current, null, PrivilegeUtil.PRIVILEGE_TYPE[] privileges, String apiKey, String appSecret, String appId)
 * }
 * </pre>
 * 
 */
public class LoginButton extends LinearLayout {
	
	private static final String LOGIN_BUTTON_IMG = "rr_login";
	private static final String RENREN_ICON = "rr_icon";
	
	private RMConnectCenter center;
	private LoginCenter loginCenter;
	
	private TextView mButtonText = null;
	
	private LoginCenter.SessionListener sessionListener;
	
	private Activity parent;
	
	/**
	 * Clicks do nothing until init() attaches this listener, even though the view is already
	 * clickable.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loginOrLogout();
		}
	};
	
	private LocalizationUtil localizationUtil;
	
	/**
	 * Constructor for creating the button in code.
	 */
	public LoginButton(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Constructor used when the button is inflated from a layout file.
	 */
	public LoginButton(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		/*
		 * if not logined means not permit logout the Button title should be "login"
		 * or else the Buton title should be "Logout"
		 */
		
		mButtonText = new TextView(context);
		
		/*
		 * TODO: choose image for login and logout?
		 */
		
		LinearLayout.LayoutParams textLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		// The left margin equals the icon width, so the label centers in the space right of the
		// icon. With a 40px-wide icon the text area starts 40px from the left edge.
		Bitmap iconBitmap =  ViewUtils.loadBitmapFromAsset(context, RENREN_ICON);
		int margin = iconBitmap.getWidth();
		textLayout.gravity = Gravity.CENTER;
		textLayout.leftMargin = margin;
		mButtonText.setLayoutParams(textLayout);
		
		
		mButtonText.setGravity(Gravity.CENTER);
		mButtonText.setTextSize(16f);
		mButtonText.setTextColor(Color.WHITE);
		mButtonText.setLines(1);
		mButtonText.setGravity(Gravity.CENTER);
		
		
		
		//use the state listener
		this.setClickable(true);
		this.setFocusable(true);
		
		

		addView(mButtonText);

		/*
		 * TODO: for the state like focus, select if we need to resize the button, 
		 * and can the button fix in many screens?
		 */
		StateListDrawable loginBtn = ViewUtils.loadStateButton(getContext(), LOGIN_BUTTON_IMG);
		
		

		// Pressed and focused looks come from this state list, which is why the view is made
		// clickable and focusable above.
		setBackgroundDrawable(loginBtn);
		
		
		localizationUtil = LocalizationUtil.getInstance(context);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The label is recomputed on every draw, so it follows the login state without being set
		// elsewhere. This reads center, so init() must run before the first draw.
		setText();
		super.onDraw(canvas);
	}

	private void setText() {
		String text = center.hasLogin() ? localizationUtil.getString("logout_button_text") : localizationUtil.getString("login_button_text");
		mButtonText.setText(text);
		
	}
	
	/**
	 * Wraps the caller's listener so the button refreshes on login success before the caller is
	 * told. The delegate may be null.
	 */
	private LoginCenter.SessionListener wrapLoginListener(final LoginCenter.SessionListener delegate) {
		LoginCenter.SessionListener listener = new LoginCenter.SessionListener() {
			
			@Override
			public void onLoginSuccess() {
				// 刷新显示
				drawableStateChanged();
				if(delegate != null) {
					delegate.onLoginSuccess();
				}
			}
			@Override
			public void onLoginCanceled() {
				if(delegate != null) {
					delegate.onLoginCanceled();
				}
				
			}

			@Override
			public void onLogoutCompleted() {
				if(delegate != null) {
					delegate.onLogoutCompleted();
				}
				
			}
		};
		return listener;
	}

	
	/**
	 * Not logged in starts the login screen. Logged in logs out right away and updates the label.
	 */
	private void loginOrLogout() {
		/*
		 * using different strategyes for log in and log out
		 * if not logined means not permit logout the Button title should be "login"
		 * or else the Buton title should be "Logout"
		 */
		if (!center.hasLogin()) {
			Context appContext = parent.getApplicationContext();
			Intent intent = new Intent(appContext, RenrenLogin.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context, not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			
		} else {
			//do log out 
			loginCenter.logout();
			// UI change after log out
			drawableStateChanged();
			// The caller's listener is notified directly here, not through the wrapper. It is
			// called even if LoginCenter.logout() failed, since that method swallows its errors.
			if(sessionListener != null) {
				sessionListener.onLogoutCompleted();
			}
		}
	}
	
	/**
	 * Initial this login button with a @link{LoginListener}
	 * @param context current activity context
	 * @param listener a listener which give you Callback of login and logout success.
	 * @param privileges Initial the permission
	 * @param apiKey your applicaiton's apiKey
	 * @param appSecret your application's appSecrect
	 * @param appId you application's appid
	 */
	public void init(Activity context, LoginCenter.SessionListener listener, PrivilegeUtil.PRIVILEGE_TYPE[] privileges, String apiKey, String appSecret, String appId) {
		// Keeps the raw listener for logout callbacks and hands LoginCenter the wrapped one. The
		// click listener is attached last.
		this.sessionListener = listener;
		this.parent = context;
		center = RMConnectCenter.getInstance(context);
		loginCenter = new LoginCenter(parent);
		loginCenter.init(wrapLoginListener(listener), privileges, apiKey, appSecret, appId);
		
		setOnClickListener(clickListener);
	}

}
