package com.fenvimex.platform.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.fenvimex.platform.JLogger;

/**
 * Singleton that drives GCM registration for one activity; Initialize must run before onCreate.
 */
public final class GcmManager
{
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
    private static Activity s_cContext = null;
    private static GcmManager s_cInstance = null;
    private static String s_cGcmSenderId = null;
    private static String s_cGcmDeviceToken = null;
    private boolean m_isGamePaused = false;

    
    private GcmManager()
    {       
    }

    
    /**
     * Stores the activity statically, so it stays referenced until Initialize is called again.
     */
    public static void Initialize( final Activity p_cNewContext, final String p_szSenderId )
    {
    	s_cContext = p_cNewContext;
    	s_cGcmSenderId = p_szSenderId;
    }
    
    
    public static GcmManager GetInstance()
    {
        if( s_cInstance == null )
        {
            s_cInstance = new GcmManager();
        }
        
        return( s_cInstance );
    }
    
    
    public static Activity GetContext()
    {
    	return s_cContext;
    }


    public void onCreate() 
    {
    	JLogger.d( "Platform", "Android SDK Level: " + Build.VERSION.SDK_INT );
    	
        // GCM needs API level 8 or higher; on older devices this does nothing but log.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
        {        
        	JLogger.d( "Platform", "GCM is not supported for SDK Level: " + Build.VERSION.SDK_INT );
        }
        else
        {        	
        
	        // Only logs; execution goes on, and the checks below then fail on a null context and
	        // return.
	        if ( s_cContext == null || s_cGcmSenderId == null )
	        {
	        	JLogger.e( "Platform", "GcmManager.Initialize must be called first!" );
	        }
	     
	        // Make sure the device has the proper dependencies.
	         
	        try         
	        {
	            JLogger.e( "Platform", "GCM > one" );
	            // checkDevice and checkManifest throw when GCM cannot work here; any exception
	            // ends setup before a receiver is registered.
	            GCMRegistrar.checkDevice( s_cContext );
	            JLogger.e( "Platform", "GCM > two" );
	            GCMRegistrar.checkManifest( s_cContext );
	            JLogger.e( "Platform", "GCM > three" );
	        } 
	        catch( Exception e )
	        {
	            JLogger.d( "Platform", "GCM is not supported on this device" );
	            return;
	        }
	
	        // Register custom Broadcast receiver to show messages on activity.
	        s_cContext.registerReceiver( mHandleMessageReceiver, new IntentFilter( "com.fenvimex.platform.gcm.DISPLAY_MESSAGE" ) );
	
	        // Get GCM registration id
	        s_cGcmDeviceToken = GCMRegistrar.getRegistrationId( s_cContext );
	        JLogger.e( "gcm", "GcmManager.registrationId: " + s_cGcmDeviceToken );
	
	        // Check if regid already presents
	        
	        if( s_cGcmDeviceToken == null || s_cGcmDeviceToken.equals( "" ) ) 
	        {
	        	// no registration id yet, so register with GCM
	            GCMRegistrar.register( s_cContext, s_cGcmSenderId );
	            // A fresh registration is not yet known to the app server; the server step is done
	            // later, once the registration callback arrives.
	            GCMRegistrar.setRegisteredOnServer( s_cContext, false );
	        } 
	        else 
	        {
	        	// Device is already registered on the server
		        if( GCMRegistrar.isRegisteredOnServer( s_cContext ) ) 
		        {
		        	JLogger.d( "Platform", "GcmManager.onCreate > already registered!" );
		        } 
		        else 
		        {
		        	// no need to register with GCM again. register data with the server
		            final Context context = s_cContext;
		            // The app server call makes network requests, so it runs off the main thread.
		            mRegisterTask = new AsyncTask<Void, Void, Void>() 
		            {
		            	@Override
		            	protected Void doInBackground( Void... params ) 
		            	{
		            		boolean registered = ServerUtilities.register( context, s_cGcmDeviceToken );
		                    if ( !registered ) 
		                    {
		                        // At this point all attempts to register with the app server failed, so we need to unregister the device
		                        // from GCM - the app will try to register again when it is restarted. Note that GCM will send an
		                        // unregistered callback upon completion, but FenvimexGCMIntentService.onUnregistered() will ignore it.
		                        
		                    	JLogger.e( "Platform", "GcmManager.onCreate fail to register!" );
		                    	// Dropping the GCM registration makes the next start register from
		                    	// scratch; the service ignores the resulting callback because the
		                    	// server flag is still false.
		                    	GCMRegistrar.unregister( context );
		                    } 
		                    else 
		                    {
		                    	// mark the device as registered on the server
		                    	JLogger.e( "Platform", "GcmManager.onCreate registered!" );
		                    	GCMRegistrar.setRegisteredOnServer( s_cContext, true );
		                    }
		                    
		                    return null;
		            	}
		            
		            	@Override
		            	protected void onPostExecute( Void result ) 
		            	{
		            		// Cleared so onDestroy does not cancel a task that has already
		            		// finished.
		            		mRegisterTask = null;
		            	}
		            
		            };
		            
		            mRegisterTask.execute( null, null, null );
		        }
	        }
        }
    }
    
    
    /**
     * Must pair with onCreate; unregistering a receiver that was never registered throws, and the
     * catch below absorbs that.
     */
    public void onDestroy()
    {	
    	if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
		{
    		JLogger.d( "Platform", "GCM is not supported for SDK Level: " + Build.VERSION.SDK_INT );
		}
		else
		{
	        if ( mRegisterTask != null ) 
	        {
	            mRegisterTask.cancel( true );
	        }
	        
	        // Unregister receiver.
	        try
	        {
	        	s_cContext.unregisterReceiver( mHandleMessageReceiver );
	        	GCMRegistrar.onDestroy( s_cContext );
	        } 
	        catch( Exception e )
	        {
	            JLogger.d( "Platform", "GCM is not supported on this device )" );
	        }
		}
    }
    

    /**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
	    new BroadcastReceiver() {
	        @Override
	        public void onReceive( Context context, Intent intent ) 
	        {
	            // Throws NullPointerException if the broadcast carries no extras.
	            String newMessage = intent.getExtras().getString( "message" );
	            
	    	    JLogger.e( "Pair", "PAIR : onReceive:" + newMessage );
				JLogger.i( "gcm", "GcmManager.received! " + newMessage );
	        }
	    };

	    
	public String getGcmSenderId()
	{
		return s_cGcmSenderId;
	}
	
	
	public String getGcmDeviceToken()
	{
		return s_cGcmDeviceToken;
	}
	
	
	/**
     * Notifies UI to display a message.
     * 
     * @param p_cContext application's context.
     * @param p_szMessage message to be displayed.
	 */
    public static void displayGcmMessage( Context p_cContext, String p_szMessage ) 
    {
    	JLogger.i( "GCM", "NBSettings.displayGcmMessage: " + p_szMessage );
    	JLogger.e( "Pair", "PAIR : onSend:" + p_szMessage );
        // The action must match the filter registered in onCreate, or mHandleMessageReceiver never
        // sees it.
        Intent intent = new Intent( "com.fenvimex.platform.gcm.DISPLAY_MESSAGE" );
        intent.putExtra( "message", p_szMessage );
        p_cContext.sendBroadcast( intent );
    }
    

    /**
     * The pause flag decides whether incoming messages produce a notification and toast.
     */
    public void pauseGame()
    {
    	m_isGamePaused = true;
    }
    

    public void resumeGame()
    {
    	m_isGamePaused = false;
    }
    
    
    public boolean isGamePaused()
    {
    	return m_isGamePaused;
    }
}
