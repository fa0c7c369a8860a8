/*
 * Keeps one manager per app key in a static table and wraps the SDK connect center for login, feed
 * and link publishing, share screens, friend lookup and payment. CreateInstance needs a current
 * context from NBContextManager; it then builds, configures and registers each manager on first
 * use. Publishing runs on worker threads, and the login listener and those threads call back into
 * the On* methods. The On* methods pass results to the optional RenrenEventListener. Activity
 * results must be forwarded through onActivityResult or onActivityResultForAll, so that share
 * answers become photo events and all other results go to the center.
 */
package com.fenvimex.platform.libs.nbrenren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.libs.nbrenren.RenrenEventListener;
import org.scribe.model.Token;
import com.meltavex.mobile.rmsdk.component.share.ShareActivity;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.feed.PublishFeedRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;
import com.meltavex.mobile.rmsdk.oauthimpl.beanrequest.BeanRequestImpl;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;
import com.meltavex.mobile.tinyclient.payment.PaymentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

public class RenrenMobileManager {
	/**
	 * Maps an app key to its manager; CreateInstance fills it lazily, and Initialize empties it.
	 */
	private static Hashtable<String, RenrenMobileManager> s_cInstances;
	private static final String LOG_TAG = "RenrenMobile";
	private String m_szAppKey;
	private String m_szAppSecret;
	private String m_szAppId;
	
	
	/**
	 * Optional: every On* method checks it for null, so events are dropped until a listener is
	 * set.
	 */
	private RenrenEventListener m_pListener;
	
	public String getAppKey()
	{ 
		return m_szAppKey; 
	}
	
	public String getAppSecret()
	{ 
		return m_szAppSecret; 
	}
	
	public String getAppId()
	{ 
		return m_szAppId; 
	}
	
	/**
	 * Swaps in an empty table, so managers made earlier are no longer found by CreateInstance or
	 * reached by onActivityResultForAll.
	 */
	public static void Initialize()
	{
		s_cInstances = new Hashtable<String, RenrenMobileManager>();
	}
	
	/**
	 * Returns null without touching the table when there is no current context. The lookup uses
	 * the app key alone, so a later call with the same key keeps the first secret and id: after
	 * ("k","s1","i1"), a call with ("k","s2","i2") returns the manager still set up with s1 and
	 * i1. A non-null listener replaces the old one; a null listener leaves it in place.
	 */
	public static RenrenMobileManager CreateInstance(RenrenEventListener pListener, String szAppKey, String szSecret, String szAppId) 
	{
		if (RenrenMobileManager.GetContext() == null) {
			JLogger.e(LOG_TAG, "GetContext() == null");
			return null;
		}
		
		if (s_cInstances == null) {
			Initialize();
		}
		RenrenMobileManager pManager = s_cInstances.get(szAppKey);
		if (pManager == null)
		{
			pManager = new RenrenMobileManager();
			pManager.initialize(szAppKey, szSecret, szAppId);
			s_cInstances.put(szAppKey, pManager);
		}
		
		if (pListener != null)
		{
			pManager.setEventListener(pListener);
		}
		
		return pManager;
	}
	
	public void setEventListener(RenrenEventListener pListener) 
	{
		m_pListener = pListener;
	}
	
	/**
	 * Set in initialize, which CreateInstance runs before storing the manager; most instance
	 * methods use it directly.
	 */
	public RMConnectCenter mRMCenter;
	/**
	 * Binds the center taken from the current context to this app's key, secret and id, then
	 * registers listeners. The login listener sends SDK login results back to OnLoginSucceed and
	 * OnLoginFailed, while the auth-verify listener only logs.
	 */
	private void initialize(String szAppKey, String szSecret, String szAppId) {
		JLogger.d("Platform", "RenrenMobileManager.initialize: " + szAppKey+" "+szAppId);
		
		m_szAppKey = szAppKey;
		m_szAppSecret = szSecret;
		m_szAppId = szAppId;
		mRMCenter = RMConnectCenter.getInstance(GetContext());
		mRMCenter.setClientInfo(m_szAppKey, m_szAppSecret, m_szAppId);
		
		mRMCenter.initFromLauncher(GetActivity());
		mRMCenter.setAuthVerifyListener(new RMConnectCenter.AuthVerifyListener() {
            @Override
            public void onAuthVerifySuccess() {  
            	JLogger.e("Platform", "RenrenManager.onAuthVerifySuccess");
            }
            @Override
            public void onAuthVerifyFailed() {
            	JLogger.e("Platform", "RenrenManager.onAuthVerifyFailed");
            }
        });
		mRMCenter.setLoginListener(new RenrenMobileLoginListener(this));
        mRMCenter.setBeanRequestImpl(BeanRequestImpl.getInstance(GetContext()));
	}
	
