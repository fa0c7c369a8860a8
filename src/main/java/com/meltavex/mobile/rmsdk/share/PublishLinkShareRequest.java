/*
 * Builds a share.share call: the Builder's constructor sets url and title, its setters the
 * optional comment, description and thumbnail, and parse wraps the answer in a
 * PublishLinkShareResponse; getUrl reads the url back from the parameters.
 */
package com.meltavex.mobile.rmsdk.share;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

import org.json.JSONObject;

/**
 * Shares a link with its title, and optionally the user's comment, a description and a picture.
 */
public class PublishLinkShareRequest extends RequestBase<PublishLinkShareResponse> {
    private PublishLinkShareRequest() {
        super("share.share");
    }

    public String getUrl() {
        return params.get("url");
    }

    public PublishLinkShareResponse parse(JSONObject answer) {
        return new PublishLinkShareResponse(answer);
    }

    public static class Builder {
        private final PublishLinkShareRequest request = new PublishLinkShareRequest();

        public Builder(String url, String title) {
            request.put("url", url);
            request.put("title", title);
        }

        public Builder setComment(String comment) {
            request.put("comment", comment);
            return this;
        }

        public Builder setDesc(String description) {
            request.put("description", description);
            return this;
        }

        public Builder setThumbUrl(String thumbUrl) {
            request.put("thumb_url", thumbUrl);
            return this;
        }

        /**
         * Every call gives the same request, so a setter called afterwards changes a request
         * already created.
         */
        public PublishLinkShareRequest create() {
            return request;
        }
    }
}
