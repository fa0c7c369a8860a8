/*
 * Shows a text field with a confirm button and hands the typed text back to the platform activity.
 * onCreate loads the layout and view ids by name through NBUnityConnectPlugin.getResourceId. It
 * then applies the optional length limit, single-line mode and starting text from the intent
 * extras, and keeps the callback id. The OK button and the back key both end in inputFinish.
 * inputFinish starts NBPlatformActivity with the text, the stored callback id and a request code
 * extra of 100, then closes this page.
 */
package com.fenvimex.platform.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.activity.NBPlatformActivity;

public class NBInputPageActivity extends Activity{
	
	/**
	 * Taken from the "callbackId" extra and sent back unchanged so the caller can match the reply
	 * to its request; it stays null when the intent carries no extras.
	 */
	String callbackId;
	EditText inputText;
	Button inputButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JLogger.d("Platform", "NBInputPageActivity onCreate");
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme( NBUnityConnectPlugin.getInstance().getResourceId( "Transparent", "style" )); 
		setContentView(NBUnityConnectPlugin.getInstance().getResourceId("plugin_input_view", "layout"));
		inputText = (EditText) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("plugin_inputText", "id"));
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// getInt yields 0 for a missing key, so an absent or zero maxLength leaves the field
			// unlimited; a value of 8 caps input at 8 characters.
			if(extras.getInt("maxLength") != 0) {
				InputFilter maxLengthFilter = new InputFilter.LengthFilter(extras.getInt("maxLength"));
				inputText.setFilters(new InputFilter[]{maxLengthFilter});
			}
			// Single-line mode is the default when the extra is absent.
			inputText.setSingleLine(extras.getBoolean("singleLine", true));
			inputText.setText(extras.getString("showText"));
			callbackId = extras.getString("callbackId");
		}
		inputText.requestFocus();
		// Keeps the soft keyboard open as soon as the page appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		inputButton = (Button)findViewById(NBUnityConnectPlugin.getInstance().getResourceId("plugin_ok_button", "id"));
		inputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputFinish();
			}
		});
	}
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        JLogger.d("Platform", "NBInputPageActivity onDestroy");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JLogger.d("Platform", "NBInputPageActivity onPause");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        JLogger.d("Platform", "NBInputPageActivity onResume");
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		JLogger.d("Platform", "keyCode=" + keyCode);
		boolean ret;
		// Back does not just close the page; it submits the current text like the OK button and
		// consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			inputFinish();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Replies by starting the platform activity with extras rather than through setResult; finish
	 * then removes this page, so each submission is delivered once.
	 */
	private void inputFinish() {
		String text = inputText.getText().toString();
		JLogger.d("Platform", "NBInputPageActivity text="+text);
		Intent intent = new Intent();
		intent.setClass(NBInputPageActivity.this, NBPlatformActivity.class);
		intent.putExtra("inputText", text);
		intent.putExtra("callbackId", callbackId);
		intent.putExtra("requestCode", 100);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
}
