/*
 * Holds constant build and store settings and resolves server base URLs through HostTarget, whose
 * getters read system properties at call time.
 */
package com.duolingo.testcenter.config;

/**
 * Build, store and server settings of the app.
 */
public class DuoConfig {

    /** System property holding the base URL of the API server. */
    public static final String API_HOST_PROPERTY = "testcenter.api.host";
    /** System property holding the base URL of the test center (cert) server. */
    public static final String CERT_HOST_PROPERTY = "testcenter.cert.host";

    public enum BuildTarget {
        DEBUG, BETA, RELEASE
    }

    public enum StoreTarget {
        GOOGLE_PLAY
    }

    /**
     * The servers the app talks to. Their base URLs come from system properties, read on each
     * call; unset, they name this machine.
     */
    public enum HostTarget {
        LOCAL;

        public String getApiHost() {
            // The property is read on every call, so one set after startup applies to later calls;
            // while it is unset, the default is returned.
            return System.getProperty(API_HOST_PROPERTY, "http://localhost");
        }

        public String getCertHost() {
            return System.getProperty(CERT_HOST_PROPERTY, "http://localhost");
        }
    }

    public static final BuildTarget BUILD_TARGET = BuildTargetConfig.buildTarget;

    /**
     * LOCAL is the only host target, so the hosts depend only on the two properties.
     */
    public static final HostTarget HOST_TARGET = HostTarget.LOCAL;
}
