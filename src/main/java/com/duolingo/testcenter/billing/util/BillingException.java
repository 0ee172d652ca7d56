package com.duolingo.testcenter.billing.util;

public class BillingException extends Exception {
	BillingError error;

	public BillingException(BillingError error)
	{
		this(error, null);
	}

	public BillingException(int i, String name)
	{
		this(new BillingError(i, name));
	}

	/**
	 * The message comes from the error; the cause may be null, as the one-argument constructor
	 * passes.
	 */
	public BillingException(BillingError error, Exception e)
	{
		super(error.getMessage(), e);
		this.error = error;
	}

	public BillingException(int i, String name, Exception e)
	{
		this(new BillingError(i, name), e);
	}
	
	public BillingError getError()
	{
		return error;
	}
}
