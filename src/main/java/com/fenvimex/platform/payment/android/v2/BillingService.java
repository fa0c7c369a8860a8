/*
 * Work arrives as objects of the inner BillingRequest subclasses: runRequest sends one at once
 * when the market binder is held, or else queues it and binds, and onServiceConnected later drains
 * the queue in order. The binder and the queue are static, so every instance of this service
 * shares one connection state and one queue. That holds whether the system started the instance or
 * code created it and gave it a context through setContext. Start intents from BillingReceiver
 * arrive through onStartCommand, and parsed orders go on to ResponseHandler.
 */
package com.fenvimex.platform.payment.android.v2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.fenvimex.platform.JLogger;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends requests to the market billing service (API version 2) once bound to it and hands its
 * answers to ResponseHandler. Started with an intent, it confirms notifications
 * (ACTION_CONFIRM_NOTIFICATION) or reads the market's signed purchase state changes
 * (ACTION_PURCHASE_STATE_CHANGED).
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "GOOG_IAP";

    /**
     * Null until onServiceConnected, and set back to null on disconnect or after a
     * RemoteException, so the next request binds again.
     */
    private static IMarketBillingService mService;
    /**
     * Requests waiting for the binder, oldest first; runRequest fills it and onServiceConnected
     * empties it.
     */
    private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /** A request that waits until the service is bound. */
    abstract class BillingRequest {
        /** Sends the request now if bound, else binds first; false when the market is unreachable. */
        boolean runRequest() {
            if (mService != null) {
                try {
                    run();
                    return true;
                } catch (RemoteException e) {
                    JLogger.w(TAG, "remote billing service crashed");
                    // Dropping the dead binder makes this request fall through to the queue and a
                    // fresh bind, instead of failing outright.
                    mService = null;
                }
            }
            // Queued first: the connection may run the queue before bindService returns.
            mPendingRequests.add(this);
            // setPackage limits the intent to the market's package, and this service instance is
            // the ServiceConnection that receives the binder.
            if (!bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"), BillingService.this, Context.BIND_AUTO_CREATE)) {
                JLogger.e(TAG, "Could not bind to service.");
                // Taken back out so the queue never holds a request that no connection will run.
                mPendingRequests.remove(this);
                return false;
            }
            // True here means queued, not yet sent.
            return true;
        }

        Bundle send(String method, Bundle request) throws RemoteException {
            // Every request carries the method name, the API version and this app's package name,
            // so each run only adds its own fields.
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            Bundle response = mService.sendBillingRequest(request);
            JLogger.d(TAG, method + " received " + responseCode(response));
            return response;
        }

        abstract void run() throws RemoteException;
    }

    class CheckBillingSupported extends BillingRequest {
        void run() throws RemoteException {
            // Billing counts as supported only on RESULT_OK; any other code, including a bundle
            // without a response code, reports false.
            Consts.ResponseCode code = responseCode(send("CHECK_BILLING_SUPPORTED", new Bundle()));
            ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String developerPayload) {
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        void run() throws RemoteException {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = send("REQUEST_PURCHASE", request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            Consts.ResponseCode code = responseCode(response);
            // The buy page opens only when the market says RESULT_OK and gives an intent;
            // RESULT_OK without an intent goes to responseCodeReceived like an error code.
            if (code == Consts.ResponseCode.RESULT_OK && pendingIntent != null) {
                ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            } else {
                ResponseHandler.responseCodeReceived(BillingService.this, this, code);
            }
        }

        public String toString() {
            return "RequestPurchase(" + mProductId + ")";
        }
    }

    class ConfirmNotifications extends BillingRequest {
        final String[] mNotifyIds;

        ConfirmNotifications(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        void run() throws RemoteException {
            Bundle request = new Bundle();
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            send("CONFIRM_NOTIFICATIONS", request);
        }
    }

    /** Restoring transactions is never asked for here; the observer's callback names the type. */
    public class RestoreTransactions {
    }

    /**
     * Lets code that creates this class with new give it the context that bindService and
     * getPackageName need; ContextWrapper accepts a base context only once per instance.
     */
    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, so the call just returns.
        String action = intent == null ? null : intent.getAction();
        if (Consts.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
            new ConfirmNotifications(intent.getStringArrayExtra(Consts.NOTIFICATION_ID)).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
        }
        // Not sticky: once killed, the service is not recreated until a new intent arrives.
        return START_NOT_STICKY;
    }

    /** Hands the signed data to the manager and each order in it to ResponseHandler. */
    private void purchaseStateChanged(String signedData, String signature) {
        // The manager gets the raw signed data before parsing, so it still sees it when the JSON
        // below fails.
        GooglePaymentManager.internalOnPurchaseStateChanged(signedData, signature);
        try {
            // optJSONArray gives null when there is no orders key, and the loop then runs zero
            // times.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // An out-of-range purchaseState becomes CANCELED; a missing orderId reads as an
                // empty string, purchaseTime as 0 and developerPayload as null, but a missing
                // productId or purchaseState throws.
                ResponseHandler.purchaseResponse(this, Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId"), order.optLong("purchaseTime"),
                        order.optString("developerPayload", null));
            }
        } catch (Exception e) {
            // One bad order ends the loop; the orders before it were already handed on.
            JLogger.e(TAG, "JSON exception in purchase data: " + signedData, e);
        }
    }

    public boolean checkBillingSupported() {
        // True when the request was sent or queued, false only when binding failed.
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public void unbind() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Requests run in queue order; if one hits a RemoteException, mService turns null and the
        // loop stops, and that request appends itself to the queue and binds again, behind the
        // ones still waiting.
        mService = IMarketBillingService.Stub.asInterface(service);
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().runRequest();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // Queued requests stay queued; the next runRequest binds again.
        mService = null;
    }

    private static Consts.ResponseCode responseCode(Bundle response) {
        // A bundle without a response code reads as RESULT_ERROR.ordinal(), which is 6, and gives
        // RESULT_ERROR; any out-of-range number gives RESULT_ERROR too.
        return Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal()));
    }
}
