/* Stand-in for the Weibo SDK's API request listener. */
package com.weibo.sdk.android;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
