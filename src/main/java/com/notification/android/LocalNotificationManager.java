/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm broadcasts an intent
 * to AlarmReceiver that carries the message, and the manager keeps every PendingIntent so that
 * ClearAllNotification can cancel them. Both public methods post their work to the current
 * activity's UI thread, so the list and the request-code counter change only there. The singleton
 * is created lazily on first access.
 */
package com.notification.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationManager 
{
	
    /**
     * Request code for each broadcast PendingIntent; bumping it after each schedule gives every
     * alarm its own PendingIntent instead of matching and reusing an earlier one with the same
     * intent.
     */
    private int uniqueCode = 0;
    /**
     * Every scheduled PendingIntent, kept so the clear method can cancel each alarm.
     */
    private List<PendingIntent> pendingList = new ArrayList<PendingIntent>();
	
	private static LocalNotificationManager m_instance =  null;
	public static LocalNotificationManager Instance()
	{
		JLogger.v("Platform", "try to get local notification manager instance");
		if(m_instance == null)
			m_instance = new LocalNotificationManager();
		return m_instance;
	}
	
	/**
	 * Schedules the alarm on the UI thread, with this call's own time and message.
	 */
	public void PushNotification(final int time, final String message)
	{
		try{
			// The lambda captures time and message from this call, so calls made in quick
			// succession each schedule their own alarm.
			GetActivity().runOnUiThread(new Runnable() {		
		        public void run() {
		        	JLogger.v("Platform", "ready to push message: "+message+" after "+time+" seconds");
		        	Context c = GetContext();
		            Intent alarmIntent = new Intent(c, AlarmReceiver.class);
		            alarmIntent.putExtra("notification", message);			            
		            PendingIntent sender = PendingIntent.getBroadcast(c, uniqueCode, alarmIntent, 0);
		                  
		            // the alarm goes off time seconds from now
		            AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		            // time is in seconds, so a time of 60 fires 60000 ms from now.
		            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(1000L * time), sender);
		            uniqueCode++;
		            pendingList.add(sender);
		        }
			});
		} 
        catch(Exception e){
            // Catches only failures while posting, such as having no current activity; exceptions
            // thrown inside run happen later on the UI thread and are not caught here.
            JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
        }			
	}
	
	public void ClearAllNotification()
	{
		try{
			GetActivity().runOnUiThread(new Runnable() {		
		        public void run() {
		        	JLogger.v("Platform", "clear all notification");
		        	Context c = GetContext();
		        	Toast.makeText(c, "clear all notification",Toast.LENGTH_SHORT);
		        	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		        	for(int i=0;i<pendingList.size();++i)
		        	{
		        		// AlarmManager.cancel matches the stored PendingIntent, so only alarms
		        		// scheduled through this manager are removed.
		        		am.cancel(pendingList.get(i));
		        	}
		        	pendingList.clear();
		        	// After the list is cleared, request codes start again from 0.
		        	uniqueCode = 0;
		        }
			});
		} 
        catch(Exception e){
            JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
        }	
	}
	
	/**
	 * 현재 컨텍스트를 리턴
	 */
	public static Context GetContext()
	{
		return NBContextManager.getInstance().getCurrentContext();
	}
	
	public static Activity GetActivity()
	{
		return NBContextManager.getInstance().getCurrentActivity();
	}
}
