/*
 * Wraps the answer to uapp.acceptInvitation; isWinner reads winner, which optBoolean turns to
 * false when it is missing or not a boolean.
 */
package com.meltavex.mobile.rmsdk.uapp;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class AcceptInvitationResponse extends ResponseBase {
    public AcceptInvitationResponse(JSONObject answer) {
        super(answer);
    }

    /** Whether the user's score beat the inviter's. */
    public boolean isWinner() {
        return answer.optBoolean("winner");
    }
}
