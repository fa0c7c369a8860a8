/*
 * Checks that GsInterstitialFetcher reports success to its lifecycle listener once the slow key's
 * ad becomes ready, and failure for a key that never gets one. Because the fetch tasks run one
 * after the other, the outcomes must arrive in the order success, then fail. The fetcher for the
 * slow key must also report itself as fetched.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.greystripe.android.sdk.GSSDK;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class GsInterstitialFetcherTest {
	@Test
	public void pollsUntilTheAdIsReadyAndGivesUpAfterItsTries() throws Exception {
		List<String> outcomes = new CopyOnWriteArrayList<String>();
		AbstractLifecycleAdaptor<Object> listener = new AbstractLifecycleAdaptor<Object>("greystripe") {
			public void success(Object ad) { outcomes.add("success"); }
			public void fail(Object ad) { outcomes.add("fail"); }
		};
		// The slow publisher's ad arrives after some polls; an unknown publisher never has one. The
		// tasks run one after the other.
		GsInterstitialFetcher slow = new GsInterstitialFetcher(listener, new GSSDK("vdo-slow-key"));
		slow.fetchInterstitial();
		new GsInterstitialFetcher(listener, new GSSDK("nobody")).fetchInterstitial();
		// The 30-second limit leaves room for the repeated polls before the slow ad arrives and
		// for the unknown key to use up its tries.
		assertTrue(StartGame.runUntil(() -> outcomes.size() == 2, 30000));
		assertEquals(List.of("success", "fail"), outcomes);
		assertTrue(slow.isFetched());
	}
}
