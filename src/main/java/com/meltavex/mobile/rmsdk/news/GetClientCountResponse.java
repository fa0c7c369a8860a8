/*
 * Reads the counts from the answer to news.getClientCount; each count getter gives 0 when its
 * field is missing or not a number.
 */
package com.meltavex.mobile.rmsdk.news;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;

import org.json.JSONObject;

public class GetClientCountResponse extends ResponseBase {
    public GetClientCountResponse(JSONObject answer) {
        super(answer);
    }

    public int getAppOfficialFeedCount() {
        return answer.optInt("app_official_feed_count");
    }

    public int getAppActivityCount() {
        return answer.optInt("app_activity_count");
    }

    public int getApp_invite_count() {
        return answer.optInt("app_invite_count");
    }

    /** The server's time of these counts. */
    public long getUpdateTime() {
        // Gives 0 when update_time is missing.
        return answer.optLong("update_time");
    }
}
