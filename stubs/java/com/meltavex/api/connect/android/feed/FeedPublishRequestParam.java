/* Stand-in for the Renren Connect API's feed: title, description, link, picture, caption, action and message. */
package com.meltavex.api.connect.android.feed;

import java.util.Map;
import java.util.TreeMap;

public class FeedPublishRequestParam {
	private final String[] values;
	private static final String[] NAMES = { "name", "description", "url", "image", "caption", "action_name", "action_link", "message" };

	public FeedPublishRequestParam(String name, String description, String url, String imageUrl, String caption, String actionName,
			String actionLink, String message) {
		values = new String[] { name, description, url, imageUrl, caption, actionName, actionLink, message };
	}

	/** The set values by their API names. */
	public Map<String, String> getParams() {
		Map<String, String> params = new TreeMap<String, String>();
		for (int i = 0; i < NAMES.length; i++)
			if (values[i] != null)
				params.put(NAMES[i], values[i]);
		return params;
	}
}
