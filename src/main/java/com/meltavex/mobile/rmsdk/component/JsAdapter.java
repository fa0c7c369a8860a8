package com.meltavex.mobile.rmsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.mobile.rmsdk.component.util.StringUtils;

/**
 * Java side of the page's JavaScript bridge. It returns the game-start data to the caller of the
 * hosting activity.
 */
public class JsAdapter {
	private static final boolean DEBUG = false;
	private static final String TAG = "JsAdapter";
	
	private Activity mActivity = null;
	
	///////////////////////////////////// Javascript Adpater In Java ///////////////////////////////////
	public JsAdapter(Activity activity) {
		super();
		mActivity = activity;
	}
	
	public static void LOGD(String log) {
		if(DEBUG) {
			Log.d(TAG, log);
		}
	}
	
	/**
	 * Game Start interface in javascript,
	 * puts the given values into the result intent and finishes the activity
	 * 
	 * @param inviteeUid : the invite id
	 * @param friendId : the renren id that the user who send pk want to fight with 
	 * @param friendScore : the friend's score
	 * @param invitedFeedNotes : base64 encoded notes of the invite
	 */
	public void startGame(String inviteeUid, String friendId, String friendScore, String invitedFeedNotes) {
		Intent intent = new Intent();
		//生成返回给调用方的intent
		if(!TextUtils.isEmpty(inviteeUid)) {
			intent.putExtra("invite_id", inviteeUid);
		}
		
		if(!TextUtils.isEmpty(friendId)) {
			intent.putExtra("friend_id", friendId);
		}
		
		if(!TextUtils.isEmpty(friendScore)){
			intent.putExtra("friend_score", friendScore);
		}
		
		LOGD("[[Undecoded Notes]]==>" + invitedFeedNotes);
		
		//把分享内容解码后放入intent中
		if(!TextUtils.isEmpty(invitedFeedNotes)) {
			String decodedNotes = StringUtils.base64Decode(invitedFeedNotes);
			// The notes are stored only when decoding yields non-empty text. Otherwise
			// "invite_notes" is left out.
			if(!TextUtils.isEmpty(decodedNotes)){
				intent.putExtra("invite_notes", decodedNotes);
			}
			LOGD("[[Decoded Notes]]==>" + decodedNotes);
		}
		
		//返回结果并结束界面
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}
}
