package com.elmelia.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * A banner ad. It sizes itself from a "320x48"-style size (density-independent pixels) and starts
 * loading its ad at once; the ad's HTML shows in a {@link VDOWebViewClient}. A tap opens the
 * clicked page full screen (the banner is then expanded).
 */
public class VDOBannerView extends RelativeLayout {
	private final VDOAdObject adObject;
	private Handler controllerHandler;
	private VDOWebViewClient adView;
	private boolean expanded;

	public VDOBannerView(Context context, String size, int positionMask) {
		super(context);
		// "320x48" at density 1.5 gives 480 by 72 pixels; adding 0.5 before the cast rounds to the
		// nearest pixel. A size without an 'x', or with parts that are not numbers, throws here.
		String[] dimensions = size.toLowerCase().split("x");
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new RelativeLayout.LayoutParams((int) (Integer.parseInt(dimensions[0].trim()) * density + 0.5f),
				(int) (Integer.parseInt(dimensions[1].trim()) * density + 0.5f)));
		adObject = new VDOAdObject(context, size, positionMask, this);
	}

	/** Shows the parsed ad, or reports that there is none. */
	void adParseStatus(boolean status, Bundle adData, Handler handler) {
		// Kept even when there is no ad, so that later messages still reach the controller.
		controllerHandler = handler;
		if (!status || adData == null) {
			VDO.noBanner(this);
			return;
		}
		// A new ad replaces the view of the previous one.
		removeAllViews();
		adView = new VDOWebViewClient(getContext(), null, adData, this);
		adView.setEventListener(this);
		addView(adView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		adView.loadAdData(adData.getString("AdData"), false);
	}

	/** The ad's page has loaded: the listener hears it once and the banner tracker fires. */
	void displayedBanner() {
		// The flag belongs to the ad view, so each new ad is reported once.
		if (adView != null && !adView.boMessagePublished) {
			adView.boMessagePublished = true;
			VDOCommons.updateAndSendTracker(Elmelia.AdType.banner.toString(), Elmelia.TrackerType.apl);
			VDO.displayedBanner(this);
		}
	}

	/** Hands a message (a click) to the banner's ad controller. */
	void sendMessage(Message message) {
		if (controllerHandler != null) {
			controllerHandler.sendMessage(message);
		}
	}

	public boolean isBannerExpanded() {
		return expanded;
	}

	void setExpandState(boolean expanded) {
		this.expanded = expanded;
	}

	/** Closes the clicked page that the banner opened. */
	public void closeCurrentBanner() {
		// Only an expanded banner whose page is the current activity is closed; the ad is marked
		// as played before the activity finishes.
		if (expanded && VDO.currentActivity instanceof VDOWebActivity) {
			((VDOWebActivity) VDO.currentActivity).setExitStatus(true);
			VDO.currentActivity.finish();
		}
		// Cleared even when nothing was closed.
		expanded = false;
	}
}
