/*
 * Handles the GCM library's callbacks on the IntentService worker thread. Registration,
 * unregistration and error events are logged and relayed through the GcmManager display broadcast,
 * and registration ids are forwarded to ServerUtilities. Incoming messages become a status-bar
 * notification and a toast only while GcmManager reports the game paused. The toast has to be
 * posted through the Handler built in onStartCommand. Each notification id comes from a shared
 * static counter. The sender id is read from GcmManager when the service is constructed, so
 * GcmManager.Initialize must already have run.
 */
package com.fenvimex.platform.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBContextManager;

public class FenvimexGCMIntentService extends GCMBaseIntentService
{
	private Handler m_pHandler;
	/**
	 * Static, so the counter carries on across service instances for the life of the process.
	 */
	private static int m_iStartId = 0;
	
    public FenvimexGCMIntentService() 
    {
        super( GcmManager.GetInstance().getGcmSenderId() );
    }
	
    
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) 
	{
		// onStartCommand runs on the main thread, so this Handler is bound to the main looper and
		// a fresh one replaces the last on each start.
		m_pHandler = new Handler();
		
		return super.onStartCommand( intent, flags, startId );
	}
	

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered( Context context, String registrationId ) 
    {
    	JLogger.i( "Platform", "FenvimexGCMIntentService. Device registered: regId = " + registrationId );
        // The text is looked up by resource name at runtime; if the name is missing, the id is 0
        // and getString throws Resources.NotFoundException.
        GcmManager.displayGcmMessage( context, getString( getResources().getIdentifier( "gcm_registered", "string", getPackageName() ) ) );
        ServerUtilities.register( context, registrationId );
    }

    
    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered( Context p_cContext, String p_szRegId ) 
    {
        JLogger.i( "Platform", "FenvimexGCMIntentService. Device unregistered" );
        GcmManager.displayGcmMessage( p_cContext, getString( getResources().getIdentifier( "gcm_unregistered", "string", getPackageName() ) ) );
        
        if ( GCMRegistrar.isRegisteredOnServer( p_cContext ) )
        {
            ServerUtilities.unregister( p_cContext, p_szRegId );
        } 
        else 
        {
            // This callback results from the call to unregister made on
            // ServerUtilities when the registration to the server failed.
            JLogger.i( "GCMBaseIntentService", "Ignoring unregister callback" );
        }
    }

    
    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage( Context p_cContext, Intent p_cIntent ) 
    {
    	try
    	{
    		JLogger.i( "Platform", "DemoActivity. Received message" );
            
    		JLogger.d( "Platform", "FenvimexGCMIntentService.onMessage: " + p_cIntent.toString() );
    		// A message intent without extras throws here, so the catch at the end only logs it
    		// and nothing is shown.
    		JLogger.d( "Platform", "FenvimexGCMIntentService.onMessage: " + p_cIntent.getExtras().toString() );
    		JLogger.d( "Platform", "FenvimexGCMIntentService.onMessage: message=" + p_cIntent.getExtras().getString( "message" ) );
    		
    		// While the game is not paused, a message is only logged and produces neither a
    		// notification nor a toast.
    		if ( GcmManager.GetInstance().isGamePaused() )
    		{       
    			final String message = p_cIntent.getExtras().getString( "message" );

    			generateNotification( p_cContext, message );

    			// The anonymous Runnable can capture only final locals, so the context and message
    			// are copied into final variables.
    			final Context fContext = p_cContext;
    			final String fMessage = p_cIntent.getExtras().getString( "message" );

    			// Show the message as a toast on the service's thread
    			m_pHandler.post( new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					JLogger.d( "Platform", "NBGCMIntentService: show: " + fMessage );
    					Toast.makeText( fContext, fMessage, Toast.LENGTH_LONG ).show();
    				}
    			} );
    		}
    	}
    	catch ( Exception e )
    	{
    		JLogger.e( "GCM", "FenvimexGCMIntentService.onMessage EXCEPTION! " + e.toString() + " @ " + e.getMessage() );
    	}
    }
    	
    /**	
   	 * Notify the user of a new general notification, using the Android Notification Manager
   	 */
   	protected void generateNotification( Context p_cContext, String p_szMessage ) 
   	{
   		JLogger.e( "Platform", "FenvimexGCMIntentService.generateNotification: " + p_szMessage );

		// The notification icon and the activity the notification opens both come from NBConfig.
		NBConfig config = NBContextManager.getInstance().getConfig();

		int icon = config.getGcmIcon();
		long when = System.currentTimeMillis();

		NotificationManager	notificationManager = ( NotificationManager )p_cContext.getSystemService( Context.NOTIFICATION_SERVICE );
		Notification.Builder notification = new Notification.Builder( p_cContext ).setSmallIcon( icon ).setTicker( p_szMessage ).setWhen( when );
		String title = p_cContext.getString( getResources().getIdentifier( "app_name", "string", getPackageName() ) );
		
		Class<?> activityClass = null;
		try
		{
			JLogger.d( "Platform", "FenvimexGCMIntentService.generateNotification (" + m_iStartId + ") : " + config.getGcmActivityClassName() );
			// The activity is loaded by name; if the class cannot be found, the method logs and
			// returns without posting anything.
			activityClass = Class.forName( config.getGcmActivityClassName() );
		}
		catch ( Exception p_cException )
		{
			JLogger.e( "Platform", "FenvimexGCMIntentService.generateNotification: " + p_szMessage, p_cException );
			return;
		}
		
		Intent notificationIntent = new Intent( p_cContext, activityClass );
		// If the activity is already running, it is brought to the front, the activities above it
		// are cleared, and it gets the intent through onNewIntent instead of a new instance being
		// created.
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | 
								     Intent.FLAG_ACTIVITY_SINGLE_TOP );

		PendingIntent intent = PendingIntent.getActivity( p_cContext, 0, notificationIntent, 0 );

		notification.setContentTitle( title ).setContentText( p_szMessage ).setContentIntent( intent );
		// Tapping the notification dismisses it.
		notification.setAutoCancel( true );

		// The post-increment gives the first notification id 0 and the next id 1, so each one
		// appears separately instead of replacing the last.
		notificationManager.notify( m_iStartId++, notification.build() );
	}
   	
    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages( Context p_cContext, int p_iTotal ) 
    {
        JLogger.i( "Platform", "DemoActivity. Received deleted messages notification" );
        // The gcm_deleted format string takes the number of deleted messages as its argument, so a
        // total of 5 is filled into the text.
        String message = getString( getResources().getIdentifier( "gcm_deleted", "string", getPackageName() ), p_iTotal );
        // Unlike onMessage, this path always posts a notification, whether or not the game is
        // paused.
        GcmManager.displayGcmMessage( p_cContext, message );
        // notifies user
        generateNotification( p_cContext, message );
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError( Context p_cContext, String p_szErrorId ) 
    {
        JLogger.i( "Platform", "DemoActivity. Received error: " + p_szErrorId );
        GcmManager.displayGcmMessage( p_cContext, getString( getResources().getIdentifier( "gcm_error", "string", getPackageName() ), p_szErrorId ) );
    }


    @Override
    protected boolean onRecoverableError( Context p_cContext, String p_szErrorId ) 
    {	
        JLogger.i( "Platform", "DemoActivity. Received recoverable error: " + p_szErrorId );
        GcmManager.displayGcmMessage( p_cContext, getString( getResources().getIdentifier( "gcm_recoverable_error", "string", getPackageName() ), p_szErrorId ) );
        // Whether the library retries is left to the base class.
        return super.onRecoverableError( p_cContext, p_szErrorId );
    }
}
