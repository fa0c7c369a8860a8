/*
 * Turns a scheduled broadcast into a status-bar notification. The message comes from the
 * "notification" extra, the icon from the current config and the title from the app_name string
 * resource. Tapping opens the activity class named in the config, with flags that bring an
 * existing instance to the top. If that class cannot be loaded, the receiver logs and returns
 * without posting anything.
 */
package com.notification.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;

/**
 * AlarmManager로 등록해서 예약된 시간에 받아서 처리
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Notification id counter, post-incremented per post: the first notification gets id 0 and the
	 * next gets id 1, so each one shows separately; being static, it restarts at 0 in a new
	 * process.
	 */
	private static int m_iStartId = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		JLogger.v("Platform", "push notification!!");
		Toast.makeText(context, "push notification!!",Toast.LENGTH_SHORT);
		NBConfig config = NBContextManager.getInstance().getConfig();
		String message = intent.getStringExtra("notification");
		int icon = config.getGcmIcon();
		String title = context.getString(NBUnityConnectPlugin.getInstance()
				.getResourceId("app_name", "string"));
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, message, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		JLogger.v("Platform", "notification info icon: " + icon
				+ " title: " + title + " message: " + message + " when:" + when);
		Class<?> activityClass = null;
		try {
			JLogger.d("Platform",
					"FenvimexGCMIntentService.generateNotification (" + m_iStartId
							+ ") : " + config.getGcmActivityClassName());
			activityClass = Class.forName(config
					.getGcmActivityClassName());
		} catch (Exception e) {
			JLogger.e("Platform",
					"FenvimexGCMIntentService.generateNotification: " + message, e);
			// Returns before building the notification, so a bad class name shows nothing.
			return;
		}
		// reuse the existing activity instead of starting a new one
		Intent intentAlarm = new Intent(context, activityClass);
		intentAlarm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intentAlarm, 0);

		notification.setLatestEventInfo(context, title, message, contentIntent);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A distinct id means a new notification is added instead of replacing the previous one.
		nm.notify(m_iStartId++, notification);
	}
}
