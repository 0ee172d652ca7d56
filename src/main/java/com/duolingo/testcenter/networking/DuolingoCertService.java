package com.duolingo.testcenter.networking;

/**
 * Retrofit service of the test center (cert) server.
 */
public interface DuolingoCertService {
}
