/*
 * Builds a payment-order call whose API method is the service name the caller passes, not a fixed
 * one. The Builder's constructor checks six arguments for null and throws RRException before any
 * request exists; otherwise it sets ten parameters. The setters add an optional price and
 * addresses, and parse wraps the answer in a PaymentCreateResponse.
 */
package com.meltavex.mobile.rmsdk.payment;

import android.content.Context;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.exception.RRException;

import org.json.JSONObject;

/**
 * Creates a payment order at the payment service; its answer's token opens the payment page.
 */
public class PaymentCreateRequest extends RequestBase<PaymentCreateResponse> {
    private PaymentCreateRequest(String service) {
        super(service);
    }

    public PaymentCreateResponse parse(JSONObject answer) {
        return new PaymentCreateResponse(answer);
    }

    public static class Builder {
        private final PaymentCreateRequest request;

        public Builder(Context context, String service, String version, String partnerId, String secId, String outOrderId,
                String goodsTitle, double totalFee, long goodsQuantity, String appChannel, String orderTime, String payKey)
                throws RRException {
            // Only these six are checked; version, secId, appChannel and orderTime are put as
            // given.
            if (context == null || service == null || partnerId == null || outOrderId == null || goodsTitle == null || payKey == null) {
                throw new RRException("the argument for PaymentCreateRequest.Builder contains null");
            }
            // service becomes the method that BeanRequestImpl sends in the method parameter.
            request = new PaymentCreateRequest(service);
            request.put("v_p", version);
            request.put("partner_id", partnerId);
            request.put("sec_id", secId);
            request.put("out_order_id", outOrderId);
            request.put("goods_title", goodsTitle);
            request.put("total_fee", totalFee);
            request.put("goods_quantity", goodsQuantity);
            request.put("app_channel", appChannel);
            request.put("order_time", orderTime);
            request.put("pay_key", payKey);
        }

        public Builder setGoodsPrice(double price) {
            request.put("goods_price", price);
            return this;
        }

        public Builder setNotifyUrl(String url) {
            request.put("notify_url", url);
            return this;
        }

        public Builder setCallBackUrl(String url) {
            request.put("callback_url", url);
            return this;
        }

        public Builder setPartnerUrl(String url) {
            request.put("partner_url", url);
            return this;
        }

        public PaymentCreateRequest create() {
            // Returns the request built in the constructor; setters called after create still
            // change it.
            return request;
        }
    }
}
