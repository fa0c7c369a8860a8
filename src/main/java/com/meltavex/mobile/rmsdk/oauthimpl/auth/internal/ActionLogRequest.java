/*
 * Builds a log.action call whose four parameters are all set by the Builder's constructor; parse
 * wraps the answer in a plain ResponseBase with no typed getters.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

/**
 * Records an SDK action (such as how a sign-in happened) with the API.
 */
public class ActionLogRequest extends RequestBase<ResponseBase> {
    private ActionLogRequest() {
        super("log.action");
    }

    public ResponseBase parse(JSONObject answer) {
        return new ResponseBase(answer);
    }

    public static class Builder {
        private final ActionLogRequest request = new ActionLogRequest();

        public Builder(String actions, String logId, String terminal, String apiVersion) {
            request.put("actions", actions);
            request.put("log_id", logId);
            request.put("terminal", terminal);
            request.put("api_version", apiVersion);
        }

        public ActionLogRequest create() {
            // Returns the same request on every call.
            return request;
        }
    }
}
