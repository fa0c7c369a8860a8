package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The full-screen ad. Its intent names the ad's FormatType and adCode; an {@link InterstitialHelper}
 * builds the screen and gets every lifecycle call.
 */
public class VDOWebActivity extends Activity {
	private ActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Without an "adCode" extra the ad counts as an in-app video.
		helper = new InterstitialHelper(this, intent.getStringExtra("FormatType"), intent.getIntExtra("adCode", VDO.AD_TYPE_IN_APP_VIDEO));
		// Window features are requested before the activity's content is set up.
		helper.setupLayout();
		super.onCreate(savedInstanceState);
		// closeCurrentBanner finishes the activity set here.
		VDO.currentActivity = this;
	}

	/** Tells the helper whether the ad ends as played (true) when the activity goes. */
	public void setExitStatus(boolean status) {
		helper.setExitStatus(status);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return helper.onCreateDialog(id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		helper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		helper.onResume();
	}

	@Override
	protected void onPause() {
		// The helper hears pause, stop, destroy and leave-hint before the platform handles them,
		// and start, resume and results after it.
		helper.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		helper.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		helper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		helper.onUserLeaveHint();
		super.onUserLeaveHint();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		helper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called; every key goes only to the helper.
		return helper.onKeyDown(keyCode, event);
	}
}
