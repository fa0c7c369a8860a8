package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class GetAppInfoResponse extends ResponseBase {
    public GetAppInfoResponse(JSONObject answer) {
        super(answer);
    }

    /** The application's public page; 0 when it has none. */
    public long getPageId() {
        // optLong also gives 0 when page_id is present but not a number.
        return answer.optLong("page_id");
    }
}
