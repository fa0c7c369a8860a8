package com.fenvimex.platform.payment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.payment.android.v2.BillingService;
import com.fenvimex.platform.payment.android.v3.GooglePaymentManager;
import com.fenvimex.platform.sample_games.UnityGameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class PaymentTest {

	@Test
	public void v3PurchasesArePaidOnlyWhenMarkedAndAreConfirmedByTheirJson() throws Exception {
		UnityGameActivity game = StartGame.game(UnityGameActivity.class);
		GooglePaymentManager manager = GooglePaymentManager.getInstance();
		manager.setPaymentListener(new MonsterSlayerConnectDelegate());
		int sent = UnityPlayer.getSentMessages().size();
		manager.onCreate(game);
		assertEquals("true", StartGame.unity(sent, "BillingSupported"));
		assertTrue(manager.isPaymentSupported());

		InAppBillingStandIn.offer("gem_pack");
		manager.requestPurchase("gem_pack", "inapp", "");
		StartGame.answer(game, page -> {});
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseCancelled"));

		InAppBillingStandIn.markBought("gem_pack");
		sent = UnityPlayer.getSentMessages().size();
		manager.requestPurchase("gem_pack", "inapp", "level 3");
		StartGame.answer(game, page -> {});
		JSONObject bought = new JSONObject(StartGame.unity(sent, "PurchaseStateChanged"));
		String data = bought.getJSONArray("data").getString(0);
		assertEquals("gem_pack", new JSONObject(data).getString("productId"));
		assertEquals("level 3", new JSONObject(data).getString("developerPayload"));
		assertFalse(bought.getJSONArray("signature").getString(0).isEmpty());

		// Owned until consumed: a second purchase is refused, and it is pending at the next start.
		manager.requestPurchase("gem_pack", "inapp", "");
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseItemOwned"));
		manager.checkPendingPurchases();
		JSONArray pending = new JSONObject(StartGame.unity(sent, "PendingPurchasesChecked")).getJSONArray("data");
		assertEquals(data, pending.getString(0));

		manager.confirmPurchase(data);
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseConfirmed"));
		sent = UnityPlayer.getSentMessages().size();
		manager.checkPendingPurchases();
		assertEquals(0, new JSONObject(StartGame.unity(sent, "PendingPurchasesChecked")).getJSONArray("data").length());
		manager.confirmPurchase(data);
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseNotConfirmed"));

		manager.requestPurchase("no_such_item", "inapp", "");
		assertEquals("no_such_item", StartGame.unity(sent, "PurchaseItemUnavailable"));
		manager.onDestroy();
	}

	@Test
	public void v2PurchaseIsRefusedAndStateChangesReachTheListenerThroughResponseHandler() throws Exception {
		UnityGameActivity game = StartGame.game(UnityGameActivity.class);
		com.fenvimex.platform.payment.android.v2.GooglePaymentManager manager = com.fenvimex.platform.payment.android.v2.GooglePaymentManager.getInstance();
		manager.onCreate(game);
		manager.setPaymentListener(new MonsterSlayerConnectDelegate());
		int sent = UnityPlayer.getSentMessages().size();
		assertTrue(manager.isPaymentSupported());
		assertEquals("true", StartGame.unity(sent, "BillingSupported"));
		assertTrue(manager.requestPurchase("gem_pack"));
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseCancelled"));

		// The market tells of an order bought elsewhere and then refunded.
		String orders = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"gem_pack\",\"purchaseTime\":1,\"purchaseState\":%d}]}";
		Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setClass(game, BillingService.class);
		game.startService(new Intent(changed).putExtra("inapp_signed_data", String.format(orders, 0)).putExtra("inapp_signature", "sig"));
		JSONObject bought = new JSONObject(StartGame.unity(sent, "PurchaseStateChanged"));
		assertEquals(String.format(orders, 0), bought.getJSONArray("data").getString(0));
		assertTrue(StartGame.runUntil(() -> game.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5", 0).getInt("gem_pack", 0) == 1));
		game.startService(new Intent(changed).putExtra("inapp_signed_data", String.format(orders, 2)).putExtra("inapp_signature", "sig"));
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseFailed"));

		manager.confirmPurchasesByJson("[\"n1\"]");
		assertTrue(StartGame.runUntil(() -> ShadowLog.getLogsForTag("GOOG_IAP").stream().anyMatch(l -> l.msg.equals("CONFIRM_NOTIFICATIONS received RESULT_OK"))));
		manager.onDestroy();
	}
}
