package com.prisadex.advertising;

import com.prisadex.thrift.MMAdDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad from the ad server: its creative (cached in the ad service's cache once downloaded),
 * where a tap goes, its size and keywords. Ads are the same when their identifiers are.
 */
class Advertisement {
    private final String identifier;
    private final String creativeUrl;
    private final String clickUrl;
    private final int width;
    private final int height;
    private final List<String> keywords;
    private boolean cached;

    private Advertisement(MMAdDownload download) {
        identifier = download.getAdId();
        creativeUrl = download.getCreativeUrl();
        clickUrl = download.getClickUrl();
        width = download.getWidth();
        height = download.getHeight();
        // A missing keyword list becomes empty, so fits can always iterate it.
        keywords = download.getKeywords() == null ? new ArrayList<String>() : download.getKeywords();
    }

    static Advertisement fromDownload(MMAdDownload download) {
        return new Advertisement(download);
    }

    String getIdentifier() {
        return identifier;
    }

    String getCreativeUrl() {
        return creativeUrl;
    }

    String getClickUrl() {
        return clickUrl;
    }

    File getCreativeFile() {
        // Every character outside letters, digits, '_' and '-' becomes '_', so "a/b c" gives the
        // file prisadex_a_b_c in the cache directory.
        return new File(AdManager.getInstance().mService.getCacheDir(), "prisadex_" + identifier.replaceAll("[^A-Za-z0-9_-]", "_"));
    }

    boolean isCached() {
        // Both must hold: a creative whose file has gone from the cache counts as not cached.
        return cached && getCreativeFile().exists();
    }

    void setCached(boolean cached) {
        this.cached = cached;
    }

    /** Whether the ad fits a slot of the size (0: any) and has none of the blocked keywords. */
    boolean fits(int slotWidth, int slotHeight, List<String> blocked) {
        // A slot dimension of 0 or less puts no bound on that side; a 320x0 slot takes a 320x250
        // ad but not a 728x90 one.
        if ((slotWidth > 0 && width > slotWidth) || (slotHeight > 0 && height > slotHeight)) {
            return false;
        }
        for (String keyword : keywords) {
            // Ad keywords are trimmed and lower-cased, so the blocked list must already be trimmed
            // and lower-case, as BannerAdView's keywords gives it.
            if (blocked.contains(keyword.trim().toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Advertisement && identifier.equals(((Advertisement) other).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
