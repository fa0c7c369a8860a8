/*
 * Exposes the native platform, social networks, analytics, ads, local notifications, billing and a
 * review dialog to Unity as instance methods on one shared plugin object. All state is held in
 * static fields. Instance() makes the plugin and the callback delegate once, and each Create
 * method stores a manager that later calls use. The Facebook, Twitter and Weibo methods check for
 * a missing manager, but the NBConnect, ad, notification and payment methods call theirs directly,
 * so their Create method must run first. Results of social, chat and billing actions come back to
 * Unity as messages through the shared delegate rather than as return values.
 */
package com.fenvimex.monsterslayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.notification.android.LocalNotificationManager;
import com.fenvimex.analytics.Analytics;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.rentavik.RentavikManager;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.libs.nbfacebook.FacebookManager;
import com.fenvimex.platform.libs.nbtwitter.TwitterManager;
import com.fenvimex.platform.libs.nbweibo.WeiboManager;
import com.fenvimex.platform.payment.android.v3.GooglePaymentManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MonsterSlayerSocialPlugin 
{
	/**
	 * Shared by every call through these statics; set by Instance and the Create methods and never
	 * cleared here.
	 */
	static RentavikManager s_rentavikManager;
	static FacebookManager s_facebookManager = null;
	static GooglePaymentManager s_googlePaymentManager;
	static LocalNotificationManager s_localNotificationManager;
	static NBConnect s_nbConnect;
	static TwitterManager s_twitterManager = null;
	static WeiboManager s_weiboManager = null;
	static MonsterSlayerSocialPlugin s_instance = null;
	static MonsterSlayerConnectDelegate s_monsterSlayerConnectDelegate = null;
	
	/**
	 * Creates the plugin and the delegate together on the first call only; the delegate must exist
	 * before any Create method hands it to a manager, so Instance has to be called before them.
	 */
	static public MonsterSlayerSocialPlugin Instance()
	{
	    if(s_instance == null)
	    {
	        s_instance=new MonsterSlayerSocialPlugin();
	        s_monsterSlayerConnectDelegate = new MonsterSlayerConnectDelegate();
	    }
	    
	    return s_instance;
	}
	
	public void CreateNBConnectInstance()
	{
		s_nbConnect = NBConnect.getInstance();
	}
	
	/**
	 * Needs CreateNBConnectInstance first, since s_nbConnect is used without a check; appId is
	 * only logged.
	 */
	public void TryConnect(String appId, String hashSalt)
	{	
		Log.d("Fenvimex Platform", "MonsterSlayerSocialPlugin.TryConnect. appId: " + appId);
		s_nbConnect.loginInBackground();
	}
	
	public void SetLoginRetries(int iRetries)
	{
		s_nbConnect.setLoginRetries(iRetries);
	}
	
	public String GetFenvimexID()
	{
		return s_nbConnect.getFenvimexId();
	}
	
	public String GetDeviceInfo()
	{
		return s_nbConnect.GetDeviceInfo();
	}
	
	public void OpenDashboard()
	{
		s_nbConnect.openDashboardScreen();
	}
	
	public void CloseDashboard()
	{		
		s_nbConnect.closeDashboardScreen();
	}
	
	public String GetPersonString()
	{
		return s_nbConnect.getPersonString();
	}
	
	public String GetPersonStringSignature()
	{
		return s_nbConnect.getPersonStringSignature();
	}
	
	/**
	 * The delegate is attached before the room loads, so the load result (ChatRoomDidLoad or
	 * ChatRoomDidNotLoad) and later chat messages reach Unity.
	 */
	public void ChatInitRoom(String szRoomId)
	{
		s_nbConnect.setChatDelegate(s_monsterSlayerConnectDelegate);
		s_nbConnect.loadGameChat(szRoomId);
	}
	
	public void ChatSendMessage(String szMessage)
	{
		s_nbConnect.chatSendMessage(szMessage);
	}
	
	//facebook manager instance creation
	public void CreateFacebookInstance(String szAppKey, String szSecret, String szUrlScheme)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayerSocialPlugin.CreateFacebookInstance. App ID: " + szAppKey);
		// Replaces any earlier manager. Until this runs, the Facebook methods below do nothing, or
		// return false or null.
		s_facebookManager = FacebookManager.CreateInstance(s_monsterSlayerConnectDelegate, szAppKey, szSecret, szUrlScheme);
	}

	public void LoginFacebook()
	{
		if(s_facebookManager != null)
			s_facebookManager.login();
	}	
	
	public boolean IsLoggedInToFacebook()
	{
	    return (s_facebookManager != null) ? s_facebookManager.isLoggedIn() : false;
	}
	
	public void LogoutFacebook()
	{
	    if(s_facebookManager != null)
	    	s_facebookManager.logout();
	}
		
	public void GetUserIdOnFacebook() 
	{
		if(s_facebookManager != null)
			s_facebookManager.getUserId();			
	}
	
	/**
	 * The "with access token" call maps to the manager's WithApp variant and the "without" call to
	 * WithoutApp; the results reach Unity through the delegate's friends callbacks.
	 */
	public void TryGetFacebookFriendsWithAccessToken(){
		if(s_facebookManager != null)
			s_facebookManager.TryGetFacebookFriendsWithApp();
	}
	
	public void TryGetFacebookFriendsWithoutAccessToken(){
		if(s_facebookManager != null)
			s_facebookManager.TryGetFacebookFriendsWithoutApp();
	}
	
	/**
	 * Returns null when no manager exists; the index is passed to the manager without any range
	 * check here.
	 */
	public String GetFacebookFriendInfo(int pIndex)
	{
		return (s_facebookManager != null) ? s_facebookManager.getFriendInfo(pIndex) : null;
	}
	
	public String GetFacebookToken()
	{
		return (s_facebookManager != null) ? s_facebookManager.GetFacebookToken() : null;
	}
	
	//twitter manager instance creation
	public void CreateTwitterInstance(String szAppKey, String szSecret, String szUrlScheme)
	{
		s_twitterManager = TwitterManager.CreateInstance(s_monsterSlayerConnectDelegate, 
				szAppKey, szSecret, szUrlScheme);
	}

	public void LoginTwitter()
	{
		if(s_twitterManager != null)
			s_twitterManager.login();
	}
	
	public boolean IsLoggedInToTwitter()
	{
	    return (s_twitterManager != null) ? s_twitterManager.isLoggedIn() : false;
	}

	public void LogoutTwitter()
	{
	    if(s_twitterManager != null)
	    	s_twitterManager.logout();
	}
	
	public void GetUserIdOnTwitter()
	{
		if(s_twitterManager != null)
			s_twitterManager.requstUserInfo();			
	}
	
	/**
	 * The image goes as base64 text; the outcome reaches Unity as TwitterPostDone or
	 * TwitterPostCancelled through the delegate.
	 */
	public void TryPostTwitterMessage(String message, String imageBase64)
	{
	    if(s_twitterManager != null)
	    	s_twitterManager.postMessageWithImage(message, imageBase64);
	}

	//weibo manager instance creation
	public void CreateWeiboInstance(String szAppKey, String szSecret, String szUrlScheme)
	{
		s_weiboManager = WeiboManager.CreateInstance(s_monsterSlayerConnectDelegate, 
				szAppKey, szSecret, szUrlScheme);
	}
	
	public void LoginWeibo()
	{
		if(s_weiboManager != null)
			s_weiboManager.login();
	}
	
	public boolean IsLoggedInToWeibo()
	{
	    return (s_weiboManager != null) ? s_weiboManager.isLoggedIn() : false;
	}
	
	public void LogoutWeibo()
	{
	    if(s_weiboManager != null)
	    	s_weiboManager.logout();
	}
	
	public void TryPostWeiboMessage(String message, String imageBase64)
	{
	    if(s_weiboManager != null)
	    	s_weiboManager.postMessageWithImage(message, imageBase64);
	}
	
	public void AnalyticsSetFenvimexID(String fenvimexID)
	{
		// The id must be decimal text within int range, such as "12345"; text like "abc" or
		// "3000000000" makes Integer.parseInt throw NumberFormatException to the caller.
		Analytics.setFenvimexId(Integer.parseInt(fenvimexID));
	}
	public void AnalyticsRegisterEventWithAttributes(String pEventName, String szJsonData)
	{
		String jsonString;
		try {
			// Expects JSON such as {"attrs":...}; only the value under attrs is logged and passed
			// on. Bad JSON or a missing attrs key is logged, and the event is dropped.
			jsonString = new JSONObject(szJsonData).getString("attrs");
			JLogger.d("Localytics", "Attribute: " + jsonString);
			Analytics.logEvent(pEventName, jsonString, null);
		} catch (JSONException e) {
			JLogger.d("Localytics",e.getMessage());
		}
	}
				
	/**
	 * Registers one banner and one interstitial under fixed names; ShowRentavikBanner and
	 * ShowRentavikInterstitial need this to have run first.
	 */
	public void CreateRentavikManager()
	{
		s_rentavikManager=RentavikManager.GetInstance();
		// The ads work on the game's main activity, with the publisher ids and zones of its config.
		NBConfig config = NBContextManager.getInstance().getConfig();
		s_rentavikManager.setContext(NBContextManager.getInstance().getMainActivity());
		s_rentavikManager.addRentavikBanner("MonsterSlayer Banner", config.getRentavikBannerPubId(), config.getRentavikBannerZone(), View.NO_ID);
		s_rentavikManager.addRentavikInterstitial("MonsterSlayer Interstitial", config.getRentavikInterstitialPubId(), config.getRentavikInterstitailZone(), "");
	}
	
	//rentavik method abstraction
	public void ShowRentavikBanner(boolean visible)
	{
		s_rentavikManager.showRentavikBanner(visible);
	}
	
	public void ShowRentavikInterstitial()
	{
		s_rentavikManager.showRentavikInterstitial();
	}
	
	//local notification manager creation
	public void CreateLocalNotificationManager()
	{
		s_localNotificationManager=LocalNotificationManager.Instance();
	}
	
	//local notification push abstraction
	public void PushNotification(int seconds, String message)
	{
		// Needs CreateLocalNotificationManager first; the delay and text are passed on unchanged.
		s_localNotificationManager.PushNotification(seconds,message);
	}
	
	public void ClearAllNotification()
	{
		s_localNotificationManager.ClearAllNotification();
	}
	
	//google play payment manager creation
	public void CreateGooglePaymentManager()
	{
		s_googlePaymentManager=GooglePaymentManager.getInstance();
		// Results go to Unity through the delegate; the manager works on the game's main activity.
		s_googlePaymentManager.setPaymentListener(s_monsterSlayerConnectDelegate);
		s_googlePaymentManager.onCreate(NBContextManager.getInstance().getMainActivity());
	}
	
	public boolean RequestPurchase(String productId)
	{
		// Only starts the request, so the result is always true; the real outcome comes later
		// through the delegate's purchase callbacks.
		s_googlePaymentManager.requestPurchase(productId, "inapp", "");
		return true;
	}
	
	public void ConfirmPurchaseByJson(String purchase_data_str)
	{
		// Needs CreateGooglePaymentManager first; the outcome reaches Unity as PurchaseConfirmed
		// or PurchaseNotConfirmed with the product id.
		s_googlePaymentManager.confirmPurchase(purchase_data_str);

	}
	
	public boolean IsPaymentSupported()
	{
		return s_googlePaymentManager.isPaymentSupported();
	}
	
	public void ShowWriteReviewAlert(String title, String message, String okButton, String cancelButton)	
	{
		JLogger.d("MonsterSlayer Connect","Write Review Alert Comes in");
		 try {
		 // The dialog is built inside a runnable posted to the UI thread, because Android views
		 // must be created there; this method returns before the dialog shows.
		 NBContextManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
	         @Override
	         public void run() {              
	    	
	    	AlertDialog.Builder alert = new AlertDialog.Builder(NBContextManager.getInstance().getCurrentContext());
			
			alert.setTitle(title);
			alert.setMessage(message);
			
			alert.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 
					//Send this message to Unity
					//Once user agree to review 
					UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "UserAgreedToReview", "");
				 }
			});		
			// A null listener means cancel just dismisses the dialog; only the positive button
			// notifies Unity.
			alert.setNegativeButton(cancelButton, null);

			alert.create().show();
	         
		 } // run()
		 }); // Activity.runOnUI
		 } // try {
		 catch (Exception exp) {
		 // This catch only covers getting the activity and posting the runnable; anything thrown
		 // later inside run happens on the UI thread, outside this try.
		 JLogger.e("Crash", exp.getClass().getName() + " > " + exp.getMessage());
		 } // catch (Exception exp)
	}
}
