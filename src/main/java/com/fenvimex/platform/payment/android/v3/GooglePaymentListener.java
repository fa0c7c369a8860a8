/*
 * Callbacks for billing setup, pending-purchase queries (data and signature arrays paired by
 * index), purchase-request outcomes keyed by product id, successful purchase data with signature,
 * and purchase consumption results.
 */
package com.fenvimex.platform.payment.android.v3;

public interface GooglePaymentListener {

    public void onBillingSupported(boolean bSupported);

    public void onCheckPendingPurchases(boolean bSuccess, String[] arrayPurchaseData, String[] arrayPurchaseSignature);

    public void onRequestPurchaseItemOwned(String szProductId);
    public void onRequestPurchaseItemUnavailable(String szProductId);
    public void onRequestPurchaseUserCancelled(String szProductId);
    public void onRequestPurchaseOtherError(String szProductId);
    
    public void onPurchaseStateChanged(String szPurchaseData, String szPurchaseSignature);

    public void onConfirmPurchase(boolean bSuccess, String szProductId);
}
