/*
 * Publishes one link-share request on its own thread and reports the result to a
 * RenrenMobileManager. The constructor keeps the manager, the SDK center and the request, and
 * start() then runs run(). run() prepares a Looper and sends the request with a listener. An SDK
 * error, or anything the request call throws, ends in OnPublishFeedFailed; a completed response
 * ends in OnPublishFeedSucceed.
 */
package com.fenvimex.platform.libs.nbrenren.mobile;

import android.os.Looper;

import com.fenvimex.platform.JLogger;
import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareResponse;

public class PlublishMobileLinkShareFeedThread extends Thread {
	private RenrenMobileManager mRenrenMobileManager = null;
	private RMConnectCenter mRMCenter;
	private PublishLinkShareRequest mFeedRequest;
	public PlublishMobileLinkShareFeedThread(RenrenMobileManager mgr, RMConnectCenter renren, PublishLinkShareRequest feed)
	{
		mRenrenMobileManager = mgr;
		this.mRMCenter = renren;
		this.mFeedRequest = feed;

	}

	public void run() 
	{
		// A final copy lets the anonymous listener reach the manager; if it is null, the outcome
		// is only logged.
		final RenrenMobileManager pRenren = mRenrenMobileManager;

		// Android needs a Looper on a thread before a Handler can be made there; prepare may run
		// only once per thread, and that holds because a Thread can be started only once.
		Looper.prepare();

		JLogger.i("RenrenPublishFeed", "PlublishMobileLinkShareFeedThread::PublishFeed::mFeedRequest::url" + mFeedRequest.getUrl());
		try {
			this.mRMCenter.request(mFeedRequest, new ResponseListener<PublishLinkShareResponse>() {
				@Override
				public void onRRException(RRException e) {
					JLogger.i("RenrenPublishFeed", "PlublishMobileLinkShareFeedThread:feed request error message:" + e.getMessage());

					if (pRenren != null) {
						pRenren.OnPublishFeedFailed();
					}
				}

				@Override
				public void onComplete(PublishLinkShareResponse response) 
				{
					JLogger.i("RenrenPublishFeed",
							"PlublishMobileLinkShareFeedThread::PublishFeed::onComplete:" + response.toString());

					if (pRenren != null) {
						pRenren.OnPublishFeedSucceed();
					}
				}
			});
		} catch (Throwable e) {
			// Anything thrown by the request call itself, Errors included, is turned into a
			// failure callback instead of ending the thread with no report.
			JLogger.i("RenrenAndroid","PlublishMobileLinkShareFeedThread::PublishFeed::onFault::Throwable Error:" + e.getMessage());
			if (pRenren != null) {
				pRenren.OnPublishFeedFailed();
			}
			e.printStackTrace();
		}

	}


}
