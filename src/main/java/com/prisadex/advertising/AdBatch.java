package com.prisadex.advertising;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ads of one retrieval. It starts with the ads the manager holds, so an ad that is already
 * there is not downloaded again; flush makes the batch the manager's ads.
 */
class AdBatch {
    /**
     * A LinkedHashSet: an ad equal to one already held is not added twice, and insertion order is
     * kept.
     */
    final Set<Advertisement> store = new LinkedHashSet<Advertisement>(AdManager.getInstance().getAds());

    void flush() {
        AdManager.getInstance().setAds(store);
    }
}
