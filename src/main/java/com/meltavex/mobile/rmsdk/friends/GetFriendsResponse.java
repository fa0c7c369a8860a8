/*
 * Wraps the answer to friends.getFriends and hands out its friends array.
 */
package com.meltavex.mobile.rmsdk.friends;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendsResponse extends ResponseBase {
    public GetFriendsResponse(JSONObject answer) {
        super(answer);
    }

    /** The friends of the page: {uid, name, headurl} each. */
    public JSONArray getFriends() {
        JSONArray friends = answer.optJSONArray("friends");
        // optJSONArray gives null when friends is missing or not an array; the empty array then
        // spares callers a null check.
        return friends == null ? new JSONArray() : friends;
    }
}
