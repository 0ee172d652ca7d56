/*
 * Callback that is handed a BillingError through onError.
 */
package com.duolingo.testcenter.billing.util;

public interface ErrorListener
{
	public void onError(BillingError error);
}
