/*
 * Exposes the TRUST_ALL instance, which defers certificate checks to the platform's default trust
 * manager.
 */
package com.duolingo.testcenter.networking.ssl;

import javax.net.ssl.X509TrustManager;

public class TrustManagers {
  public static X509TrustManager getTrustAllManager() {
    return SwitchableTrustManager.TRUST_ALL;
  }
}
