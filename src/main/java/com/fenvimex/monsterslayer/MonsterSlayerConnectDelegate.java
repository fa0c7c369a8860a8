/*
 * Turns native platform, social-network, chat and Google Play billing callbacks into string
 * messages for the Unity scene, so Unity code can react to native events without holding Java
 * references. Every callback logs first, and most then send one message whose method name encodes
 * the outcome. Its argument is an id, a count, a boolean, an error text or JSON, or an empty
 * string when there is nothing to pass. The delegate keeps no fields, so callbacks can arrive in
 * any order and in any number. Billing callbacks that carry purchase data and signatures share one
 * helper that packs them into a single JSON object.
 */
package com.fenvimex.monsterslayer;

import android.util.Log;
import android.view.View;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBChatDelegate;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBConnectEventListener;
import com.fenvimex.platform.libs.nbfacebook.FacebookEventListener;
import com.fenvimex.platform.libs.nbrenren.RenrenEventListener;
import com.fenvimex.platform.libs.nbtwitter.TwitterEventListener;
import com.fenvimex.platform.libs.nbweibo.WeiboEventListener;
import com.fenvimex.platform.payment.android.v3.GooglePaymentListener;
import org.scribe.model.Token;
import com.meltavex.api.connect.android.users.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the platform, the social network managers and chat, and forwards most of
 * them to Unity as UnitySendMessage calls on the "FenvimexPlatformManager" object. The method names
 * passed there must match methods on that Unity object, or the message is dropped on the Unity
 * side.
 */
