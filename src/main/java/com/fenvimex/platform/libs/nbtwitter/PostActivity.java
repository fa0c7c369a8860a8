/*
 * An Android screen for writing a tweet. It builds its layout and views from resource names looked
 * up through NBUnityConnectPlugin, fills the editor from an intent extra and registers itself with
 * NBContextManager. A live counter checks the text against 140 characters and turns the send
 * button on or off. A picture from external storage is shown when it can be decoded. Close and
 * send hand control to TwitterManager, while the counter and the delete-picture icon first ask for
 * confirmation before clearing the text or hiding the picture.
 */
package com.fenvimex.platform.libs.nbtwitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;

import java.io.File;

public class PostActivity extends Activity implements OnClickListener
{
	/**
	 * The limit is checked against String.length(), so it counts UTF-16 chars rather than visible
	 * characters.
	 */
	public final static int TWITTER_MAX_LENGTH = 140;
	/**
	 * Intent extra key that holds the text used to fill the editor when the screen opens.
	 */
	public static final String EXTRA_CONTENT = "com.twitter.android.content";

	private Button mSend;
	private EditText mEdit;
	private TextView mTextNum;
	private FrameLayout mPiclayout;



	/**
	 * Stays null when the upload file is missing or can't be decoded, and then the picture frame
	 * is hidden.
	 */
	private Bitmap mPic = null;

	private String mContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Layouts and ids are resolved by name at runtime, so each named resource must exist in
		// the host package.
		setContentView(NBUnityConnectPlugin.getInstance().getResourceId("twitter_post_view", "layout"));		


		mContent = getIntent().getStringExtra(EXTRA_CONTENT);


		NBContextManager.getInstance().registerPostActivity(this);

		//close button
		Button close = (Button) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("btnClose", "id"));
		close.setOnClickListener(this);

		//send button
		mSend = (Button) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("btnSend", "id"));
		mSend.setOnClickListener(this);

		//text limit unit, tapping it offers to clear the text
		LinearLayout total = (LinearLayout) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("ll_text_limit_unit", "id"));
		total.setOnClickListener(this);

		mTextNum = (TextView) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("tv_text_limit", "id"));

		ImageView pic = (ImageView) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("ivDelPic", "id"));
		pic.setOnClickListener(this);

		mEdit = (EditText) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("etEdit", "id"));
		// Worked example: 100 chars shows 40 in gray with send enabled, exactly 140 shows 0 and
		// stays enabled, and 150 shows 10 in red with send disabled.
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String text = mEdit.getText().toString();
				int len = text.length();


				if (len <= TWITTER_MAX_LENGTH)
				{
					len = TWITTER_MAX_LENGTH -len;
					mTextNum.setTextColor(getResources().getColor(NBUnityConnectPlugin.getInstance().getResourceId("text_num_gray", "color")));
					// Guarding with isEnabled skips the setEnabled call when the state is already
					// right.
					if(!mSend.isEnabled())
						mSend.setEnabled(true);
				}
				else
				{
					len = len - TWITTER_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
					if(mSend.isEnabled())
						mSend.setEnabled(false);
				}
				mTextNum.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		// The text is set only after the watcher is attached, so onTextChanged runs for the
		// prefilled content. Without that order, the counter and send state would not match the
		// initial text.
		mEdit.setText(mContent);

		//set the picture
		mPiclayout = (FrameLayout) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("flPic", "id"));


		//set Bitmap
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(),NBContextManager.getInstance().getMainActivity().getLocalClassName());
		// Path is external storage root, then a folder named after the main activity's local class
		// name, then twitterUpload.png.
		File mediaFile = new File(imageFileFolder, "twitterUpload.png");
	

	
        mPic =  BitmapFactory.decodeFile(mediaFile.getPath());

	JLogger.d("Post Twitter", mPic==null?"cannot decode file":"decode file successfully!");
		//no picture found
		if (mPic == null) 
		{
			mPiclayout.setVisibility(View.GONE);
		}
		else 
		{
			mPiclayout.setVisibility(View.VISIBLE);
			ImageView image = (ImageView) findViewById(NBUnityConnectPlugin.getInstance().getResourceId("ivImage", "id"));
			image.setImageBitmap(mPic);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Resource ids come from runtime lookups rather than constants, so an if-chain is used
		// instead of a switch.
		int vid = v.getId();

		if(vid == NBUnityConnectPlugin.getInstance().getResourceId("btnClose", "id"))
		{
            // Closing reports a failed post to TwitterManager; this method does not finish the
            // activity itself.
            TwitterManager.getInstance().onPostFailed();
		}
		else if(vid == NBUnityConnectPlugin.getInstance().getResourceId("btnSend", "id")) 
		{					
			// Publishes the current text of mEdit, with the user's edits.
			TwitterManager.getInstance().publishPost(mEdit.getText().toString());			
		}
		else if(vid == NBUnityConnectPlugin.getInstance().getResourceId("ll_text_limit_unit", "id"))
		{								
			// Confirming clears the editor, which fires the watcher again and resets the counter
			// to 140 in gray.
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(NBUnityConnectPlugin.getInstance().getResourceId("twitter_attention", "string"))
			.setMessage(NBUnityConnectPlugin.getInstance().getResourceId("twitter_delete_content", "string") )
			.setPositiveButton(NBUnityConnectPlugin.getInstance().getResourceId("twitter_ok", "string"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mEdit.setText("");

				}
			})
			.setNegativeButton(NBUnityConnectPlugin.getInstance().getResourceId("twitter_cancel", "string"), null)
			.create();
			dialog.show();							
		}
		else if(vid == NBUnityConnectPlugin.getInstance().getResourceId("ivDelPic", "id"))
		{
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(NBUnityConnectPlugin.getInstance().getResourceId("twitter_attention", "string"))
			.setMessage(NBUnityConnectPlugin.getInstance().getResourceId("twitter_delete_pic", "string"))
			.setPositiveButton(NBUnityConnectPlugin.getInstance().getResourceId("twitter_ok", "string"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This only hides the frame; mPic keeps its bitmap, and send passes just the
					// text to publishPost.
					mPiclayout.setVisibility(View.GONE);

				}
			})
			.setNegativeButton(NBUnityConnectPlugin.getInstance().getResourceId("twitter_cancel", "string"), null)
			.create();
			dialog.show();				
		}

	}	
}
