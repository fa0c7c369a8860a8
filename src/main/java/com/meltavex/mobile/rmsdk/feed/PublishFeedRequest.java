/*
 * Builds a feed.publishFeed API call: the Builder's constructor sets the three required fields,
 * its setters add the optional action, picture and message as further parameters, and parse wraps
 * the API's JSON answer in a PublishFeedResponse.
 */
package com.meltavex.mobile.rmsdk.feed;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * A story on the user's news feed: its title, description and link, and optionally an action,
 * a picture and the user's message.
 */
public class PublishFeedRequest extends RequestBase<PublishFeedResponse> {
    private PublishFeedRequest() {
        super("feed.publishFeed");
    }

    public String getActionName() {
        return params.get("action_name");
    }

    public PublishFeedResponse parse(JSONObject answer) {
        return new PublishFeedResponse(answer);
    }

    public static class Builder {
        private final PublishFeedRequest request = new PublishFeedRequest();

        public Builder(String title, String description, String url) {
            // The title goes out under the parameter name "name", not "title".
            request.put("name", title);
            request.put("description", description);
            request.put("url", url);
        }

        public Builder setActionName(String actionName) {
            request.put("action_name", actionName);
            return this;
        }

        public Builder setActionLink(String actionLink) {
            request.put("action_link", actionLink);
            return this;
        }

        public Builder setImageSrc(String imageUrl) {
            request.put("image", imageUrl);
            return this;
        }

        public Builder setMessage(String message) {
            request.put("message", message);
            return this;
        }

        /**
         * Returns the same request each time, so a setter called after create still changes a
         * request already handed out.
         */
        public PublishFeedRequest create() {
            return request;
        }
    }
}