	public RMConnectCenter getRMCenter(){
		return mRMCenter;
	}
	
	/**
	 * Starts an SDK login only when none is active; the result comes back later through
	 * RenrenMobileLoginListener, not as a return value.
	 */
	public void login() {
		JLogger.d("RenrenMobileManager", "RenrenManager.login");
		JLogger.d("RenrenMobileManager", "is login?" + this.isLoggedIn());
		if (this.isLoggedIn() == false)
			mRMCenter.login(GetActivity());
	}
	public void logout() {
		JLogger.d("RenrenMobileManager", "RenrenMobileManager.logout");
		mRMCenter.logout();
	}
	public boolean isLoggedIn() {
		
		return mRMCenter.hasLogin();
	}
	
	/**
	 * Returns with only a debug log when not logged in, so the listener gets no failure event.
	 * Otherwise it builds the request and hands it to the overload, which runs it on a new thread.
	 */
	public void publishFeed(String title, String desc, String appUrl, String imageUrl, String actionName, String actionLink, String message) {
		if (this.isLoggedIn() == false) {
			JLogger.d("RenrenMobileManager", "you need login");
			return;
		}
		PublishFeedRequest.Builder build = new PublishFeedRequest.Builder(title, desc, appUrl)// 標題//描述//target
				.setActionName(actionName)	//按鈕訪問的名字
				.setActionLink(actionLink)					//你的網頁或app 的網址
				.setImageSrc(imageUrl)	//圖片的網址
				.setMessage(message);
		PublishFeedRequest feed = build.create();

		this.publishFeed(feed);
		
	}
	/**
	 * Returns at once after starting one thread per call, and the outcome arrives later via
	 * OnPublishFeedSucceed or OnPublishFeedFailed. This overload does no login check, and an
	 * exception while starting the thread is only logged.
	 */
	public void publishFeed(PublishFeedRequest feed) {
		try {
			PublishMobileFeedThread thread = new PublishMobileFeedThread(this, mRMCenter, feed);
			thread.start();
		} catch (Exception e) {
			JLogger.e("RenrenMobileManager", "RenrenMobileManager.publishFeed exception!", e);
		}
	}
	
	/**
	 * Follows the feed path: when not logged in it returns silently, and otherwise it builds a
	 * request from the URL and title.
	 */
	public void publishLinkShareFeed(String title, String desc, String appUrl, String imageUrl, String message) {
		if (this.isLoggedIn() == false) {
			JLogger.d("RenrenMobileManager", "you need login");
			return;
		}
		PublishLinkShareRequest.Builder build = new PublishLinkShareRequest.Builder(appUrl, title)
				.setComment(message)
				.setDesc(desc)
				.setThumbUrl(imageUrl);	//圖片的網址
		PublishLinkShareRequest feed = build.create();

		this.publishLinkShareFeed(feed);
		
	}
	/**
	 * Runs the request on its own thread and does no login check; the result arrives through the
	 * publish-feed callbacks.
	 */
	public void publishLinkShareFeed(PublishLinkShareRequest feed) {
		try {
			PlublishMobileLinkShareFeedThread thread = new PlublishMobileLinkShareFeedThread(this, mRMCenter, feed);
			thread.start();
		} catch (Exception e) {
			JLogger.e("RenrenMobileManager", "RenrenMobileManager.publishLinkShareFeed exception!", e);
		}
	}
	/**
	 * Does no login check and opens the SDK share screen instead of posting directly. If that
	 * screen answers with ShareActivity.REQUEST_CODE, onActivityResult reports it as a photo
	 * event.
	 */
	public void publishShareLink(String title, String desc, String appUrl, String imageUrl, String message) {
		PublishLinkShareRequest feedRequest = new PublishLinkShareRequest.Builder(
				appUrl, title)
				.setComment(message)
				.setDesc(desc)
				.setThumbUrl(imageUrl).create();
		ShareActivity.share(GetActivity(), feedRequest);
	}
	
