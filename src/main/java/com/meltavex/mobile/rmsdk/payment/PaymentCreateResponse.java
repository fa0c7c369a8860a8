package com.meltavex.mobile.rmsdk.payment;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class PaymentCreateResponse extends ResponseBase {
    public PaymentCreateResponse(JSONObject answer) {
        super(answer);
    }

    /** The token that the payment page's address ends with. */
    public String getRequestToken() {
        // null, not an empty string, when the answer has no request_token.
        return answer.optString("request_token", null);
    }
}
