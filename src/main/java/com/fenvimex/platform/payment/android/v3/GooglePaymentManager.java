/*
 * Wraps an IabHelper in one shared instance that reports in-app billing events to a single
 * GooglePaymentListener. onCreate must run first: it stores the Activity, creates the helper and
 * starts setup, whose outcome goes to onBillingSupported. checkPendingPurchases, requestPurchase
 * and confirmPurchase each post their helper call to the Activity's UI thread and turn the
 * asynchronous helper callbacks into listener calls. A purchase only completes when the Activity
 * forwards its onActivityResult here. onDestroy disposes the helper and drops the shared instance.
 */
package com.fenvimex.platform.payment.android.v3;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GooglePaymentManager {

    public static final String LOG_TAG="GOOG_IAPV3";
    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 85445888;  
    
    /**
     * Ordinals index s_cItemTypes, so ITEM_TYPE_INAPP (ordinal 0) maps to "inapp"; the two orders
     * must stay aligned.
     */
    public static enum ITEM_TYPE {
        ITEM_TYPE_INAPP, // = "inapp"
        ITEM_TYPE_SUBS   // = "subs"
    }
    
    //singleton
    private static GooglePaymentManager s_cInstance = null;
    /**
     * After onDestroy clears s_cInstance, this builds a new object with no helper and no listener,
     * so onCreate and setPaymentListener are needed again.
     */
    public static GooglePaymentManager getInstance()
    {
        if( s_cInstance == null )
            s_cInstance = new GooglePaymentManager();

        return s_cInstance;
    }

    /**
     * Static and not cleared by onDestroy; it is the target of every runOnUiThread post and the
     * Activity that launches the purchase flow.
     */
    private static Activity s_cContext = null;

    private static String[] s_cItemTypes = { "inapp", "subs" };
    
    /**
     * May be null; every callback checks it before reporting, and only logs when it is missing.
     */
    private GooglePaymentListener m_pListener = null;

    public GooglePaymentListener getPaymentListener() {
        return m_pListener;
    }
    public void setPaymentListener(GooglePaymentListener pListener) {
        this.m_pListener = pListener;
    }
    
    // The helper object
    private IabHelper m_pHelper = null;

    private GooglePaymentManager()
    {
    }

    public void onCreate(Activity pContext) {

        // Initialize
        s_cContext = pContext;
        
        // Each onCreate replaces the helper, so setup restarts and any earlier helper is not
        // disposed here.
        m_pHelper = new IabHelper( pContext );
        // enable debug logging (for a production application, you should set this to false).
        m_pHelper.enableDebugLogging(true, LOG_TAG);
        // Initial setup and check
        m_pHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Reports setup success and failure alike, so the listener learns the outcome either
            // way.
            public void onIabSetupFinished(IabResult result) {
                m_pHelper.logDebug("Setup finished.");
                boolean bResult = result.isSuccess();
                if (!bResult) {
                    m_pHelper.logError("Problem setting up in-app billing: " + result);
                }
                if (m_pListener != null) {
                    m_pListener.onBillingSupported( bResult );
                }
            }
        });
    }

    public void onStart() {
        
    }
    
    public void onStop() {
        
    }
    
    /**
     * Leaves m_pHelper null; later calls on this object need onCreate first.
     */
    public void onDestroy() {
        // dispose
        if( m_pHelper != null ) {
            m_pHelper.dispose();
        }
        m_pHelper = null;
        
        s_cInstance = null;
    }

    /**
     * Returns whatever the helper returns, which says whether it handled this request's result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Let the helper handle the result of the purchase flow
        return m_pHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Counts setup as done only if checkSetupDone throws nothing; any exception, including a
     * missing helper before onCreate, yields false.
     */
    public boolean isPaymentSupported() {
        boolean bSupported = false;
        try {
            m_pHelper.checkSetupDone("isPaymentSupported");
            bSupported = true;
        } catch (Exception e) {
        }
        return bSupported;
    }

    /**
     * The result is delivered later through onCheckPendingPurchases, not returned.
     */
    public void checkPendingPurchases() {
        // Check in UI thread!
        s_cContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_pHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        // Callback for when asynchronous inventory query is finished.
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // no listener to report to
                            if (m_pListener == null) {
                                m_pHelper.logError("checkPendingPurchases result: listener is null!");
                                return;
                            }
                            // Is it a failure?
                            if (result.isFailure()) {
                                m_pHelper.logError("checkPendingPurchases result error: " + result.getMessage());
                                // On failure both arrays are null rather than empty.
                                m_pListener.onCheckPendingPurchases(false, null, null);
                            } else {
                                m_pHelper.logDebug("checkPendingPurchases result ok: " + result.getMessage());
                                if (m_pHelper.mDebugLog) {
                                    inv.debugDescription();
                                }
                                
                                // Each purchase adds its JSON and signature in the same pass, so
                                // index i of one list matches index i of the other.
                                List<Purchase> arplist = inv.getAllPurchases();
                                Iterator<Purchase> iter = arplist.iterator();
                                ArrayList<String> asPurchaseData = new ArrayList<String>();
                                ArrayList<String> asPurchaseSignature = new ArrayList<String>();
                                while (iter.hasNext()){
                                    Purchase p = iter.next();
                                    asPurchaseData.add(p.getOriginalJson());
                                    asPurchaseSignature.add(p.getSignature());
                                    m_pHelper.logDebug("PURCHASE_DATA: "+p.getOriginalJson());
                                    m_pHelper.logDebug("PURCHASE_SIGN: "+p.getSignature());
                                }
                                // With no purchases both arrays have length 0, still reported as
                                // success.
                                String[] arrayPurchaseData = asPurchaseData.toArray(new String[asPurchaseData.size()]);
                                String[] arrayPurchaseSignature = asPurchaseSignature.toArray(new String[asPurchaseSignature.size()]);
                                m_pListener.onCheckPendingPurchases(true, arrayPurchaseData, arrayPurchaseSignature);
                                    
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only logged; the listener gets no onCheckPendingPurchases call in this case.
                    m_pHelper.logError("checkPendingPurchases exception! " + e.getMessage());
                }
            }
        });
    }
    
    // Handling of purchase requests

    public void requestPurchase(final String szProductId, final String szProductType, final String szPayload) {

        // Turns one finished purchase into exactly one listener call: success, user cancelled,
        // item unavailable, already owned, or other error.
        IabHelper.OnIabPurchaseFinishedListener pListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                m_pHelper.logDebug("GooglePaymentManager.requestPurchase: " + result + " > " + info);
                if (result != null) {
                    m_pHelper.logWarn("GooglePaymentManager.requestPurchase result: " + result.getResponse());
                    m_pHelper.logWarn("GooglePaymentManager.requestPurchase result: " + result.getMessage());
                }
                
                // no listener to report to
                if (m_pListener == null) {
                    m_pHelper.logError("requestPurchase result: listener is null!");
                    return;
                }

                // Every response other than success, user cancelled, item unavailable and already
                // owned falls through to onRequestPurchaseOtherError.
                if (result.isSuccess()) {
                    // Success hands over the raw purchase JSON and its signature, the same pair
                    // format checkPendingPurchases reports.
                    m_pListener.onPurchaseStateChanged(info.getOriginalJson(), info.getSignature());
                } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    m_pListener.onRequestPurchaseUserCancelled(szProductId);

                } else if (result.getResponse() == IabHelper.IABHELPER_ITEM_UNAVAILABLE) {
                    // Item not available.
                    m_pListener.onRequestPurchaseItemUnavailable(szProductId);
                } else if (result.getResponse() == IabHelper.IABHELPER_ITEM_ALREADY_OWNED) {
                    // Item already owned.
                    m_pListener.onRequestPurchaseItemOwned(szProductId);
                } else {
                    m_pListener.onRequestPurchaseOtherError(szProductId);
                }
            }
        };

        // Check in UI thread!
        s_cContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The helper's result comes back through onActivityResult with RC_REQUEST,
                    // which passes it to the helper, which then invokes pListener.
                    m_pHelper.launchPurchaseFlow( s_cContext, // Activity Context
                                                szProductId,  // ProductId
                                                szProductType, // ProductType "inapp" for one-time in-app, "subs" for subscription
                                                RC_REQUEST,   // requestCode for onActivityResult
                                                pListener,    // OnIabPurchaseFinishedListener
                                                szPayload     // Dev payload, callback post in result
                                          );
                } catch (Exception e) {
                    // Only logged; the listener is not told, so a failed launch produces no
                    // purchase callback.
                    m_pHelper.logError("requestPurchase exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Consumes a purchase rebuilt from its JSON alone; the outcome arrives through
     * onConfirmPurchase.
     */
    public void confirmPurchase(final String szJson) {
        
        IabHelper.OnConsumeFinishedListener pListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                m_pHelper.logDebug("GooglePaymentManager.confirmPurchase:" + purchase + " result: " + result);
                if (m_pListener != null)
                {
                    boolean bSuccess = result.isSuccess();
                    // The product id comes from the Purchase built from szJson, not from a
                    // separate argument.
                    m_pListener.onConfirmPurchase(bSuccess, purchase.getSku());
                }
            }
        };

        s_cContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type is always "inapp" (ordinal 0) and the signature is empty, so only
                    // the JSON determines what is consumed.
                    Purchase oPurchase = new Purchase(s_cItemTypes[ ITEM_TYPE.ITEM_TYPE_INAPP.ordinal()], szJson, "");
                    m_pHelper.consumeAsync(oPurchase, pListener );
                } catch (Exception e) {
                    // Only logged; no onConfirmPurchase call follows a failure here.
                    m_pHelper.logError("confirmPurchase exception! " + e.getMessage());
                }
            }
        });
    }
}
