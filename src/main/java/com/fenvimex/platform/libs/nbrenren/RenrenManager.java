/*
 * Keeps one RenrenManager per app key in a static table, each wrapping a Renren client built from
 * the app key, secret, id and the current context from NBContextManager. Callers get an instance
 * through CreateInstance, then log in, query user info or publish feeds. Results go to a single,
 * replaceable RenrenEventListener. Login runs authorization on the current activity's UI thread
 * and maps the SDK callbacks to listener success or error. Feed publishing runs on a
 * PublishFeedThread. The public On* methods forward outcomes reported from elsewhere to the
 * listener and do nothing when no listener is set.
 */
package com.fenvimex.platform.libs.nbrenren;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.libs.nbrenren.RenrenConnect.PublishFeedThread;
import org.scribe.model.Token;
import com.meltavex.api.connect.android.Renren;
import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenAuthError;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.exception.RenrenException;
import com.meltavex.api.connect.android.feed.FeedPublishRequestParam;
import com.meltavex.api.connect.android.users.UserInfo;
import com.meltavex.api.connect.android.users.UsersGetInfoRequestParam;
import com.meltavex.api.connect.android.users.UsersGetInfoResponseBean;
import com.meltavex.api.connect.android.view.RenrenAuthListener;

import java.util.Hashtable;

public class RenrenManager {
	/**
	 * Keyed by app key and created lazily by CreateInstance; calling Initialize again replaces the
	 * table and drops every cached manager.
	 */
	private static Hashtable<String, RenrenManager> s_cInstances;

	private RenrenEventListener m_pListener;
	
	private String m_szAppId;
	private String m_szAppKey;	
	private String m_szAppSecret;
	
	private static final String LOG_TAG = "Renren";

	private Renren mRenren;
	
	public String getAppKey(){
		return m_szAppKey;
	}
	
	public String getAppSecret(){
		return m_szAppSecret;
	}
	
	public String getAppId(){
		return m_szAppId;
	}
	
	public void setEventListener(RenrenEventListener pListener) {
		m_pListener = pListener;
	}
	
	public static void Initialize() {
		s_cInstances = new Hashtable<String, RenrenManager>();
	}
	
	public static RenrenManager CreateInstance(RenrenEventListener pListener, String szAppKey, String szSecret, String szAppId) {
		// Without a current context no Renren client can be built, so null is returned before
		// anything is created or cached.
		if( GetContext() == null ) {
			JLogger.e(LOG_TAG, "GetContext() == null");
			return null;
		} 
		
		if( s_cInstances == null ) {
			Initialize(); 
		}
		
		// An existing app key returns the cached manager and ignores the secret and id passed now;
		// after CreateInstance(l, "k", "s1", "i1"), a call with ("k", "s2", "i2") still uses s1
		// and i1.
		RenrenManager pManager = s_cInstances.get(szAppKey);
		if( pManager == null ) {
			pManager = new RenrenManager();
			pManager.initialize(szAppKey, szSecret, szAppId); 
			s_cInstances.put(szAppKey, pManager);
		}
		
		// A null listener keeps whatever listener was set before; a non-null one replaces it for
		// all later callbacks.
		if( pListener != null) {
			pManager.setEventListener(pListener);
		}
		
		return pManager;
	}
	

	public static Context GetContext() {
		return NBContextManager.getInstance().getCurrentContext(); 
	}

	public static Activity GetActivity() {
		return NBContextManager.getInstance().getCurrentActivity(); 
	}	
	
	/**
	 * The private constructor forces creation through CreateInstance, which also runs initialize.
	 */
	private RenrenManager(){
	};
	
	
	private void initialize(String szAppKey, String szSecret, String szAppId){
		JLogger.e("Platform", "RenrenManager.initialize: " + szAppKey + " " + szAppId);
	
		m_szAppKey = szAppKey;
		m_szAppSecret = szSecret;
		m_szAppId = szAppId;
		
		// The context is captured once, when the manager is created.
		mRenren = new Renren(m_szAppKey, m_szAppSecret, m_szAppId, GetContext());
	}
	
