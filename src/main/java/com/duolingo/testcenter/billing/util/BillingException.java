/*
 * Checked exception that carries a BillingError; every constructor ends in the (BillingError,
 * Exception) one, which takes its message from the error and keeps the cause.
 */
package com.duolingo.testcenter.billing.util;

public class BillingException extends Exception {
	BillingError error;

	public BillingException(BillingError error)
	{
		this(error, null);
	}

	public BillingException(int response, String message)
	{
		this(new BillingError(response, message));
	}

	public BillingException(BillingError error, Exception e)
	{
		super(error.getMessage(), e);
		this.error = error;
	}

	public BillingException(int response, String message, Exception e)
	{
		this(new BillingError(response, message), e);
	}
	
	public BillingError getError()
	{
		return error;
	}
}
