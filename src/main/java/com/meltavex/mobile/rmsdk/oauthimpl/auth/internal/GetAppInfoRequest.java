/*
 * Builds an app.getInfo call with no parameters of its own; parse wraps the answer in a
 * GetAppInfoResponse.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * The application's record at the network, such as its public page.
 */
public class GetAppInfoRequest extends RequestBase<GetAppInfoResponse> {
    private GetAppInfoRequest() {
        super("app.getInfo");
    }

    public GetAppInfoResponse parse(JSONObject answer) {
        return new GetAppInfoResponse(answer);
    }

    public static class Builder {
        public GetAppInfoRequest create() {
            // Unlike the other builders, each create call makes a new request.
            return new GetAppInfoRequest();
        }
    }
}
