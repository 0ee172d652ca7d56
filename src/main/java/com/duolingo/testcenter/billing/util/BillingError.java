/*
 * Pairs a billing response code with a message; despite its name it also carries successes, which
 * isSuccess tells apart by code OK.
 */
package com.duolingo.testcenter.billing.util;

/**
 * The result of a billing operation: a billing service response code and a message.
 */
public class BillingError {
	int response;
	String message;

	public BillingError(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == BillingClient.BILLING_RESPONSE_RESULT_OK;
	}
}
