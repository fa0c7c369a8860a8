package com.meltavex.mobile.rmsdk.core.base;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call: its method and parameters, and how its JSON answer reads as its response.
 */
public abstract class RequestBase<T> {
    private final String method;
    /**
     * Sorted by name, so the parameters always come out in the same order.
     */
    protected final Map<String, String> params = new TreeMap<String, String>();

    protected RequestBase(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /** The call's own parameters, without the client's. */
    public Map<String, String> getParams() {
        return params;
    }

    /** Sets a parameter that has a value. */
    protected void put(String name, Object value) {
        // A null value leaves the parameter out rather than sending the text "null". A value
        // replaces an earlier one of the same name.
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
    }

    public abstract T parse(JSONObject answer) throws JSONException;
}
