/*
 * Holds the action names and bundle and extra keys shared by BillingReceiver, BillingService and
 * PurchaseObserver, and turns the market's integer codes into enum values by position.
 */
package com.fenvimex.platform.payment.android.v2;

/**
 * Names and codes of the market billing service (API version 2).
 */
public class Consts {
    /** The response codes of a request, in the order of their numbers. */
    public enum ResponseCode {
        /**
         * The market's numbers are positions in this list, so reordering or inserting a constant
         * changes what each number means; for example 2 reads as RESULT_SERVICE_UNAVAILABLE.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Overloads the generated valueOf(String); a number below 0 or above 6, such as 9, gives
         * RESULT_ERROR instead of throwing.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
        }
    }

    /** The state of an order, in the order of their numbers. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * A number outside 0 to 2, such as -1, gives CANCELED, so an unknown state is never read
         * as PURCHASED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            return (index < 0 || index >= values.length) ? CANCELED : values[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String ACTION_CONFIRM_NOTIFICATION = "com.android.vending.billing.CONFIRM_NOTIFICATION";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

    /**
     * Intent extra keys read by BillingReceiver and BillingService.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
}
