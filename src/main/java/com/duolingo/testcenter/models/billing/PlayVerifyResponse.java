package com.duolingo.testcenter.models.billing;

/**
 * The cert server's answer to a verified purchase
 */
public class PlayVerifyResponse {
}