public class MonsterSlayerConnectDelegate implements NBConnectEventListener, 
												    FacebookEventListener, TwitterEventListener,
												    WeiboEventListener, RenrenEventListener,
												    NBChatDelegate, GooglePaymentListener
{
	/**
	 * Only logged, like the two id callbacks below; Unity is not told of these, though the plugin
	 * exposes GetDeviceInfo and GetFenvimexID to read them on demand.
	 */
	@Override
	public void onReceiveDeviceInfo(String szDeviceInfo) 
	{
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onReceiveDeviceInfo = " + szDeviceInfo);
	}

	@Override
	public void onReceiveFenvimexId(String szFenvimexId) 
	{
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onReceiveFenvimexId = " + szFenvimexId);
	}

	@Override
	public void onPlayerLoggedOutWithNewFenvimexId(String szFenvimexId) 
	{
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onPlayerLoggedOutWithNewFenvimexId = " + szFenvimexId);
	}
	
	/**
	 * The root view is ignored; Unity only gets the open signal with an empty argument, and the
	 * close callback below does the same.
	 */
	@Override
	public void onDashboardOpened(View fenvimexPlatformRootView) 
	{
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onDashboardOpened");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "DashboardOpening", "");
	}
	
	@Override
	public void onDashboardClosed(View fenvimexPlatformRootView) {
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onDashboardClosed");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "DashboardClosing", "");
	}	
	
	/**
	 * Unlike the other callbacks, this one answers the platform rather than Unity: it confirms the
	 * registration reward through the NBConnect singleton, and Unity hears nothing of the
	 * registration.
	 */
	@Override
	public void onRegistrationCompleted() 
	{
		Log.d("Fenvimex Platform", "NBConnectDelegate.onRegistrationCompleted");
		NBConnect.getInstance().giveRegistrationRewardSuccess();
	}

	@Override
	public void onConnectionSuccess() 
	{
		Log.d("Fenvimex Platform", "NBConnectDelegate.onConnectionSuccess");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ConnectionSuccess", "");
	}
	
	@Override
	public void onConnectionFailed() 
	{
		JLogger.d("Fenvimex Platform", "NBConnectDelegate.onConnectionFailed");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ConnectionFailed", "");
	}

	@Override
	public void onFacebookLoginError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookDidNotLogin", "");
	}

	/**
	 * The access token is not forwarded; Unity gets only the success signal and can read the token
	 * later through the plugin's GetFacebookToken.
	 */
	@Override
	public void onFacebookLoginSuccess(Token pAccessToken) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookLoginSuccess!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookDidLogin", "");
	}

	@Override
	public void onFacebookGetUserIdDidComplete(String pUserId) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.FacebookGetUserIdDidComplete!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookGetUserIdDidComplete", pUserId);
		
	}

	@Override
	public void onFacebookGetUserIdDidNotComplete() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookGetUserIdDidNotComplete!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookGetUserIdDidNotComplete", "");
	}	
	
	/**
	 * Facebook publish results, error and success alike, are only logged; Unity gets no message
	 * for either.
	 */
	@Override
	public void onFacebookPublishUpdateError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookPublishUpdateError!");		
	}

	@Override
	public void onFacebookPublishUpdateSuccess() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookPublishUpdateSuccess!");		
	}
	
	/**
	 * The friend count goes as decimal text, so 12 friends becomes the argument "12"; single
	 * friends can then be read by index through the plugin's GetFacebookFriendInfo.
	 */
	@Override
	public void onFacebookGetFriendsDidComplete(int size) {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.FacebookGetFriendsWithAppDidComplete!");		
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookGetFriendsWithAccessTokenDidComplete", String.valueOf(size));
	}

	/**
	 * The error code string is passed to Unity unchanged as the message argument.
	 */
	@Override
	public void onFacebookGetFriendsDidNotComplete(String errorCode) {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.FacebookGetFriendsWithAppDidNotComplete!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookGetFriendsWithoutAccessTokenDidNotComplete", errorCode);
	}
	
	@Override
	public void onFacebookInviteFriendsDidComplete() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookInviteFriendsDidComplete!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookInviteFriendsDidComplete", "");
	}

	@Override
	public void onFacebookInviteFriendsDidNotComplete() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onFacebookInviteFriendsDidNotComplete!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "FacebookInviteFriendsDidNotComplete", "");
	}

	@Override
	public void onTwitterLoginError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterDidNotLogin", "");
	}

	@Override
	public void onTwitterLoginSuccess(Token accessToken) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterLoginSuccess!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterDidLogin", "");
	}

	/**
	 * A publish error reaches Unity as TwitterPostCancelled, so the Unity side cannot tell a user
	 * cancel from a failed post.
	 */
	@Override
	public void onTwitterPublishUpdateError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterPublishUpdateError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterPostCancelled", "");
	}

	@Override
	public void onTwitterPublishUpdateSuccess() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterPublishUpdateSuccess!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterPostDone", "");
	}

	/**
	 * Friend request results, here and in the success callback below, are only logged.
	 */
	@Override
	public void onTwitterRequestFriendError() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterGetFriendError");
      	
	}

	@Override
	public void onTwitterRequestFriendSuccess() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterGetFriendSuccess");

	}
	/**
	 * The Twitter user id is the argument of TwitterGetUserId; the failure case sends an empty
	 * argument instead.
	 */
	@Override
	public void onTwitterGetUserIdDidComplete(String twitterid) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterGetUserIdSuccess");		
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterGetUserId", twitterid);
	}

	@Override
	public void onTwitterGetUserIdDidNotComplete() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onTwitterGetUserIdError");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "TwitterGetUserIdFailed", "");				
	}


	@Override
	public void onWeiboLoginError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "WeiboDidNotLogin", "");
	}

	/**
	 * This plain success sends nothing; Unity learns of a Weibo login only through
	 * onWeiboLoginSuccessWithId, which carries the id as the WeiboDidLogin argument.
	 */
	@Override
	public void onWeiboLoginSuccess() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");		
	}

	@Override
	public void onWeiboLoginSuccessWithId(String szId) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");		
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "WeiboDidLogin", szId);		
	}

	@Override
	public void onWeiboPublishUpdateError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "WeiboPostFailed", "");
	}

	@Override
	public void onWeiboPublishUpdateSuccess() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "WeiboPostDone", "");
	}

	/**
	 * Weibo friend request results, success and error alike, are only logged.
	 */
	@Override
	public void onWeiboRequestFriendSuccess() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");
	}

	@Override
	public void onWeiboRequestFriendError() {
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onWeiboLoginError!");
	}
	
	@Override
	public void onRenrenLoginError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenLoginError!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "RenrenDidNotLogin", "");
	}

	/**
	 * As with Facebook, the token is dropped and only the login signal goes to Unity.
	 */
	@Override
	public void onRenrenLoginSuccess(Token pAccessToken) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenLoginSuccess!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "RenrenDidLogin", "");
	}

	/**
	 * Renren publish results, for both updates and photos, are only logged.
	 */
	@Override
	public void onRenrenPublishUpdateError() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenPublishUpdateError!");
	}

	@Override
	public void onRenrenPublishUpdateSuccess() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenPublishUpdateSuccess!");
	}
	
	@Override
	public void onRenrenPublishPhotoError()
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenPublishPhotoError!");
	}	

	@Override
	public void onRenrenPublishPhotoSuccess()
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenPublishPhotoSuccess!");
	}

	
	@Override
	public void onRenrenGetOtherUserInfoError() 
	{
		  JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenGetOtherUserInfoError!");
	      UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "RenrenDidNotGetOtherUserPictureUrl", "");
	}

	/**
	 * Of the whole user record only the main URL is forwarded, under a picture-URL message name;
	 * userInfo must not be null, or the getMainurl call throws NullPointerException.
	 */
	@Override
	public void onRenrenGetOtherUserInfoSuccess(UserInfo userInfo) 
	{
	      JLogger.d("Fenvimex Platform", "MonsterSlayer.onRenrenGetOtherUserInfoSuccess!");
	      UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "RenrenDidGetOtherUserPictureUrl", userInfo.getMainurl());
	}

	//Chat Delegate
	@Override
	public void chatDelegateMsgReceived(String msg) 
	{
		// The chat text goes to Unity unchanged as the argument.
		JLogger.d("Fenvimex Platform", "MonsterSlayer.chatDelegateMsgReceived!");
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ChatMessageReceived", msg);		
	}

	@Override
	public void chatDelegateRoomDisconnect() 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.chatDelegateRoomDisconnect!");	
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ChatRoomDisconnected", "");		
	}

	
	//chat room load callback
	@Override
	public void chatRoomLoadedWithMessages(String msgs) 
	{
		// The loaded room history arrives as one string and is forwarded whole as the
		// ChatRoomDidLoad argument.
		JLogger.d("Fenvimex Platform", "MonsterSlayer.chatRoomLoadedWithMessages!");	
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ChatRoomDidLoad", msgs);		
	}

	//chat room load fail callback
	@Override
	public void chatRoomLoadFailWithError(String error) 
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.chatRoomLoadFailWithError!");	
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "ChatRoomDidNotLoad", error);		
	}
	
	//Google Play payment callbacks
	@Override
	public void onBillingSupported(boolean bSupported)
	{
		// The flag goes as Java's text form of a boolean, "true" or "false".
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onBillingSupported: " + bSupported);
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "BillingSupported", String.valueOf(bSupported));
	}

	@Override
	public void onCheckPendingPurchases(boolean bSuccess, String[] arrayPurchaseData, String[] arrayPurchaseSignature)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onCheckPendingPurchases: " + bSuccess);
		// The pending purchases go to Unity as one JSON object of two index-aligned arrays.
		String szPending = bSuccess ? purchasesJson(arrayPurchaseData, arrayPurchaseSignature) : "";
		// On failure the arrays are never read and Unity gets PendingPurchasesNotChecked with an
		// empty argument; on success with two purchases it gets text like
		// {"data":[d0,d1],"signature":[s0,s1]}.
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", bSuccess ? "PendingPurchasesChecked" : "PendingPurchasesNotChecked", szPending);
	}

	/**
	 * Failed purchase requests are split into owned, unavailable, cancelled and other errors, each
	 * a separate Unity message that carries the product id, so Unity can match the result to the
	 * request it made.
	 */
	@Override
	public void onRequestPurchaseItemOwned(String szProductId)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRequestPurchaseItemOwned: " + szProductId);
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "PurchaseItemOwned", szProductId);
	}

	@Override
	public void onRequestPurchaseItemUnavailable(String szProductId)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRequestPurchaseItemUnavailable: " + szProductId);
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "PurchaseItemUnavailable", szProductId);
	}

	@Override
	public void onRequestPurchaseUserCancelled(String szProductId)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRequestPurchaseUserCancelled: " + szProductId);
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "PurchaseCancelled", szProductId);
	}

	@Override
	public void onRequestPurchaseOtherError(String szProductId)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onRequestPurchaseOtherError: " + szProductId);
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "PurchaseFailed", szProductId);
	}

	@Override
	public void onPurchaseStateChanged(String szPurchaseData, String szPurchaseSignature)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onPurchaseStateChanged: " + szPurchaseData);
		// A single purchase is wrapped in one-element arrays so that Unity parses the same JSON
		// shape as for pending purchases, e.g. {"data":[d],"signature":[s]}.
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", "PurchaseStateChanged",
				purchasesJson(new String[] { szPurchaseData }, new String[] { szPurchaseSignature }));
	}

	@Override
	public void onConfirmPurchase(boolean bSuccess, String szProductId)
	{
		JLogger.d("Fenvimex Platform", "MonsterSlayer.onConfirmPurchase: " + bSuccess + " " + szProductId);
		// The flag only picks the message name; the product id is sent either way.
		UnityPlayer.UnitySendMessage("FenvimexPlatformManager", bSuccess ? "PurchaseConfirmed" : "PurchaseNotConfirmed", szProductId);
	}

	/**
	 * Builds {"data":[...],"signature":[...]} with both arrays kept in their given order, so index
	 * i of each belongs to the same purchase. Both arrays must be non-null, since they go straight
	 * into Arrays.asList.
	 */
	private static String purchasesJson(String[] arrayPurchaseData, String[] arrayPurchaseSignature)
	{
		try {
			return new JSONObject().put("data", new JSONArray(Arrays.asList(arrayPurchaseData)))
					.put("signature", new JSONArray(Arrays.asList(arrayPurchaseSignature))).toString();
		} catch (JSONException e) {
			// An empty string matches what onCheckPendingPurchases sends on failure, so Unity sees
			// the same empty argument whether the check or the JSON building failed.
			return "";
		}
	}
}
