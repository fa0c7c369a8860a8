/*
 * Wraps the answer to share.share; getShareId gives the share_id field, or 0 when it is missing.
 */
package com.meltavex.mobile.rmsdk.share;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class PublishLinkShareResponse extends ResponseBase {
    public PublishLinkShareResponse(JSONObject answer) {
        super(answer);
    }

    public long getShareId() {
        return answer.optLong("share_id");
    }
}
