/*
 * Builds a pages.becomeFan call whose only parameter, the page id, is set by the Builder's
 * constructor; parse wraps the answer in a plain ResponseBase with no typed getters.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

/**
 * The user follows a public page.
 */
public class BecomeFanRequest extends RequestBase<ResponseBase> {
    private BecomeFanRequest() {
        super("pages.becomeFan");
    }

    public ResponseBase parse(JSONObject answer) {
        return new ResponseBase(answer);
    }

    public static class Builder {
        private final BecomeFanRequest request = new BecomeFanRequest();

        public Builder(long pageId) {
            request.put("page_id", pageId);
        }

        public BecomeFanRequest create() {
            return request;
        }
    }
}
