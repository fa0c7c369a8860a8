package com.fenvimex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.gcm.GcmManager;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import signin.SignInActivity;
import signin.SignInForm;

/**
 * The start: runs a sample game (-Dgame=GameActivity by default; -Dretries=N sets its login
 * retries, which are endless by default) as Android would, lets its
 * background login and push registration finish against the stand-ins, and prints its screen,
 * what the platform logged and what Unity was sent. Also the host's part of the tests: it runs the
 * services that the app starts, as Android would.
 */
@RunWith(HostRunner.class)
public class StartGame {

	/** Starts the sample game as the start does, with one login try. */
	public static <T extends Activity> T game(Class<T> type) {
		// One try, so a failed login ends instead of retrying endlessly.
		NBConnect.getInstance().setLoginRetries(1);
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Runs posted work and started services until the condition holds or 20 seconds pass; the
	 * main thread's clock moves on with the time that passes.
	 */
	public static boolean runUntil(BooleanSupplier done) throws Exception {
		return runUntil(done, 20000);
	}

	/** The same, for at most the given time. */
	public static boolean runUntil(BooleanSupplier done, long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Wall-clock time bounds the loop. Each turn moves the main looper on by 50 ms and sleeps
		// 50 ms, so both clocks keep roughly in step: at most 400 turns for 20000 ms.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Binds are listed too: those to other apps (no component) are the device's to answer,
			// those to the app's own services (no action here) Robolectric's.
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
				if (service.getComponent() != null && service.getAction() != null)
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
							.create().startCommand(0, 1);
			// Checked after the turn's work has run, so a condition that work meets ends the loop
			// in the same turn.
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	/**
	 * Runs the screen that the caller started for a result (directly or through a pending
	 * intent's sender), as Android would: the user acts on it, and the caller gets its result.
	 */
	public static Activity answer(Activity caller, Consumer<Activity> user) throws Exception {
		ShadowActivity shadow = shadowOf(caller);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// Started for a result either directly or through an intent sender; in the second case the
		// request code comes from the last sender request.
		Intent intent = started != null ? started.intent : shadow.getNextStartedActivity();
		int requestCode = started != null ? started.requestCode : shadow.getLastIntentSenderRequest().requestCode;
		ComponentName screen = intent.getComponent() != null ? intent.getComponent()
				: caller.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
		Activity answer = Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), intent).setup().get();
		user.accept(answer);
		// If the screen does not finish within 20 seconds, the caller gets whatever result was set
		// so far.
		runUntil(answer::isFinishing);
		shadow.callOnActivityResult(requestCode, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		return answer;
	}

	/**
	 * The user signs in on the social app's sign-in screen that the caller started for a result,
	 * or cancels it when the login is null.
	 */
	public static void signIn(Activity caller, String login, String password) throws Exception {
		answer(caller, screen -> {
			SignInForm form = ((SignInActivity) screen).form;
			form.login.setText(login);
			form.password.setText(password);
			(login == null ? form.cancel : form.logIn).performClick();
		});
	}

	/**
	 * Sends a page's form as its user fills it in: gives where the server sends the page, or the
	 * page that it shows instead.
	 */
	public static String submit(String page, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so a redirect gives its Location rather than the next page.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		String next = c.getHeaderField("Location");
		// Only the Location header decides; the status code is not checked.
		return next != null ? next : new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Waits until the caller starts the screen, passing over the other screens that it starts. */
	public static boolean opens(Activity caller, Class<? extends Activity> screen) throws Exception {
		return runUntil(() -> {
			// Screens other than the one sought are taken from the queue and lost.
			for (Intent next; (next = shadowOf(caller).getNextStartedActivity()) != null;)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
					return true;
			return false;
		}, 12000);
	}

	/** The first view of the type in the tree. */
	public static View find(View view, Class<?> type) {
		// Depth-first, with the view itself checked first.
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits until Unity is sent the method, after the first "sent" messages, and gives its argument. */
	public static String unity(int sent, String method) throws Exception {
		String prefix = "FenvimexPlatformManager." + method + "(";
		// A one-element array, because the lambda cannot assign a local variable.
		String[] heard = new String[1];
		runUntil(() -> {
			List<String> messages = UnityPlayer.getSentMessages();
			// Math.min keeps a count past the list's end from throwing. Messages before index
			// "sent" are skipped, so earlier calls of the same method do not count.
			for (String message : messages.subList(Math.min(sent, messages.size()), messages.size()))
				if (heard[0] == null && message.startsWith(prefix))
					heard[0] = message.substring(prefix.length(), message.length() - 1);
			return heard[0] != null;
		});
		if (heard[0] == null)
			throw new AssertionError(method + " not in " + UnityPlayer.getSentMessages());
		return heard[0];
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName());
		// Only ids above 0x7f000000, the app package's range, are named; framework ids are not
		// looked up.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof WebView)
			line.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
		if (view.getVisibility() != View.VISIBLE)
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	@Test
	public void start() throws Exception {
		String game = System.getProperty("game", "GameActivity");
		if (System.getProperty("retries") != null)
			NBConnect.getInstance().setLoginRetries(Integer.parseInt(System.getProperty("retries")));
		Class<? extends Activity> type = Class.forName("com.fenvimex.platform.sample_games." + game).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// Waits for a message containing ".Connection", then, when GcmManager has a context, for a
		// log line starting "ServerUtilities.".
		runUntil(() -> UnityPlayer.getSentMessages().stream().anyMatch(m -> m.contains(".Connection")));
		if (GcmManager.GetContext() != null)
			runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("ServerUtilities.")));

		System.out.println("== " + game + ": log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
		System.out.println("== " + game + ": sent to Unity");
		for (String message : UnityPlayer.getSentMessages())
			System.out.println(message);
		System.out.println("== " + game + ": screen");
		print(activity.getWindow().getDecorView(), "");
	}
}
