package com.fenvimex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingStandIn;
import com.elmelia.client.android.VDO;
import com.prisadex.advertising.AdManager;

import signin.SignInActivity;

/**
 * The device around the app (robolectric.properties names it): Google Play's billing service
 * stand-in answers the app's binds to it, and the social apps' sign-in screen stand-in answers
 * Facebook's and Weibo's sign-in actions. Binds to the app's own services reach them through
 * Robolectric's real bound services (robolectric.bindRealServices, set in the pom).
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Each test starts with empty app data, as a new process would: the ad clients' process
		// state (the VDO client's initialisation and playlist, the Prisadex manager and its
		// service binding) starts again too.
		try {
			java.lang.reflect.Field initialized = VDO.class.getDeclaredField("isInitialized");
			initialized.setAccessible(true);
			initialized.setBoolean(null, false);
			java.lang.reflect.Field playlist = Class.forName("com.elmelia.client.android.PropertyList").getDeclaredField("mPlistHashMap");
			playlist.setAccessible(true);
			playlist.set(null, null);
			java.lang.reflect.Field manager = AdManager.class.getDeclaredField("instance");
			manager.setAccessible(true);
			manager.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		InAppBillingStandIn play = new InAppBillingStandIn(this);
		for (String action : new String[] { InAppBillingStandIn.BIND, InAppBillingStandIn.MARKET_BIND })
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage("com.android.vending"),
					new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), play);
		ComponentName signIn = new ComponentName(this, SignInActivity.class);
		shadowOf(getPackageManager()).addActivityIfNotPresent(signIn);
		IntentFilter actions = new IntentFilter(SignInActivity.FACEBOOK);
		actions.addAction(SignInActivity.WEIBO);
		shadowOf(getPackageManager()).addIntentFilterForActivity(signIn, actions);
	}
}
