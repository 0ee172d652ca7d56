/*
 * Parses one SKU's JSON into string fields and keeps the caller's item type and the raw text,
 * which toString returns.
 */
package com.duolingo.testcenter.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String productId;
	String type;
	String price;
	String title;
	String description;

	String itemType;
	String rawJson;

	public SkuDetails(String itemType, String rawJson) throws JSONException {
		this.itemType = itemType;
		this.rawJson = rawJson;

		// Malformed JSON throws JSONException out of the constructor; absent keys don't throw,
		// since optString falls back to a default.
		JSONObject object = new JSONObject(this.rawJson);
		this.productId = object.optString("productId");
		this.type = object.optString("type");
		this.price = object.optString("price");
		this.title = object.optString("title");
		this.description = object.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return "SkuDetails:" + this.rawJson;
	}
}
