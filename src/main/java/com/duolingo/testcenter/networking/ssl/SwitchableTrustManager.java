/*
 * Provides two fixed X509 trust managers. REJECT_ALL fails every certificate check and reports no
 * accepted issuers, while TRUST_ALL passes each check to the platform's default trust manager. The
 * private constructor means these two are the only instances.
 */
package com.duolingo.testcenter.networking.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SwitchableTrustManager implements X509TrustManager {
  public static final SwitchableTrustManager REJECT_ALL = new SwitchableTrustManager(false);
  public static final SwitchableTrustManager TRUST_ALL = new SwitchableTrustManager(true);
  private final boolean trusting;
  private final X509TrustManager delegate;

  private SwitchableTrustManager(boolean trust) {
    trusting = trust;
    // Only the trusting instance gets a delegate. Each method tests trusting first because the
    // other instance's delegate is null.
    delegate = trust ? platformTrustManager() : null;
  }

  /**
   * Initialising the factory with a null KeyStore loads the system's default trust anchors, and
   * the first X509TrustManager found is returned.
   */
  private static X509TrustManager platformTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager tm : factory.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      // Failures here happen while the static instances are being built, so they surface when the
      // class is first loaded.
      throw new IllegalStateException(e);
    }
    throw new IllegalStateException("No X509TrustManager available");
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (!trusting) {
      throw new CertificateException();
    }
    delegate.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (!trusting) {
      throw new CertificateException();
    }
    delegate.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    if (!trusting) {
      return new X509Certificate[0];
    }
    return delegate.getAcceptedIssuers();
  }
}
