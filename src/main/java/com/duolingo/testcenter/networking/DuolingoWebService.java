package com.duolingo.testcenter.networking;

/**
 * Retrofit service of the web calls, made on the API host.
 */
public interface DuolingoWebService {
}
