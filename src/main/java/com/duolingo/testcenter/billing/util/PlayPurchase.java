/*
 * Keeps the purchase data string and signature as given and reads the SKU out of the data's JSON
 * once, at construction; the getters return these stored values.
 */
package com.duolingo.testcenter.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made through the billing service: its signed purchase data and the fields read
 * from it.
 */
public class PlayPurchase {
	String itemType;
	String purchaseData;
	String signature;
	String sku;

	public PlayPurchase(String itemType, String purchaseData, String signature) throws JSONException {
		this.itemType = itemType;
		this.purchaseData = purchaseData;
		this.signature = signature;

		// Invalid JSON makes the constructor throw JSONException; a missing productId leaves sku
		// as an empty string, because optString does not return null.
		JSONObject object = new JSONObject(this.purchaseData);
		this.sku = object.optString("productId");
	}

	public String getItemType() {
		return itemType;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String toString() {
		return "PlayPurchase(type:" + itemType + "):" + purchaseData;
	}
}
