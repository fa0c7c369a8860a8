package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Behaviour of the full-screen ad activity ({@link VDOWebActivity}), which forwards its
 * lifecycle, keys, dialogs and results here.
 */
abstract class ActivityHelper {
	/** Ad type code of the ad shown: pre app, in app or banner. */
	final int adCode;
	/**
	 * The format type as the activity's intent gave it, or null when the intent has no
	 * "FormatType" extra.
	 */
	final String adType;

	/**
	 * The activity argument is not stored by this class.
	 */
	ActivityHelper(Activity anActivity, String adtype, int adCode) {
		this.adType = adtype;
		this.adCode = adCode;
	}

	abstract void setupLayout();

	abstract Dialog onCreateDialog(int id);

	abstract void onPause();

	abstract void onResume();

	abstract void onDestroy();

	abstract void onStart();

	abstract void onStop();

	abstract void onUserLeaveHint();

	abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	abstract boolean onKeyDown(int keyCode, KeyEvent event);

	abstract String getAdType();

	abstract void setExitStatus(boolean status);
}
