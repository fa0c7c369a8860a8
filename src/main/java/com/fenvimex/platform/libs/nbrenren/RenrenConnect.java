package com.fenvimex.platform.libs.nbrenren;

import com.fenvimex.platform.JLogger;
import com.meltavex.api.connect.android.Renren;
import com.meltavex.api.connect.android.feed.FeedPublishRequestParam;

/**
 * Work that RenrenManager hands to the Renren Connect API off the UI thread.
 */
public class RenrenConnect {

	/**
	 * Worker thread that publishes one feed and reports success or failure back to the manager.
	 */
	public static class PublishFeedThread extends Thread {
		/**
		 * Null when no manager should hear the outcome.
		 */
		private final RenrenManager mRenrenManager;
		private final Renren mRenren;
		private final FeedPublishRequestParam mFeed;

		/**
		 * The manager may be null; every callback checks it before use.
		 */
		public PublishFeedThread(RenrenManager mgr, Renren renren, FeedPublishRequestParam feed) {
			mRenrenManager = mgr;
			mRenren = renren;
			mFeed = feed;
		}

		@Override
		public void run() {
			// SDK errors and any Throwable from the call both end in OnPublishFeedFailed.
			try {
				// The post id is only logged.
				long postId = mRenren.publishFeed(mFeed);
				JLogger.i("RenrenPublishFeed", "PublishFeedThread::PublishFeed::onComplete:" + postId);
				// Both callbacks run on this worker thread, not on the UI thread.
				if (mRenrenManager != null) {
					mRenrenManager.OnPublishFeedSucceed();
				}
			} catch (Throwable e) {
				JLogger.i("RenrenAndroid", "PublishFeedThread::PublishFeed::onFault::Throwable Error:" + e.getMessage());
				if (mRenrenManager != null) {
					mRenrenManager.OnPublishFeedFailed();
				}
			}
		}
	}
}
