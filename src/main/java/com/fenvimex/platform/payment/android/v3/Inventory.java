package com.fenvimex.platform.payment.android.v3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the billing service says this user owns, by product id.
 */
public class Inventory {
    /**
     * Keeps purchases in the order they were first added. A second purchase with the same product
     * id replaces the first one in its place.
     */
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /**
     * Returns a copy, so callers cannot change the inventory through it.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /** Describes every purchase, and logs it under the billing log tag. */
    public String debugDescription() {
        StringBuilder description = new StringBuilder("Inventory: " + mPurchaseMap.size() + " purchase(s)");
        for (Purchase p : mPurchaseMap.values()) {
            description.append("\n  ").append(p);
        }
        com.fenvimex.platform.JLogger.d(GooglePaymentManager.LOG_TAG, description.toString());
        return description.toString();
    }
}
