package com.fenvimex.platform.payment.android.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the market's version 2 broadcasts: a purchase state change, with its signed data and
 * signature, goes to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored.
        if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
            // The class is named explicitly so this app's own service is started. It gets the same
            // action, which onStartCommand uses to choose purchaseStateChanged.
            Intent service = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setClass(context, BillingService.class);
            service.putExtra(Consts.INAPP_SIGNED_DATA, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
            service.putExtra(Consts.INAPP_SIGNATURE, intent.getStringExtra(Consts.INAPP_SIGNATURE));
            context.startService(service);
        }
    }
}
