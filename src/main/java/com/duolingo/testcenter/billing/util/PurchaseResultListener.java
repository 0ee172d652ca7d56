/*
 * Callback that receives a BillingError and a PlayPurchase together in one call.
 */
package com.duolingo.testcenter.billing.util;

public interface PurchaseResultListener
{
	public void onResult(BillingError error, PlayPurchase purchase);

}
