/*
 * Accepts a TLS host name only when the instance was built with allow set and the platform's
 * default verifier also accepts it, so with allow false every host is rejected.
 */
package com.duolingo.testcenter.networking.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
  private final boolean allow;

  /**
   * Captured once at class load, so later changes to the default verifier are not seen.
   */
  private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  public static AllowAllHostnameVerifier ALLOW_ALL = new AllowAllHostnameVerifier(true);
  public AllowAllHostnameVerifier(boolean allow) {
    this.allow = allow;
  }

  @Override
  public boolean verify(String hostname, SSLSession sslSession) {
    return allow && PLATFORM_VERIFIER.verify(hostname, sslSession);
  }
}
