/*
 * Checks, through Robolectric shadows, that LocalNotificationManager turns each pushed delay and
 * text into one alarm, that firing that alarm posts a notification once the main looper runs, and
 * that ClearAllNotification cancels an alarm that is still pending. Pushes made from a second
 * thread are checked the same way. All three posted notifications are then compared, in posting
 * order, for text, title, icon and the activity they open.
 */
package com.notification.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.fenvimex.monsterslayer.R;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(HostRunner.class)
public class LocalNotificationTest {
	@Test
	public void scheduledNotificationsShowWhenTheirAlarmsFireAndClearingCancelsThem() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		ShadowNotificationManager posted = shadowOf(game.getSystemService(NotificationManager.class));
		LocalNotificationManager notifications = LocalNotificationManager.Instance();

		notifications.PushNotification(60, "Your energy is full");
		assertEquals(1, alarms.getScheduledAlarms().size());
		long now = System.currentTimeMillis();
		// A delay of 60 seconds should give a trigger time 60000 ms after now. The 1000 ms
		// tolerance covers the time between the push and reading the clock.
		assertEquals(now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Fired alarms are handled through main-thread work, so the looper is idled before the
		// posted notifications are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(1, posted.size());

		// Both pushes come from a thread other than the main one. join waits for them, and idling
		// the looper lets any main-thread work they queued run before the alarms are counted.
		Thread unity = new Thread(() -> {
			notifications.PushNotification(30, "The dragon woke up");
			notifications.PushNotification(90, "A chest is ready");
		});
		unity.start();
		unity.join();
		ShadowLooper.idleMainLooper();
		assertEquals(2, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		List<Notification> shown = posted.getAllNotifications();
		assertEquals(3, shown.size());
		// The expected order follows the firing order: the 60 s text fired first, then the earlier
		// of the two remaining alarms (30 s) was peeked and fired before the 90 s one.
		String[] texts = { "Your energy is full", "The dragon woke up", "A chest is ready" };
		for (int i = 0; i < 3; i++) {
			Notification notification = shown.get(i);
			assertEquals(texts[i], shadowOf(notification).getContentText());
			assertEquals("Monster Slayer", shadowOf(notification).getContentTitle());
			assertEquals(R.drawable.gcm_ic_stat_gcm, notification.icon);
			assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}

		// An alarm is scheduled and then cleared, so an empty alarm list shows that clearing
		// cancels pending alarms; this text is never posted.
		notifications.PushNotification(60, "Never shown");
		notifications.ClearAllNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
