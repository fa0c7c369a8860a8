/*
 * Builds a uapp.acceptInvitation call whose invitation id and score are both set by the Builder's
 * constructor; parse wraps the answer in an AcceptInvitationResponse.
 */
package com.meltavex.mobile.rmsdk.uapp;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * Answers a game invitation with the user's score.
 */
public class AcceptInvitationRequest extends RequestBase<AcceptInvitationResponse> {
    private AcceptInvitationRequest() {
        super("uapp.acceptInvitation");
    }

    public AcceptInvitationResponse parse(JSONObject answer) {
        return new AcceptInvitationResponse(answer);
    }

    public static class Builder {
        private final AcceptInvitationRequest request = new AcceptInvitationRequest();

        public Builder(long invitationId, float score) {
            request.put("invitation_id", invitationId);
            request.put("score", score);
        }

        public AcceptInvitationRequest create() {
            // Returns the same request on every call.
            return request;
        }
    }
}
