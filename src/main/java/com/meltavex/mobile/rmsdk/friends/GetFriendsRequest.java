/*
 * Builds a friends.getFriends call whose page and page size are both optional; parse wraps the
 * answer in a GetFriendsResponse.
 */
package com.meltavex.mobile.rmsdk.friends;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * A page of the user's friends.
 */
public class GetFriendsRequest extends RequestBase<GetFriendsResponse> {
    private GetFriendsRequest() {
        super("friends.getFriends");
    }

    public GetFriendsResponse parse(JSONObject answer) {
        return new GetFriendsResponse(answer);
    }

    public static class Builder {
        private final GetFriendsRequest request = new GetFriendsRequest();

        public Builder setPage(int page) {
            request.put("page", page);
            return this;
        }

        public Builder setPageSize(int pageSize) {
            // The page size travels as the parameter "count".
            request.put("count", pageSize);
            return this;
        }

        /**
         * Returns the one request the builder holds, so later setter calls still change it.
         */
        public GetFriendsRequest create() {
            return request;
        }
    }
}
