/*
 * launchPurchaseFlow shows no screen and answers synchronously through handleActivityResult, with
 * a canceled result or, after payNextPurchase, a paid one. Paid purchases go into the static owned
 * map, which queryInventory lists and consume removes from, so every instance shares the same
 * ownership. Each instance tracks a single pending flow in its listener, request code and item
 * type fields.
 */
package com.duolingo.testcenter.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the client of the Play billing service, which cannot be had here. It answers
 * unpaid: a purchase flow ends in a BillingError and no purchase is made. Only a test's own call
 * to {@link #payNextPurchase()} makes it complete the next purchase; it then returns purchase
 * data and a signature (Base64 SHA-256 of that data) computed from the request, and owns the
 * purchase until it is consumed.
 */
public class BillingClient {
	public static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** The service's owned purchases (purchase data to signature), kept across clients. */
	private static final Map<String, String> owned = new ConcurrentHashMap<String, String>();
	/**
	 * A one-shot flag: launchPurchaseFlow reads and clears it, so each payNextPurchase call pays
	 * exactly one later flow, whichever instance runs it.
	 */
	private static volatile boolean payNext;

	Context context;
	/**
	 * The waiting flow; a new launch overwrites these fields, so only an instance's latest flow
	 * can be answered.
	 */
	PurchaseResultListener purchaseListener;
	int purchaseRequestCode;
	String purchaseItemType;

	public BillingClient(Context context) {
		this.context = context;
	}

	/** For tests only: the next purchase flow is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public void startSetup(ErrorListener listener) {
		// Setup always succeeds at once and is reported through onError with response code OK.
		listener.onError(new BillingError(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose() {
		// Once the listener is gone, handleActivityResult returns false for any flow that was
		// pending.
		purchaseListener = null;
	}

	/**
	 * Returns the owned purchases (when queryPurchases) and the details of their SKUs and of the
	 * SKUs listed.
	 */
	public PurchaseRegistry queryInventory(boolean queryPurchases, List<String> moreSkus,
			List<String> knownPurchases) throws BillingException {
		PurchaseRegistry registry = new PurchaseRegistry();
		try {
			if (queryPurchases) {
				for (Map.Entry<String, String> entry : owned.entrySet()) {
					registry.addPurchase(new PlayPurchase(ITEM_TYPE_INAPP, entry.getKey(), entry.getValue()));
				}
			}
			// Details are built for the owned product ids plus both lists, with no de-duplication:
			// owned "a" and moreSkus ["a", "b"] add details for "a", "a" and "b".
			List<String> skus = registry.getProductIdsByType(ITEM_TYPE_INAPP);
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			if (knownPurchases != null) {
				skus.addAll(knownPurchases);
			}
			for (String sku : skus) {
				JSONObject details = new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP);
				registry.addSku(new SkuDetails(ITEM_TYPE_INAPP, details.toString()));
			}
		} catch (JSONException e) {
			// A JSONException from building the details is reported as a BillingException with the
			// ERROR response code.
			throw new BillingException(BILLING_RESPONSE_RESULT_ERROR, "Bad inventory data", e);
		}
		return registry;
	}

	/**
	 * Starts a purchase. The Play purchase screen cannot be shown here, so the stand-in answers
	 * at once with the result that screen returns: unpaid, unless a test called payNextPurchase.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			PurchaseResultListener listener, String payload) {
		// These are stored first because handleActivityResult, called below, reads them to find
		// and answer this flow.
		purchaseListener = listener;
		purchaseRequestCode = requestCode;
		purchaseItemType = itemType;

		Intent result = new Intent();
		if (!payNext) {
			// Unpaid path: RESULT_CANCELED together with USER_CANCELED makes the listener receive
			// a BillingError with that code and a null purchase.
			result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			handleActivityResult(requestCode, Activity.RESULT_CANCELED, result);
			return;
		}
		payNext = false;
		String purchaseData;
		try {
			// The random orderId and purchaseToken make each purchase's data distinct, so two
			// purchases of one SKU become separate keys in owned.
			purchaseData = new JSONObject()
					.put("orderId", UUID.randomUUID().toString())
					.put("packageName", context.getPackageName())
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", payload)
					.put("purchaseToken", UUID.randomUUID().toString())
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = sign(purchaseData);
		// The purchase is owned before the listener hears of it, so during the callback
		// queryInventory already lists it and consume can remove it.
		owned.put(purchaseData, signature);
		result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		result.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchaseData);
		result.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
		handleActivityResult(requestCode, Activity.RESULT_OK, result);
	}

	/**
	 * Hands the result of the purchase flow started with requestCode to its listener.
	 * @return false when no flow with this request code is waiting
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		PurchaseResultListener listener = purchaseListener;
		// Each flow is answered once: the listener is cleared before it is called, so a repeated
		// result for the same code returns false.
		if (listener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		purchaseListener = null;
		// Null data counts as ERROR; data without RESPONSE_CODE counts as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// Any non-OK result code or response fails. An OK response with a non-OK result code
		// becomes USER_CANCELED: RESULT_CANCELED with response 0 reports code 1, while response 6
		// stays 6.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onResult(new BillingError(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not paid."), null);
			return true;
		}
		try {
			// The constructor parses the purchase data; unparseable data is reported as ERROR with
			// no purchase, and the method still returns true.
			PlayPurchase purchase = new PlayPurchase(purchaseItemType,
					data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
					data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			listener.onResult(new BillingError(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onResult(new BillingError(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data"), null);
		}
		return true;
	}

	/**
	 * Consumes an owned purchase, so that it can be bought again.
	 */
	public void consume(PlayPurchase purchase) throws BillingException {
		// The purchase is matched by its exact purchase data string, so consuming the same
		// purchase twice fails the second time with ITEM_NOT_OWNED.
		if (owned.remove(purchase.getPurchaseData()) == null) {
			throw new BillingException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
					"Item not owned: " + purchase.getSku());
		}
	}

	private static String sign(String purchaseData) {
		try {
			// The digest is taken over the UTF-8 bytes, and NO_WRAP keeps the Base64 text free of
			// line breaks.
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(purchaseData.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
