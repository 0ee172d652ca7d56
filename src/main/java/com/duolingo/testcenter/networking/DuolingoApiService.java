package com.duolingo.testcenter.networking;

/**
 * Retrofit service of the API server.
 */
public interface DuolingoApiService {
}
