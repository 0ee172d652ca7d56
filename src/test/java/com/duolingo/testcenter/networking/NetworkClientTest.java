/*
 * Checks the network client the application builds from the configured host target: its endpoints,
 * services and user agent, how URIs on the cert host map onto the API authority, and that an auth
 * cookie written to a persistent cookie store is seen by a client built afterwards until
 * clearCookies removes it. Each test runs under Robolectric, so the application object and its
 * preferences come from the runtime environment.
 */
package com.duolingo.testcenter.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.networking.compat.CookieManager;
import com.duolingo.testcenter.networking.compat.CookiePolicy;
import com.duolingo.testcenter.networking.compat.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /**
     * Both hosts come from the same HOST_TARGET the application uses, so the expectations follow
     * whichever target the build is set to.
     */
    private final String apiHost = DuoConfig.HOST_TARGET.getApiHost();
    private final String certHost = DuoConfig.HOST_TARGET.getCertHost();

    @Test
    public void applicationBuildsClientForConfiguredHosts() {
        // The cast holds only if the runtime's application is a DuoApplication, and the assertSame
        // shows getInstance returns that same object.
        DuoApplication app = (DuoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, DuoApplication.getInstance());
        assertNotNull(app.getEventBus());
        NetworkClient client = app.getNetworkClient();
        assertEquals(certHost, client.getCertEndpoint().getUrl());
        assertNotNull(client.getCertService());
        assertNotNull(client.getWebService());
        // The user agent is passed as the failure message so a mismatch shows the whole string.
        assertTrue(client.getUserAgent(), client.getUserAgent().startsWith("Duodroid/1.0 "));
    }

    @Test
    public void trustedDomainsResolveToApiAuthority() {
        String apiAuthority = URI.create(apiHost).getAuthority();
        // Trust is decided on the authority (host and port) alone: the cert host is trusted and a
        // URI under it resolves to the API host's authority, while an untrusted host keeps its
        // own.
        assertTrue(NetworkClient.isTrustedDomain(URI.create(certHost).getAuthority()));
        assertEquals(apiAuthority, NetworkClient.resolveAuthority(URI.create(certHost + "/x")));
        assertFalse(NetworkClient.isTrustedDomain("example.com"));
        assertEquals("example.com",
                NetworkClient.resolveAuthority(URI.create("http://example.com/x")));
    }

    @Test
    public void authCookieLastsAcrossLaunchesUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkClient client = DuoApplication.getInstance().getNetworkClient();
        // The application starts without the cookie, so the later true result can only come from
        // the put below.
        assertFalse(client.hasAuthCookie());
        // A separate CookieManager over a PersistentCookieStore acts as an earlier launch, storing
        // the login response's Set-Cookie header in preferences rather than in any client.
        new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL)
                .put(URI.create(certHost + "/login"), Collections.singletonMap("Set-Cookie",
                        Collections.singletonList("auth_tkt=abc; Path=/")));
        // A client built later reads the cookie back from preferences.
        NetworkClient relaunched = new NetworkClient(context, DuoConfig.HOST_TARGET,
                DuoConfig.BUILD_TARGET, NetworkClient.createGson());
        assertTrue(relaunched.hasAuthCookie());
        // clearCookies must also clear what is stored in preferences, since a third client built
        // afterwards must not find the cookie.
        relaunched.clearCookies();
        assertFalse(new NetworkClient(context, DuoConfig.HOST_TARGET,
                DuoConfig.BUILD_TARGET, NetworkClient.createGson()).hasAuthCookie());
    }
}
