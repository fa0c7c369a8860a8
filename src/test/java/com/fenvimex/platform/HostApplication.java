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
 * Facebook's and Weibo's sign-in actions. Binds to the app's own
 * services reach them through Robolectric's real bound services (robolectric.bindRealServices,
 * set in the pom).
 */
public class HostApplication extends Application {
	/**
	 * Sets a static field, found by class and field name, to the value. An instance field would
	 * fail on the null target. A class or field that cannot be found stops the application's
	 * start.
	 */
	public static void forget(String className, String field, Object value) {
		try {
			java.lang.reflect.Field state = Class.forName(className).getDeclaredField(field);
			state.setAccessible(true);
			state.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each test starts with empty app data, as a new process would: the SDKs' process state
		// that lives beside it (the VDO client's initialisation and playlist, the Prisadex
		// manager, the Renren mobile SDK's centre, its implementations, token store, message manager and
		// mobile managers) starts again.
		forget(VDO.class.getName(), "isInitialized", false);
		forget("com.elmelia.client.android.PropertyList", "mPlistHashMap", null);
		forget(AdManager.class.getName(), "instance", null);
		forget("com.meltavex.mobile.rmsdk.core.RMConnectCenter", "instance", null);
		forget("com.meltavex.mobile.rmsdk.core.AccessTokenManager", "instance", null);
		forget("com.meltavex.mobile.rmsdk.component.message.RenrenMsgManager", "mRRMsgManager", null);
		forget("com.meltavex.mobile.rmsdk.oauthimpl.auth.AuthImpl", "instance", null);
		forget("com.meltavex.mobile.rmsdk.oauthimpl.beanrequest.BeanRequestImpl", "instance", null);
		forget("com.fenvimex.platform.libs.nbrenren.mobile.RenrenMobileManager", "s_cInstances", null);
		// One service object answers both bind actions, so both share its state.
		InAppBillingStandIn play = new InAppBillingStandIn(this);
		// Binds are matched on action and package, so the app's bind intents must name
		// com.android.vending.
		for (String action : new String[] { InAppBillingStandIn.BIND, InAppBillingStandIn.MARKET_BIND })
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage("com.android.vending"),
					new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), play);
		ComponentName signIn = new ComponentName(this, SignInActivity.class);
		// The package manager must know the sign-in screen before a filter can be added for it.
		// After that, intents with either action resolve to it, which StartGame.answer relies on.
		shadowOf(getPackageManager()).addActivityIfNotPresent(signIn);
		IntentFilter actions = new IntentFilter(SignInActivity.FACEBOOK);
		actions.addAction(SignInActivity.WEIBO);
		shadowOf(getPackageManager()).addIntentFilterForActivity(signIn, actions);
	}
}
