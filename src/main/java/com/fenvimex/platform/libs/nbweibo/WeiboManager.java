/*
 * Drives Weibo login, posting and friend-id lookup, keeping one manager per app key in a static
 * table. A request starts here, runs through the Weibo SDK and returns through a listener class
 * that calls one of the On... methods. Those methods update state and forward the outcome to the
 * one WeiboEventListener. The token is stored by AccessTokenKeeper and cached in m_cAccessToken:
 * the login listeners save it and OnLoginSucceed reloads it. A post made while logged out waits in
 * mPostMessage, mPostImage and mIsTryingToPost until the login ends.
 */
package com.fenvimex.platform.libs.nbweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.weibo.sdk.android.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.ShareActivity;
import com.weibo.sdk.android.SsoHandler;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboManager {

	private static final String		LOG_TAG				= "Platform";

	/**
	 * Maps each app key to its manager; it is null until Initialize, which replaces it with an
	 * empty table.
	 */
	private static Hashtable<String, WeiboManager> s_cWeiboManagers	= null;
	/**
	 * Static, so it holds the key of the most recently created manager and decides which one
	 * getInstance returns.
	 */
	private static String			m_szAppKey;
	private String					m_szAppSecret;
	private String					m_szAppCallback;
	private WeiboEventListener		m_pListener;

	private SsoHandler mSsoHandler;
	/**
	 * Cached token, refreshed at initialize and on login success and set to null by logout.
	 */
	private Oauth2AccessToken		m_cAccessToken		= null;

	private Weibo					mWeibo				= null;

	private String					mPostMessage;									// message waiting to be posted after login
	private String					mPostImage;										// Base64 image waiting to be posted after login
	private boolean					mIsTryingToPost;                                // a post is waiting for the login to finish
	/**
	 * Reset by requestFriendIds, filled by its listener and cleared by logout.
	 */
	StringBuffer					mFriendIds;										// friend ids of the current user

	private WeiboManager() {
		JLogger.v("Weibo", "Weibo Class Created");
	}
	

	public String getAppKey() {
		return m_szAppKey;
	}

	public String getAppSecret() {
		return m_szAppSecret;
	}

	public String getAppCallback() {
		return m_szAppCallback;
	}

	public Oauth2AccessToken getAccessToken() {
		return m_cAccessToken;
	}

	/* --------------------------------------------------------------------------- */
	/* Singleton */
	/* --------------------------------------------------------------------------- */

	public static void Initialize() {
		s_cWeiboManagers = new Hashtable<String, WeiboManager>();
	}

	/**
	 * Returns null before any CreateInstance. Example: after creating managers for keys A and then
	 * B, this returns B's. It still does so after CreateInstance(A) is called again, because that
	 * call finds A in the table and skips initialize.
	 */
	public static WeiboManager getInstance() {
		WeiboManager pInstance = null;
		if (s_cWeiboManagers != null) {
			pInstance = s_cWeiboManagers.get(m_szAppKey);
		}
		return pInstance;
	}

	/**
	 * Returns null when there is no current context, which initialize needs to read the stored
	 * token. Otherwise it reuses the manager for the key or builds and registers a new one. A null
	 * listener keeps the old listener.
	 */
	public static WeiboManager CreateInstance(WeiboEventListener pListener,
			String szAppKey, String szSecret, String szUrlScheme) {
		WeiboManager pManager = null;
		if (GetContext() == null) {
			JLogger.e(LOG_TAG, "GetContext() == null");
			return pManager;
		}

		if (s_cWeiboManagers == null) {
			Initialize();
		}

		pManager = s_cWeiboManagers.get(szAppKey);
		if (pManager == null) {
			pManager = new WeiboManager();
			pManager.initialize(szAppKey, szSecret, szUrlScheme);
			s_cWeiboManagers.put(szAppKey, pManager);
		}
		if (pListener != null) {
			pManager.setEventListener(pListener);
		}
		return pManager;
	}

	public static Activity GetActivity() {
		return NBContextManager.getInstance().getCurrentActivity();
	}

	public static Context GetContext() {
		return NBContextManager.getInstance().getCurrentContext();
	}

	private void initialize(String szAppKey, String szSecret,
			String szUrlScheme) {
		m_szAppKey = szAppKey;
		m_szAppSecret = szSecret;
		m_szAppCallback = szUrlScheme;

		if (m_szAppKey == null)
			m_szAppKey = "";

		if (m_szAppSecret == null)
			m_szAppSecret = "";

		if (m_szAppCallback == null)
			m_szAppCallback = "";
		
		mWeibo = Weibo.getInstance(m_szAppKey, m_szAppCallback);
		// Picks up any token saved by an earlier login, so isLoggedIn can be true without a new
		// login.
		m_cAccessToken = AccessTokenKeeper.readAccessToken(GetContext());
	}

	public void setEventListener(WeiboEventListener listener) {
		m_pListener = listener;
	}

	/* --------------------------------------------------------------------------- */
	/* Weibo Management */
	/* --------------------------------------------------------------------------- */
	public void login() {
		// The SSO handler is created and started on the current activity's UI thread. The outcome
		// arrives in AuthDialogListener, which calls OnLoginSucceed or OnLoginFailed.
		GetActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSsoHandler = new SsoHandler(NBContextManager.getInstance().getCurrentActivity(), mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
			
		});
	}//end login()

	/**
	 * After this, isLoggedIn is false and getFriendIds returns "no_id". A post waiting for the
	 * login stays pending.
	 */
	public void logout() {
		JLogger.i(LOG_TAG, "Weibo Logout");
		AccessTokenKeeper.clear(GetContext());
		m_cAccessToken = null;
		mFriendIds = null;
	}

	/**
	 * Forwards an activity result to the handler of the last login; before any login it does
	 * nothing.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * False with no cached token; otherwise the token's own isSessionValid decides.
	 */
	public boolean isLoggedIn() {
		boolean bResult = false;
		if (m_cAccessToken == null) {
			return bResult;
		}

		long expiresTime = m_cAccessToken.getExpiresTime();
		JLogger.i(LOG_TAG, "Session Will Expire at " + expiresTime);

		// Check whether session valid
		bResult = m_cAccessToken.isSessionValid();
		return bResult;
	}

	/**
	 * When logged out, stores the text and image, marks the post as pending and starts a login.
	 * OnLoginSucceed then calls this method again, while OnLoginFailed reports a publish error
	 * instead.
	 */
	public void postMessageWithImage(String szMessage, String szImageBase64) {
		// [0]If not login, login first !	
		if (!isLoggedIn()) {
            mIsTryingToPost = true;
            mPostMessage = szMessage;
            mPostImage = szImageBase64;
            login();
            return ;
        }
		
		// [1]publish to Weibo
        JLogger.d("Post Weibo", "---->Ready to post1");
        
        String filePath = null;
        try {
                // The image goes to a folder under external storage named after the main
                // activity's local class name. mkdir creates only that last folder, and each post
                // overwrites weiboUpload.png.
                File descriptor = new File(
                    Environment.getExternalStorageDirectory(),
                    NBContextManager.getInstance().getMainActivity().getLocalClassName()
                );
                if (!descriptor.exists()) {
                    descriptor.mkdir();
                }
                File fout = new File(descriptor, "weiboUpload.png");
                FileOutputStream fileOutputStream = new FileOutputStream(fout);
                // The Base64 text is decoded to bytes, then to a bitmap, then written as PNG; the
                // quality value 90 is ignored for PNG.
                byte[] decodedString = Base64.decode(szImageBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                filePath = fout.getPath();
                JLogger.d("Weibo Post", filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // end of image saving
                
            Activity weiboActivity = NBContextManager.getInstance().getCurrentActivity();
            Intent intent = new Intent(weiboActivity, ShareActivity.class);
            // The share screen gets the token, the text and the image path.
            intent.putExtra("com.weibo.sdk.android.accesstoken", m_cAccessToken.getToken()); // OAuth2.0
            intent.putExtra("com.weibo.sdk.android.content", szMessage);
            intent.putExtra("com.weibo.sdk.android.pic.uri", filePath);
            JLogger.d("Post Weibo", "---->Ready to post2");
            weiboActivity.startActivity(intent);
    }

	/**
	 * Brings the main activity back from the post activity; REORDER_TO_FRONT moves an existing
	 * instance to the front instead of starting a new one. It then reports a publish success or
	 * error.
	 */
	public void onPostMessageWithImageDone(boolean success) {
		//back to the main app
		Activity weiBoActivity = NBContextManager.getInstance().getPostActivity();
        Intent intent = new Intent();
        intent.setClass(weiBoActivity,
                NBContextManager.getInstance().getMainActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        weiBoActivity.startActivity(intent);
		
		if (m_pListener!=null) {
			if (success) {
				m_pListener.onWeiboPublishUpdateSuccess();
			}else {
				m_pListener.onWeiboPublishUpdateError();
			}
		}
	}

	
	
	/**
	 * Only logs when logged out. The buffer is replaced before the request, so the answer's ids
	 * land in an empty buffer; the listener is bound to the manager getInstance returns.
	 */
	public void requestFriendIds(long userId, int count, int startCursor) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo try to request friends");
		if (!isLoggedIn()) {
			JLogger.e("WeiboManager", "you need login to weibo");
			return;
		}

		mFriendIds = new StringBuffer();// init the buffer

		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(m_cAccessToken);

		friendshipsAPI.friendsIds(userId, count, startCursor,
				new WeiboRequestFriendListener(WeiboManager.getInstance()));

	}


	/**
	 * Gives comma-separated ids, for example "11,22" after an answer with ids [11,22]. Gives
	 * "no_id" before any request, after logout, or while the buffer is empty.
	 */
	public String getFriendIds() {
		
		String szResult;
		if (mFriendIds == null) {
			szResult = "no_id";
		}else {
			szResult = mFriendIds.toString();
			if (szResult.isEmpty()) {
				szResult = "no_id";
			}
		}     

		
		return szResult;
		
	}
	
	
	public void OnRequestFriendSucceed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo OnRequestFriendSucceed");
		if (m_pListener != null) {
			m_pListener.onWeiboRequestFriendSuccess();
		}
	}
	
	public void OnRequestFriendFailed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo OnRequestFriendFail");
		if (m_pListener != null) {
			m_pListener.onWeiboRequestFriendError();
		}
	}
	
	/**
	 * Reloads the token the login listener just saved. A pending post is resent, and the flag is
	 * cleared only after that call. Otherwise it starts the uid request, whose outcome brings
	 * onWeiboLoginSuccessWithId or onWeiboLoginError, and then fires onWeiboLoginSuccess.
	 */
	public void OnLoginSucceed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo On Login Succeed!");
		m_cAccessToken = AccessTokenKeeper.readAccessToken(GetContext());
		if (mIsTryingToPost) {
			postMessageWithImage(mPostMessage, mPostImage);
			mIsTryingToPost = false;
		}else {
			// [1] Get User ID
			GetUserID();
			// [2] Notify the listener of the login
			if (m_pListener != null) {
				m_pListener.onWeiboLoginSuccess();
			}
		}
	}

	/**
	 * During a pending post the failure becomes a publish error and ends the pending state; the
	 * stored text and image stay until the next post overwrites them.
	 */
	public void OnLoginFailed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo On Login Failed");
		if (mIsTryingToPost) {
			if (m_pListener != null) {
				m_pListener.onWeiboPublishUpdateError();
			}
			mIsTryingToPost = false;
		}else {
			if (m_pListener != null) {
				m_pListener.onWeiboLoginError();
			}
		}
	}

	public void OnPublishFeedSucceed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Succeed in Publishing Feed!");
		if (m_pListener != null) {
			m_pListener.onWeiboPublishUpdateSuccess();
		}
	}

	public void OnPublishFeedFailed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Failed in Publishing Feed!");
		if (m_pListener != null) {
			m_pListener.onWeiboPublishUpdateError();
		}
	}
	
	/*---------------------Get User ID -----------------------------------------------*/
	public void GetUserID() {
		// Uses the cached token; the answer reaches the manager that getInstance returns.
		AccountAPI accountApi = new AccountAPI(m_cAccessToken);
		accountApi.getUid(new WeiboGetUserIDListener(WeiboManager.getInstance()));
	}

	/**
	 * Without a listener the answer is not parsed. {"uid":12345} yields "12345", because getString
	 * turns a number into text. Unparseable text or a missing uid gives onWeiboLoginError.
	 */
	public void OnGetUserIDSucceed(String info) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Succeed in Getting User ID!" + info);
		if (m_pListener == null)
			return;
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e1) {
			m_pListener.onWeiboLoginError();
			e1.printStackTrace();
			return;
		};
		try {
			String szUserID = json.getString("uid");
			JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo UID = " + szUserID);
			m_pListener.onWeiboLoginSuccessWithId(szUserID);
		} catch (JSONException e) {
			e.printStackTrace();
			m_pListener.onWeiboLoginError();
			JLogger.i(WeiboConstants.LOGCAT_TAG, "== Returned Weibo UID Json String is invalid!");
		}
	}

	/**
	 * Reported as a login error even when onWeiboLoginSuccess has already fired.
	 */
	public void OnGetUserIDFailed() {
		if (m_pListener != null)
			m_pListener.onWeiboLoginError();
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Failed in Getting User ID!");
	}
	
	/*---------------------Get User Screen Name -----------------------------------------------*/
	
	public void GetUserScreenName() {
		AccountAPI accountApi = new AccountAPI(m_cAccessToken);
		accountApi.getUserScreenName(new WeiboGetUserScreenNameListener(this));
	}
	
	/**
	 * Only logs the name, for example "abc" from {"screen_name":"abc"}; the listener is never
	 * told, and bad JSON is just logged.
	 */
	public void OnGetUserScreenNameSucceed(String info) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Succeed in Getting User Name!" + info);
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e1) {
			JLogger.i(WeiboConstants.LOGCAT_TAG, "== Returned Weibo User Name Json String is invalid!");
			e1.printStackTrace();
			return;
		};
		try {
			String szScreenName = (String) json.get("screen_name");
			JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Screen Name = " + szScreenName);
		} catch (JSONException e) {
			JLogger.i(WeiboConstants.LOGCAT_TAG, "== Returned Weibo User Name Json String is invalid!");
			e.printStackTrace();
		}
	}

	public void OnGetUserScreenNameFailed() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "== Weibo Failed in Getting User Name!");
	}
	
}
