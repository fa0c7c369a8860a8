/*
 * Publishes one feed request on its own thread and reports the result to a RenrenMobileManager.
 * This follows the link-share thread's steps: the constructor keeps the manager, the center and
 * the request, and run() prepares a Looper and sends the request with a listener. An SDK error or
 * a throwable from the call becomes OnPublishFeedFailed, and a completed response becomes
 * OnPublishFeedSucceed.
 */
package com.fenvimex.platform.libs.nbrenren.mobile;

import android.os.Looper;

import com.fenvimex.platform.JLogger;
import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.feed.PublishFeedRequest;
import com.meltavex.mobile.rmsdk.feed.PublishFeedResponse;

public class PublishMobileFeedThread extends Thread {
	private RenrenMobileManager mRenrenMobileManager = null;
	private RMConnectCenter mRMCenter;
	private PublishFeedRequest mFeedRequest;
	public PublishMobileFeedThread(RenrenMobileManager mgr, RMConnectCenter renren, PublishFeedRequest feed)
	{
		mRenrenMobileManager = mgr;
		this.mRMCenter = renren;
		this.mFeedRequest = feed;

	}
	
	@Override
	public void run() 
	{
		// Captured as a final local for the listener below; a null manager means results are only
		// logged.
		final RenrenMobileManager pRenren = mRenrenMobileManager;

		// A thread needs a Looper before a Handler can be created on it; run executes once per
		// thread, so prepare is not repeated.
		Looper.prepare();

		JLogger.i("PublishMobileFeedThread", "PublishFeedThread::PublishFeed::mFeedRequest::ActionName" + mFeedRequest.getActionName());
		try {
			this.mRMCenter.request(mFeedRequest, new ResponseListener<PublishFeedResponse>() 
			{
				@Override
				public void onRRException(RRException e) {
					JLogger.i("RenrenPublishFeed", "PublishMobileFeedThread:feed request error message:" + e.getMessage());

					if (pRenren != null) {
						pRenren.OnPublishFeedFailed();
					}
				}

				@Override
				public void onComplete(PublishFeedResponse response) 
				{

					JLogger.i("RenrenPublishFeed",	"PublishFeedThread::PublishFeed::onComplete:" + response.toString());

					if (pRenren != null) {
						pRenren.OnPublishFeedSucceed();
					}
				}
			});
		} catch (Throwable e) {
			// Failures raised by the request call itself, not only those the SDK hands to the
			// listener, reach the manager as a publish failure.
			JLogger.i("RenrenAndroid","PublishFeedThread::PublishFeed::onFault::Throwable Error:" + e.getMessage());
			if (pRenren != null) {
				pRenren.OnPublishFeedFailed();
			}
			e.printStackTrace();
		}

	}
}
