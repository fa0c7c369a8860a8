/*
 * Wraps the answer to feed.publishFeed; getPostId reads post_id, giving 0 when the answer lacks
 * it.
 */
package com.meltavex.mobile.rmsdk.feed;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class PublishFeedResponse extends ResponseBase {
    public PublishFeedResponse(JSONObject answer) {
        super(answer);
    }

    public long getPostId() {
        return answer.optLong("post_id");
    }
}