	public void login() {
		JLogger.d("Platform", "RenrenManager.login");
		// When a session key is already valid, login neither starts authorization nor calls the
		// listener.
		if( !isLoggedIn() ) {
			// Authorization is posted to the current activity's UI thread, so login returns before
			// any result arrives.
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/* Start Authorization... */
					mRenren.authorize(GetActivity() ,new RenrenAuthListener() {			   
				        @Override
				        public void onComplete(Bundle values) {
				            // 授权成功
				  
				        	JLogger.d(LOG_TAG, "RenrenManager.onComplete : " + values.toString());
						    if( m_pListener != null ) {
								// The login token is built from the client's access token and
								// secret after authorization completes.
								m_pListener.onRenrenLoginSuccess(new Token(mRenren.getAccessToken(), mRenren.getSecret()));
							}  	
				        }
				       
				        @Override
				        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				            // 授权失败
				        	JLogger.d(LOG_TAG, "RenrenManager.onRenrenAuthError");
				        	
				        	// Auth error, cancelled login and cancelled authorization all end in
				        	// onRenrenLoginError, so the listener cannot tell them apart.
				        	if( m_pListener != null )
					        	m_pListener.onRenrenLoginError();       	
				        }
				       
				        @Override
				        public void onCancelLogin() {
				            // 登录被取消
				        	JLogger.d(LOG_TAG, "RenrenManager.onCancelLogin");
				        	
				        	if( m_pListener != null )
					        	m_pListener.onRenrenLoginError();
				        }
				       
				        @Override
				        public void onCancelAuth(Bundle values) {
				            // 授权被取消
				            
				        	JLogger.d(LOG_TAG, "RenrenManager.onCancelAuth : " + values.toString());
				        	
				        	if( m_pListener != null )
					        	m_pListener.onRenrenLoginError();
				        }
				   });	
				}
			});
		}
	}
	

	public void logout() {
		JLogger.d("Platform", "RenrenManager.logout");

		// Logout uses the context current now, not the one captured at creation.
		mRenren.logout(GetContext());
	}
	
	public boolean isLoggedIn() {
		return mRenren.isSessionKeyValid();
	}
	
	public long getUserId() {
		return mRenren.getCurrentUid();
	}
	
	public String getUserPictureUrl() throws RenrenException, Throwable {
		// Blocking call on the caller's thread; with no uid list it returns the main URL of the
		// first user in the response.
		UsersGetInfoResponseBean pInfos = mRenren.getUsersInfo(new UsersGetInfoRequestParam(null));
		UserInfo userInfo = pInfos.getUsersInfo().get(0);
		return userInfo.getMainurl();
	}
	
	public void getOtherUserPictureUrl(String uid) throws RenrenException, Throwable {
		AbstractRequestListener<UsersGetInfoResponseBean> listener = new AbstractRequestListener<UsersGetInfoResponseBean>() {
			@Override
			public void onRenrenError(RenrenError renrenError) {
				m_pListener.onRenrenGetOtherUserInfoError();
			}

			@Override
			public void onFault(Throwable fault) {
				m_pListener.onRenrenGetOtherUserInfoError();
			}

			@Override
			public void onComplete(UsersGetInfoResponseBean bean) {
				m_pListener.onRenrenGetOtherUserInfoSuccess(bean.getUsersInfo().get(0));
			}
		};
		
		// Asynchronous variant; the callbacks above hand the first user of the response, or an
		// error, to the listener.
		mRenren.getUsersInfo(new UsersGetInfoRequestParam(new String[]{uid}), listener);
	}
	
	public void publishFeed(String title, String desc, String appUrl, String imageUrl, String feedCaption, String actionName, String actionLink, String message) {
		FeedPublishRequestParam feed = new FeedPublishRequestParam(title, desc, appUrl, imageUrl, feedCaption, actionName, actionLink, message);
		publishFeed(feed);
	}
	
	/**
	 * Publishing runs on its own thread; an exception while creating or starting that thread is
	 * only logged and no listener callback is made.
	 */
	public void publishFeed(FeedPublishRequestParam feed) {
		try{
			PublishFeedThread thread = new PublishFeedThread(this, mRenren, feed);
			
			thread.start();
		} catch (Exception e) {
			JLogger.e("Renren", "RenrenManager.publishFeed exception!", e);
		}
	}

	public void OnLoginSucceed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenLoginSuccess(new Token(mRenren.getAccessToken(), mRenren.getSecret()));
		}
	}
	
	public void OnLoginFailed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenLoginError();
		}
	}

	public void OnPublishFeedSucceed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenPublishUpdateSuccess();
		}
	}
	
	public void OnPublishFeedFailed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenPublishUpdateError();
		}
	}

	public void OnPublishPhotoSucceed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenPublishPhotoSuccess();
		}
	}
	
	public void OnPublishPhotoFailed() {
		if( m_pListener != null ) {
			m_pListener.onRenrenPublishPhotoError();
		}
	}

}
