package com.meltavex.mobile.rmsdk.core.base;

import org.json.JSONObject;

/**
 * An API answer, kept as it came.
 */
public class ResponseBase {
    protected final JSONObject answer;

    public ResponseBase(JSONObject answer) {
        this.answer = answer;
    }

    /** The answer as it came. */
    public JSONObject answer() {
        return answer;
    }

    @Override
    public String toString() {
        // The class name followed by the JSON, for example ResponseBase{"uid":1}.
        return getClass().getSimpleName() + answer;
    }
}
