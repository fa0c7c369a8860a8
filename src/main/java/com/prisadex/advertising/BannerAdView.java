/*
 * Shows one of the ad manager's stored ads in a banner slot, as an image of its cached creative
 * that opens the ad's click link when tapped. The setters fix the slot's size and keyword lists,
 * which prepare reads. An ad qualifies only when its creative is cached, it fits the size and it
 * carries no blocked keyword. The listener hears that loading finished and the ad is visible, or
 * that no ad was available. dismiss empties and hides the slot.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A banner slot: prepare shows a retrieved ad that fits the slot's size and has none of its
 * blocked keywords, one with a slot keyword first; a tap opens the ad's link.
 */
public class BannerAdView extends AdView {
    private String slotName;
    private List<String> slotKeywords = new ArrayList<String>();
    private List<String> blockedKeywords = new ArrayList<String>();
    private int width;
    private int height;

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * The whole list is lowercased before splitting on commas, to match the lowercased keywords
     * that Advertisement.fits compares. Blank entries are dropped, so " Sports, ,NEWS" gives
     * [sports, news], and null gives an empty list.
     */
    private static List<String> keywords(String list) {
        List<String> keywords = new ArrayList<String>();
        for (String keyword : list == null ? new String[0] : list.toLowerCase().split(",")) {
            if (keyword.trim().length() > 0) {
                keywords.add(keyword.trim());
            }
        }
        return keywords;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setSlotKeywords(String slotKeywords) {
        this.slotKeywords = keywords(slotKeywords);
    }

    public void setBlockedKeywords(String blockedKeywords) {
        this.blockedKeywords = keywords(blockedKeywords);
    }

    /**
     * A width of 0, the default, lets fits accept an ad of any width; setHeight works the same
     * way.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Shows a stored ad, or tells the listener that there is none. */
    public void prepare() {
        Advertisement chosen = null;
        for (Advertisement ad : AdManager.getInstance().getAds()) {
            if (ad.isCached() && ad.fits(width, height, blockedKeywords)) {
                // True when the ad has one of the slot keywords. fits returns false for such an
                // ad, and passing the empty list makes the first test a size check alone. Each
                // preferred ad replaces the choice, so with ads A (no slot keyword), then B and C
                // (each with one), C is shown. When no ad is preferred, the first qualifying one
                // stays.
                boolean preferred = ad.fits(width, height, Arrays.asList(new String[0])) && !slotKeywords.isEmpty()
                        && !ad.fits(width, height, slotKeywords);
                if (chosen == null || preferred) {
                    chosen = ad;
                }
            }
        }
        if (chosen == null) {
            AdLog.info("No ads for slot " + slotName);
            if (listener != null) {
                listener.onNoAdsAvailable(this);
            }
            return;
        }
        final Advertisement ad = chosen;
        ImageView creative = new ImageView(getContext());
        creative.setImageBitmap(BitmapFactory.decodeFile(ad.getCreativeFile().getPath()));
        creative.setContentDescription(ad.getIdentifier());
        creative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The new-task flag lets the link open from a context that is not an activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        removeAllViews();
        addView(creative);
        setVisibility(VISIBLE);
        AdLog.info("Showing " + ad.getIdentifier() + " in slot " + slotName);
        if (listener != null) {
            listener.onFinishedLoadingView(this);
            listener.onAdVisible(this);
        }
    }

    public void dismiss() {
        removeAllViews();
        setVisibility(GONE);
    }
}