	/**
	 * Draws the current activity's decor view into a bitmap of the same size, writes it to a fixed
	 * file in the cache directory (overwriting the last one), and opens the share screen with that
	 * file. A view of width or height 0 makes Bitmap.createBitmap throw.
	 */
	public void publishSharePhoto(String imageTitle) {
		View view = GetActivity().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        
        String fileName = "my_screen_shot_upload.png";
        String path = GetContext().getCacheDir().getAbsolutePath();
        File screenShotFile = new File(path + "/" + fileName);
        FileOutputStream fout;
		try {
			fout   = new FileOutputStream(screenShotFile);             
	        final ByteArrayOutputStream os = new ByteArrayOutputStream();
	        
	        // Quality 100 is the highest setting; the whole image is buffered in memory before it
	        // is written.
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
	        byte[] array = os.toByteArray();
	        fout.write(array);
	        os.close();
	        fout.close();
		} catch (MalformedURLException e) {
			// After an IO error the method still recycles the bitmap and opens the share screen
			// with the same file path.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Frees the pixel memory; this is done only after the bytes have been copied out, and the
        // bitmap must not be used afterwards.
        bmp.recycle();
        ShareActivity.share(GetActivity(),
                		screenShotFile,
                		imageTitle);

	}
	/**
	 * Sends a blocking request on the calling thread for page 1 with a page size of 2000, so
	 * friends beyond the first 2000 are not fetched. It returns null if the request throws.
	 */
	public GetFriendsResponse getFriends() {
		GetFriendsResponse response = null;
		 
		GetFriendsRequest request = new GetFriendsRequest.Builder()
		.setPage(1).setPageSize(2000).create();
		
		try {
			response = this.mRMCenter.request(request);
		} catch (RRException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * The total passed is price times quantity: a price of 6.0 and quantity 3 give 18.0. The
	 * current millisecond count and a time formatted as yyyy-MM-dd HH:mm:ss are passed alongside.
	 * An RRException is only printed, and the listener is not told.
	 */
	public void startPayment(String partnerId, String appChannel, String goodsTitle, double goodsPrice, long goodsQuantity) {
	    try {
			PaymentActivity.start(GetContext(), "3g.payment.create", "1.0", partnerId, "MD5",
					String.valueOf(System.currentTimeMillis()), goodsTitle, goodsPrice*goodsQuantity, goodsQuantity, appChannel, DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString(), goodsPrice, null, null, null, "abcde12345fghijk");
		} catch (RRException e) {
			e.printStackTrace();
		}
	}
		


	/**
	 * Reads NBContextManager on every call, so it can return a different object, or null, over
	 * time; only CreateInstance checks for null.
	 */
	public static Context GetContext()
	{
		return NBContextManager.getInstance().getCurrentContext();
	}
	public static Activity GetActivity()
	{
		return NBContextManager.getInstance().getCurrentActivity();
	}
	
	/**
	 * Logs the user fields, shows a toast, and then gives the listener a scribe Token built from
	 * the user's access token and the center's secret.
	 */
	public void OnLoginSucceed() 
	{
		UserInfo userInfo =mRMCenter.getUserInfo();
		JLogger.d("RenrenMobileManager",  "Renren.setUserInfo: " + userInfo.getHeadUrl());
		JLogger.d("RenrenMobileManager",  "Renren.setUserInfo: " + userInfo.getScope());
		JLogger.d("RenrenMobileManager",  "Renren.setUserInfo: " + userInfo.getUserId());
		JLogger.d("RenrenMobileManager",  "Renren.setUserInfo: " + userInfo.getUserName());
		
		Toast.makeText(GetContext().getApplicationContext(), "renren login success", Toast.LENGTH_LONG).show();

		if (m_pListener != null) {
			m_pListener.onRenrenLoginSuccess(new Token(mRMCenter.getUserInfo().getAccessToken(),mRMCenter.getSecret()));
		}
	}

	/**
	 * Also reached when the user cancels the login.
	 */
	public void OnLoginFailed()
	{
		if (m_pListener != null) {
			m_pListener.onRenrenLoginError();
		}
	}

	public void OnPublishFeedSucceed()
	{
		if (m_pListener != null) {
			m_pListener.onRenrenPublishUpdateSuccess();
		}
	}

	public void OnPublishFeedFailed()
	{
		if (m_pListener != null) {
			m_pListener.onRenrenPublishUpdateError();
		}
	}

	public void OnPublishPhotoSucceed()
	{
		if (m_pListener != null) {
			m_pListener.onRenrenPublishPhotoSuccess();
		}
	}

	public void OnPublishPhotoFailed()
	{
		if (m_pListener != null) {
			m_pListener.onRenrenPublishPhotoError();
		}
	}

	/**
	 * Results carrying ShareActivity.REQUEST_CODE are handled here as photo outcomes, with
	 * RESULT_OK meaning success, and are not passed to the center. Every other request code goes
	 * to mRMCenter.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == ShareActivity.REQUEST_CODE) {
			// The share screen's answer: shared or not.
			if (resultCode == Activity.RESULT_OK) {
				OnPublishPhotoSucceed();
			} else {
				OnPublishPhotoFailed();
			}
			return;
		}
		mRMCenter.onActivityResult(requestCode, resultCode, data);
	}

	/** Hands an activity result to every manager. */
	public static void onActivityResultForAll(int requestCode, int resultCode, Intent data)
	{
		// Does nothing before any CreateInstance or Initialize.
		if (s_cInstances != null) {
			// With several managers registered, a share result fires the photo callback on each of
			// them.
			for (RenrenMobileManager manager : s_cInstances.values()) {
				manager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
