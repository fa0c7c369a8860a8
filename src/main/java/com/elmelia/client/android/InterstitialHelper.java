/*
 * Drives a full-screen interstitial ad screen for a host activity. setupLayout makes the window
 * untitled and full-screen, and 100 ms later createViews does one of three things: it closes at
 * once when VDO.dismiss is set, it shows a splash image, or it builds the ad web view from the
 * intent extras. While the splash shows, the screen waits for messages on VDO.splashHandler. Code
 * 5 carries the ad bundle and code 6 means there is no ad. The web view reports back through the
 * animation listener, and onDestroy passes the stored exit status to the callback and clears
 * shared state.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

class InterstitialHelper extends ActivityHelper implements VDOWebViewClient.animationEndListener{
	Activity activity;
	VDOWebViewClient mywebView;
	ImageView splashImage;
	boolean status;
	
	InterstitialHelper(Activity anActivity, String adtype, int adCode) {
		super(anActivity, adtype, adCode);
		this.activity = anActivity;
	}
	@Override
	void setupLayout() {
		// requestWindowFeature must run before any content view is set, which is one reason view
		// building is posted for later instead of done here.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 // build the views shortly after the window has been set up
		 Handler handler = new Handler();
		 Runnable r = new Runnable() {
		     public void run() {
		    	 createViews();
		     }
		 };
		 handler.postDelayed(r, 100);	
	}
	

	void createViews(){
		 // A pending dismissal is consumed (reset to false) so it applies once, and the screen
		 // closes with status false.
		 if(VDO.dismiss==true){
			 VDO.dismiss = false;
			 onExitAnimationEnd(false);
		 }
		 else{
			
			// The launching intent is expected to carry extras. A "startWithSplash" value of "1"
			// selects the splash path, and any other value or none goes straight to the ad.
			Bundle b = activity.getIntent().getExtras();
			String splash=(String) b.get("startWithSplash");
			if(splash !=null && splash.equals("1"))
			{
				splashImage = new ImageView(activity.getApplicationContext());
				splashImage.setImageBitmap(VDO.splashImage);
				splashImage.setScaleType(ScaleType.FIT_XY);
				// The shared bitmap is taken over and the static reference cleared, so a later
				// screen does not show it again.
				VDO.splashImage = null;
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
				splashImage.setLayoutParams(p);
				splashImage.setBackgroundColor(Color.RED);
				activity.setContentView(splashImage);

				createHandler();
			}
			else
			{
				updateActivityUI(b);
			}
		 }	
	}
	
	 private void createHandler() {
		 // Installs the handler that other code posts to while the splash is up. It is created
		 // here on the thread running createViews, the one the posted runnable ran on.
		 VDO.splashHandler = new Handler()
		 {
			 
			 @Override
			 public void handleMessage(Message msg) {
				 switch(msg.what){
				 case 5:
					{
						splashImage.setVisibility(View.GONE);
				    	// For message 5, obj must be the ad Bundle.
				    	Bundle data = (Bundle)msg.obj;
				    	updateActivityUI(data);
					}
					 break;
					 
				 case 6:
						 // For message 6, when the configuration has not loaded yet, the playlist
						 // is started with the API key before the screen closes through
						 // updateActivityUI(null).
						 if(!VDO.boLoaded.get())
							BackgroundPlaylist.getInstance(activity.getApplicationContext(), VDO.getApiKey(activity.getApplicationContext()));
						 splashImage.setVisibility(View.GONE);
				    	updateActivityUI(null);
					 break;
				 }
			 }
		};
	}

	private void updateActivityUI(Bundle b)
	{
		// A null bundle means nothing to show, so the screen closes with status false. Only
		// FormatType "interstitial" builds a web view, and any other type leaves the current
		// content in place.
		if(b == null){onExitAnimationEnd(false);} 
		else{  	
	    	String adType= (String) b.get("FormatType");
		    	 if(adType.equals("interstitial")){
		    		 mywebView = new VDOWebViewClient(activity, b, this);
	 				activity.setContentView(mywebView);		               	
		    	}
		  }	
	}
	@Override
	Dialog onCreateDialog(int id) {return null;}
	@Override
	void onPause() {}
	@Override
	void onResume() {}
	@Override
	void onDestroy() {
		// status holds whatever onExitAnimationEnd or setExitStatus last stored, and is false if
		// neither ran.
		VDOCommons.invokeCallback(null, adCode, status,true);
		PropertyList.setPropertyValueForKey("kTempLinearAds", null);
		VDO.currentActivity=null;
	
	}
	@Override
	void onStart() {}
	@Override
	void onStop() {}
	@Override
	void onUserLeaveHint() {}
	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
	   
		// Back steps through the web view history and exits through the web view only when it
		// can't go back; with no web view it finishes directly. Every key event returns true, so
		// all are consumed.
		if (action == KeyEvent.ACTION_DOWN){
			switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	if(mywebView!=null){
	        	if(!mywebView.goBack()){
	        		mywebView.exitFromActivity(this);}
	        	}
	        	else{
	        		activity.finish();
	        	}
	            return true;
	        }
	       }
		return true;
	}
	@Override
	String getAdType() {
		return null;
	}

		public void onExitAnimationEnd(boolean status){
			this.status = status;
			// A banner ad code resets the expand state of the current banner view; every other code
			// resets the ad object's playing state.
			if(adCode==VDO.AD_TYPE_BANNER){
				VDO.currentBannerView.setExpandState(false);
				}
			else{
				VDO.currentAdObject.setPlayingstate(false);
			}
			activity.finish();
		} 
		public void onEnterAnimationEnd(Bundle b){
		
			// When isClick is "1", the click URL is loaded with the flag true in place of the ad
			// HTML.
			String htmlData =(String)b.get("AdData");
			String isClick = (String) b.get("isClick");
			if(isClick!=null && isClick.equals("1")){
				String clickurl = (String) b.get("clickurl");
				mywebView.loadAdData(clickurl, true);
			}
			else{
				mywebView.loadAdData(htmlData, false);
			}
		}
	
		@Override
		void setExitStatus(boolean status) {
			this.status = status;
		}
}
