package com.meltavex.mobile.rmsdk.news;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * How many new things the application has for the user since the given server times: official
 * feeds, activities and invitations.
 */
public class GetClientCountRequest extends RequestBase<GetClientCountResponse> {
    private GetClientCountRequest() {
        super("news.getClientCount");
    }

    public GetClientCountResponse parse(JSONObject answer) {
        return new GetClientCountResponse(answer);
    }

    public static class Builder {
        private final GetClientCountRequest request = new GetClientCountRequest();

        /**
         * All three times are required and go out as given; they are server times, such as
         * getUpdateTime returns, not the device's clock.
         */
        public Builder(long feedTime, long pageTime, long officialFeedTime) {
            request.put("feed_time", feedTime);
            request.put("page_time", pageTime);
            request.put("official_feed_time", officialFeedTime);
        }

        public GetClientCountRequest create() {
            return request;
        }
    }
}
