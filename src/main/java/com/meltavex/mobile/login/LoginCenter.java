/*
 * Connects an app to the RMConnectCenter singleton for login, logout and a client-count statistic.
 * A caller builds one instance from a Context and calls init once before login or logout; init
 * registers the session listener, client credentials, OAuth scopes and a project key on shared
 * singletons. login and logout look up RMConnectCenter's own login and logout methods by
 * reflection and call them on the singleton, guarded by its hasLogin state. Any reflection failure
 * is logged or printed and swallowed, so callers get no error back.
 */
package com.meltavex.mobile.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.PrivilegeUtil;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.news.GetClientCountRequest;
import com.meltavex.mobile.rmsdk.news.GetClientCountResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class LoginCenter {

	private RMConnectCenter center;
	private static final String TAG = "LoginCenter";
	EnvironmentUtil env;

	/**
	 * These three timestamps start at 0 and are sent with each client-count request; a non-null
	 * response overwrites all three with the same update time.
	 */
	private long feedServerTime = 0;
	private static final boolean DEBUG = false;
	private long pageServerTime = 0;
	private long lastInqueryTime = 0;
	private static final String LOGIN_KEY = "11";
	
	public LoginCenter(Context context) {
		center = RMConnectCenter.getInstance(context);
		env = EnvironmentUtil.getInstance(context);
	}
	
	public void init(SessionListener listener, PrivilegeUtil.PRIVILEGE_TYPE[] privileges, String apiKey, String appSecret, String appId) {
		center.setLoginListener(listener);
		center.setClientInfo(apiKey, appSecret, appId);
		// A null privileges array reaches getPrivileageScopes as null, not as an empty list.
		center.initOAuthRequest(PrivilegeUtil.getPrivileageScopes(privileges == null ? null : Arrays.asList(privileges)), false, true);
		
		env.setProjectKey(LOGIN_KEY);
	}
	
	/**
	 * Adds a logout callback to the core login listener; LoginCenter never calls onLogoutCompleted
	 * itself, so callers such as LoginButton fire it after logout().
	 */
	public interface SessionListener extends com.meltavex.mobile.rmsdk.core.RMConnectCenter.LoginListener {
		void onLogoutCompleted();
	}
	
	//switch account默认为false
	public void login(Activity activity) {
		login(activity, false);
	}
	
	/**
	 * Does nothing when already logged in. switchAccount is passed unchanged as the boolean
	 * argument of RMConnectCenter.login(Activity, boolean).
	 */
	public void login(Activity activity, boolean switchAccount) {
		/*
		 * 反射调用登陆方法
		 */
		if(!center.hasLogin()) {
			Class<?> connectCenterClass;
			try {
				connectCenterClass = Class.forName("com.meltavex.mobile.rmsdk.core.RMConnectCenter");
				Method loginMethod = connectCenterClass.getDeclaredMethod("login", Activity.class, boolean.class);
				// Makes the invoke below work even if the target method is not public.
				loginMethod.setAccessible(true);
				loginMethod.invoke(center, activity, switchAccount);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
		}
	} 
	
	/**
	 * Mirrors login: acts only while logged in, and swallowed failures leave the login state as it
	 * was.
	 */
	public void logout() {
		/*
		 * 反射调用登出方法
		 */
		if(center.hasLogin()) {
			Class<?> connectCenterClass;
			try {
				connectCenterClass = Class.forName("com.meltavex.mobile.rmsdk.core.RMConnectCenter");
				Method logoutMethod = connectCenterClass.getDeclaredMethod("logout");
				logoutMethod.setAccessible(true);
				logoutMethod.invoke(center);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doStat() {
		LOGD("doStat begin");
		GetClientCountRequest request = new GetClientCountRequest.Builder(feedServerTime, pageServerTime, lastInqueryTime)
			.create();
		center.request(request, new ResponseListener<GetClientCountResponse>() {

			@Override
			public void onComplete(GetClientCountResponse response) {
				if(response != null) {
					feedServerTime = response.getUpdateTime();
					pageServerTime = response.getUpdateTime();
					lastInqueryTime = response.getUpdateTime();
					LOGD(response.toString());
				}
				
			}

			@Override
			public void onRRException(RRException e) {
				LOGD(e.getMessage());
				
			}
		});
	}
	
	
	
	/**
	 * DEBUG is a false constant, so nothing is logged unless it is changed.
	 */
	private void LOGD(String msg) {
		if(DEBUG) {
			Log.d(TAG, msg);
		}
	}

}
