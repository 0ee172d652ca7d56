/*
 * Keeps SKU details and purchases in two maps keyed by product id, so adding a second entry with
 * the same id replaces the first.
 */
package com.duolingo.testcenter.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PurchaseRegistry stores SKU details and purchases, each keyed by product id.
 *
 */

public class PurchaseRegistry {

	Map<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
	Map<String, PlayPurchase> purchases = new HashMap<String, PlayPurchase>();

	PurchaseRegistry() {}

	public SkuDetails getSku(String sku) {
		return skus.get(sku);
	}

	/**
	 * Returns the product ids of stored purchases whose item type equals type; the list is empty
	 * when none match.
	 */
	List<String> getProductIdsByType(String type) {
		List<String> list = new ArrayList<String>();
		for (PlayPurchase purchase : purchases.values()) {
			if (purchase.getItemType().equals(type)) {
				list.add(purchase.getSku());
			}
		}
		return list;
	}

	public List<PlayPurchase> getPurchases()
	{
		// A new list each call, in hash-map order rather than insertion order.
		return new ArrayList<PlayPurchase>(purchases.values());
	}

	void addSku(SkuDetails sku) {
		skus.put(sku.getProductId(), sku);
	}

	void addPurchase(PlayPurchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
