package com.duolingo.testcenter.models.billing;

/**
 * The cert server's answer to a card charge that went through
 */
public class StripeChargeResponse {
}
