/*
 * Stand-in for Google Play's billing services (a billing service, not rebuilt here): the binder
 * that an app reaches with the BIND action below, the buy page that its buy intent opens, and
 * the market service of the older version 2 API (MARKET_BIND). The store offers the products
 * that a run lists with offer(); nothing is paid: the buy page answers "cancelled" unless a
 * test's own call, markBought, says the buyer pays for that product. A paid product is owned,
 * signed with the store's key, until it is consumed. Version 2 refuses an unpaid purchase at
 * once; a paid one opens the buy page, which broadcasts the signed order to the app.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub implements IMarketBillingService {
	public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String MARKET_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7;
	private static final Set<String> offered = ConcurrentHashMap.newKeySet();
	private static final Set<String> willPay = ConcurrentHashMap.newKeySet();
	/** Owned purchases by product: their purchase data and signature. */
	private static final Map<String, String[]> owned = new ConcurrentHashMap<String, String[]>();
	private static KeyPair storeKey;

	private final Context context;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/** Lists a product in the store. */
	public static void offer(String sku) {
		offered.add(sku);
	}

	/** A test's own call: the buyer pays for the next purchase of this product. */
	public static void markBought(String sku) {
		willPay.add(sku);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		int code = !offered.contains(sku) ? ITEM_UNAVAILABLE : owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
		answer.putInt("RESPONSE_CODE", code);
		if (code == OK) {
			Intent page = new Intent(context, BuyPage.class).putExtra("sku", sku).putExtra("payload", developerPayload)
					.putExtra("packageName", packageName);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku.hashCode(), page, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		// Type and continuation token are ignored, so every owned product comes back in one page.
		// Google Play lists in-app products and subscriptions apart and may page.
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			skus.add(purchase.getKey());
			data.add(purchase.getValue()[0]);
			signatures.add(purchase.getValue()[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> purchase : owned.entrySet())
			if (purchase.getValue()[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(purchase.getKey());
				return OK;
			}
		return purchaseToken == null || purchaseToken.isEmpty() ? DEVELOPER_ERROR : 8;
	}

	/** Version 2's market service: billing is supported; only a marked purchase gets the buy page. */
	public Bundle sendBillingRequest(Bundle request) {
		Bundle answer = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		answer.putLong("REQUEST_ID", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
		boolean known = "CHECK_BILLING_SUPPORTED".equals(method) || "CONFIRM_NOTIFICATIONS".equals(method);
		String sku = request.getString("ITEM_ID");
		boolean paid = "REQUEST_PURCHASE".equals(method) && willPay.contains(sku);
		// An unmarked REQUEST_PURCHASE is refused at once. Google Play answers OK with a purchase
		// intent.
		answer.putInt("RESPONSE_CODE", paid || known ? OK : "REQUEST_PURCHASE".equals(method) ? USER_CANCELED : DEVELOPER_ERROR);
		if (paid) {
			Intent page = new Intent(context, BuyPage.class).putExtra("sku", sku).putExtra("payload", request.getString("DEVELOPER_PAYLOAD"))
					.putExtra("packageName", request.getString("PACKAGE_NAME")).putExtra("version", 2);
			answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, sku.hashCode(), page, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return answer;
	}

	private static synchronized String sign(String data) throws Exception {
		// A new key is made in each process, so signatures verify only against this key's public
		// half.
		if (storeKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			storeKey = generator.generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(storeKey.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/** The buy page: the buyer pays only for a product that a test marked; otherwise cancels. */
	public static class BuyPage extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String sku = getIntent().getStringExtra("sku");
			Intent result = new Intent();
			if (!willPay.remove(sku)) {
				setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", USER_CANCELED));
			} else {
				try {
					JSONObject order = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", getIntent().getStringExtra("packageName")).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", getIntent().getStringExtra("payload"));
					if (getIntent().getIntExtra("version", 3) == 2) {
						// Version 2: the market tells the app of the order by a broadcast.
						String data = new JSONObject().put("orders", new JSONArray().put(order.put("notificationId", UUID.randomUUID().toString()))).toString();
						sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(getIntent().getStringExtra("packageName"))
								.putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data)));
						finish();
						return;
					}
					String data = order.put("purchaseToken", UUID.randomUUID().toString()).toString();
					String signature = sign(data);
					owned.put(sku, new String[] { data, signature });
					setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
							.putExtra("INAPP_DATA_SIGNATURE", signature));
				} catch (Exception e) {
					setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6));
				}
			}
			finish();
		}
	}
}
