/*
 * Exercises the v2 and v3 Google billing managers against the InAppBillingStandIn store, whose
 * answers depend on which products it offers and which it has marked bought. The v3 test follows
 * one product from a cancelled buy through purchase, ownership, the pending check, confirmation
 * and a repeated confirmation, reading each step from Unity messages. The v2 test follows the buy
 * page and the store's PURCHASE_STATE_CHANGED broadcasts to the listener. A separate test calls
 * the v2 device-id helpers by reflection.
 */
package com.fenvimex.platform.payment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingStandIn;
import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.payment.android.v3.GooglePaymentManager;
import com.fenvimex.platform.sample_games.GameActivity;
import com.fenvimex.platform.sample_games.UnityGameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class PaymentTest {

	@Test
	public void v2DeviceIdIsTheDevicesOwnAndHashed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// getMethod finds only public methods; setAccessible is still needed if the class is not
		// public, because invoking it from another package would otherwise throw
		// IllegalAccessException.
		Class<?> util = Class.forName("com.fenvimex.platform.payment.android.v2.PhoneUtil");
		Method id = util.getMethod("GenerateUniqueID", Context.class);
		Method hashed = util.getMethod("GetHashedUniqueID", Context.class);
		id.setAccessible(true);
		hashed.setAccessible(true);
		// The helpers are static, so invoke takes null as the receiver. The id must be the
		// ANDROID_ID set above.
		assertEquals("9774d56d682e549c", id.invoke(null, context));
		// Its SHA-1 in hex.
		assertEquals("41e29575c7361b2924f701502ca6d932b45b9e51", hashed.invoke(null, context));
	}

	@Test
	public void v3PurchasesArePaidOnlyWhenMarkedAndAreConfirmedByTheirJson() throws Exception {
		UnityGameActivity game = StartGame.game(UnityGameActivity.class);
		GooglePaymentManager manager = GooglePaymentManager.getInstance();
		manager.setPaymentListener(new MonsterSlayerConnectDelegate());
		int sent = UnityPlayer.getSentMessages().size();
		manager.onCreate(game);
		// The manager reports billing support to Unity as the string "true".
		assertEquals("true", StartGame.unity(sent, "BillingSupported"));
		assertTrue(manager.isPaymentSupported());

		// The product is offered but not bought, so the buy ends as PurchaseCancelled carrying the
		// product id.
		InAppBillingStandIn.offer("gem_pack");
		manager.requestPurchase("gem_pack", "inapp", "");
		StartGame.answer(game, page -> {});
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseCancelled"));

		InAppBillingStandIn.markBought("gem_pack");
		sent = UnityPlayer.getSentMessages().size();
		// "level 3" is the developer payload, and it comes back inside the purchase data.
		manager.requestPurchase("gem_pack", "inapp", "level 3");
		StartGame.answer(game, page -> {});
		// The message is JSON with parallel "data" and "signature" arrays; element 0 of each
		// belongs to this purchase.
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
		// The pending entry is the same JSON string as the purchase data.
		assertEquals(data, pending.getString(0));

		// Confirming with the purchase JSON consumes the product, so it is no longer pending.
		manager.confirmPurchase(data);
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseConfirmed"));
		sent = UnityPlayer.getSentMessages().size();
		manager.checkPendingPurchases();
		// With the product consumed, the pending array is empty.
		assertEquals(0, new JSONObject(StartGame.unity(sent, "PendingPurchasesChecked")).getJSONArray("data").length());
		manager.confirmPurchase(data);
		// Confirming the same data a second time is refused.
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseNotConfirmed"));

		manager.requestPurchase("no_such_item", "inapp", "");
		// A product the store does not offer is reported as unavailable.
		assertEquals("no_such_item", StartGame.unity(sent, "PurchaseItemUnavailable"));
		manager.onDestroy();
	}

	@Test
	public void v2PurchaseIsRefusedUnlessPaidAndTheStoresBroadcastsReachTheListener() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		com.fenvimex.platform.payment.android.v2.GooglePaymentManager manager = com.fenvimex.platform.payment.android.v2.GooglePaymentManager.getInstance();
		manager.onCreate(game);
		manager.setPaymentListener(new MonsterSlayerConnectDelegate());
		int sent = UnityPlayer.getSentMessages().size();
		assertTrue(manager.isPaymentSupported());
		assertEquals("true", StartGame.unity(sent, "BillingSupported"));
		// true only means the request was made; the result arrives later, here as
		// PurchaseCancelled.
		assertTrue(manager.requestPurchase("gem_pack"));
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseCancelled"));

		// Paid: the buy page opens, and the store broadcasts the signed order to the app.
		InAppBillingStandIn.markBought("gem_pack");
		assertTrue(manager.requestPurchase("gem_pack"));
		// The manager starts the buy page as an activity; the wait lasts until one is queued.
		assertTrue(StartGame.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
		// Running the page through setup lets the store send the purchase broadcast that the
		// listener turns into PurchaseStateChanged.
		Robolectric.buildActivity(InAppBillingStandIn.BuyPage.class, shadowOf(game).getNextStartedActivity()).setup();
		JSONObject bought = new JSONObject(StartGame.unity(sent, "PurchaseStateChanged"));
		// v2 data holds an "orders" array, and the first order is this purchase.
		JSONObject order = new JSONObject(bought.getJSONArray("data").getString(0)).getJSONArray("orders").getJSONObject(0);
		assertEquals("gem_pack", order.getString("productId"));
		// The purchase is also counted per product in the app's shared preferences; one purchase
		// gives 1.
		assertTrue(StartGame.runUntil(() -> game.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5", 0).getInt("gem_pack", 0) == 1));
		// Confirmation takes a JSON array of notification ids, built here from the order's
		// notificationId.
		manager.confirmPurchasesByJson("[\"" + order.getString("notificationId") + "\"]");
		assertTrue(StartGame.runUntil(() -> ShadowLog.getLogsForTag("GOOG_IAP").stream().anyMatch(l -> l.msg.equals("CONFIRM_NOTIFICATIONS received RESULT_OK"))));

		// The store tells of the order's refund the same way.
		game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(game.getPackageName())
				.putExtra("inapp_signed_data", "{\"orders\":[" + order.put("purchaseState", 2) + "]}").putExtra("inapp_signature", "sig"));
		// order.put changes the order in place, so the same order goes out with purchaseState 2
		// and is reported as PurchaseFailed.
		assertEquals("gem_pack", StartGame.unity(sent, "PurchaseFailed"));
		manager.onDestroy();
	}
}
