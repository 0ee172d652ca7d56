/*
 * Builds one OkHttp client and wires it into cookie persistence, TLS setup, the JVM-wide URL
 * handler, Retrofit services for an API host and a cert host, and a DownloadManager. Cookies, SSL
 * and the URL factory are configured on that client before Retrofit wraps it, so the services,
 * downloads and java.net.URL connections share the same cookies and TLS settings. Static helpers
 * decide whether a host is trusted, first from the running app's endpoints and then from hosts
 * fixed at class load. They also build the Gson used for requests and saved preferences.
 */
package com.duolingo.testcenter.networking;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.config.BuildTargetConfig;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.models.session.BaseChallenge;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.networking.compat.CookieManager;
import com.duolingo.testcenter.networking.compat.CookiePolicy;
import com.duolingo.testcenter.networking.compat.HttpCookie;
import com.duolingo.testcenter.networking.compat.PersistentCookieStore;
import com.duolingo.testcenter.networking.serialization.ChallengeSerializer;
import com.duolingo.testcenter.networking.serialization.ChallengeSolutionSerializer;
import com.duolingo.testcenter.networking.serialization.CookieInstanceCreator;
import com.duolingo.testcenter.networking.serialization.DuoGsonConverter;
import com.duolingo.testcenter.networking.serialization.SerializeExclusionStrategy;
import com.duolingo.testcenter.networking.serialization.SerializeNamingStrategy;
import com.duolingo.testcenter.networking.serialization.UriInstanceCreator;
import com.duolingo.testcenter.networking.ssl.AllowAllHostnameVerifier;
import com.duolingo.testcenter.networking.ssl.TrustManagers;
import com.duolingo.testcenter.results.upload.UploadStatusResult;
import com.duolingo.testcenter.upload2.UploadManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;

import timber.log.Timber;

/**
 * Utility class for making networking easier.
 */
public class NetworkClient {

    /**
     * Timeouts of 15 s (15000 ms) for connecting and 30 s (30000 ms) for reading, applied to the
     * shared client in the constructor.
     */
    private static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    private static final long READ_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Computed once at class load from DuoConfig.HOST_TARGET, independent of the hostTarget passed
     * to the constructor. isTrustedDomain falls back to these when the app's own client does not
     * match.
     */
    private static String[] TRUSTED_HOSTS =  {
            URI.create(DuoConfig.HOST_TARGET.getApiHost()).getAuthority(),
            URI.create(DuoConfig.HOST_TARGET.getCertHost()).getAuthority()
    };

    private static URI API_URI = URI.create(DuoConfig.HOST_TARGET.getApiHost());

    private OkHttpClient httpClient = new OkHttpClient();
    private PersistentCookieStore cookieStore;

    private RestAdapter.Builder restAdapterBuilder;
    private DuolingoApiService apiService;
    private DuolingoWebService webService;
    private DuolingoCertService certService;

    /**
     * Represents a file download service.
     */
    private DownloadManager downloadManager;
    private Executor callbackExecutor;
    private Executor mainExecutor;

    private ServerEndpoint apiEndpoint;
    private ServerEndpoint certEndpoint;

    private String userAgent;

    public NetworkClient(Context context, DuoConfig.HostTarget hostTarget,
                         DuoConfig.BuildTarget buildTarget, Gson gson) {
        // Initialize cookie storage
        cookieStore = new PersistentCookieStore(context);
        // ACCEPT_ALL keeps every cookie any server sets, including the auth_tkt cookie that
        // hasAuthCookie looks for.
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        httpClient.setCookieHandler(cookieManager);

        configureSsl();
        installUrlHandler();

        // The agent becomes "Duodroid/<app version> <platform agent>". When http.agent is unset,
        // the value ends with a trailing space after the version.
        String defaultUserAgent = System.getProperty("http.agent");
        StringBuilder valueBuilder = new StringBuilder()
                .append("Duodroid/");
        valueBuilder.append(DuoApplication.getAppVersion())
                .append(" ")
                .append(defaultUserAgent == null ? "" : defaultUserAgent);

        userAgent = valueBuilder.toString();

        // Setup timeouts
        httpClient.setConnectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);

        OkClient client = new OkClient(httpClient);
        RestAdapter.Log logger = new AndroidLog("NetworkClient");
        RestAdapter.LogLevel logLevel;
        // DEBUG logs whole requests and responses, BETA logs only headers, and any other target
        // logs nothing.
        switch (buildTarget) {
            case DEBUG:
                logLevel = RestAdapter.LogLevel.FULL;
                break;
            case BETA:
                logLevel = RestAdapter.LogLevel.HEADERS;
                break;
            default:
                logLevel = RestAdapter.LogLevel.NONE;
        }

        // Adds the precomputed user agent to each Retrofit request. DownloadManager calls go
        // straight through OkHttp and do not get this header.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", userAgent);
            }
        };

        // Retrofit runs HTTP calls on this unbounded pool and delivers callbacks on the Android
        // main thread through mainExecutor. The same pool is handed to DownloadManager, where it
        // opens download streams.
        callbackExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(runnable, "RetroFit-IncomingCallbackThread");
            }
        });

        mainExecutor = new MainThreadExecutor();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new DuoGsonConverter(gson))
                .setClient(client)
                .setExecutors(callbackExecutor, mainExecutor)
                .setLog(logger)
                .setLogLevel(logLevel)
                .setRequestInterceptor(requestInterceptor);
        apiEndpoint = new ServerEndpoint(hostTarget.getApiHost(), "API");
        certEndpoint = new ServerEndpoint(hostTarget.getCertHost(), "TC");

        restAdapterBuilder = builder;

        // Each adapter takes the builder's state at build time. Reusing one builder with a
        // different endpoint therefore gives two adapters that share the converter, client,
        // executors and logging.
        RestAdapter apiAdapter = restAdapterBuilder.setEndpoint(apiEndpoint).build();
        RestAdapter certAdapter = restAdapterBuilder.setEndpoint(certEndpoint).build();

        apiService = apiAdapter.create(DuolingoApiService.class);
        webService = apiAdapter.create(DuolingoWebService.class);
        certService = certAdapter.create(DuolingoCertService.class);
        downloadManager = new DownloadManager(httpClient, callbackExecutor);
    }

    /**
     * Outside debug builds trustManagers stays null, so SSLContext.init falls back to the
     * platform's default trust. Any failure here is logged, and the client keeps OkHttp's default
     * socket factory.
     */
    private void configureSsl() {
        TrustManager[] trustManagers = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // Debug builds accept any certificate and host name
            if (BuildTargetConfig.buildTarget == DuoConfig.BuildTarget.DEBUG) {
                trustManagers = new TrustManager[]{TrustManagers.getTrustAllManager()};
                httpClient.setHostnameVerifier(AllowAllHostnameVerifier.ALLOW_ALL);
            }

            sslContext.init(null, trustManagers, null);

            httpClient.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Throwable t) {
            Timber.e(t, "Failed to set custom ssl context");
        }
    }

    /**
     * A URL stream handler factory can be set only once per JVM. A second NetworkClient gets an
     * Error from setURLStreamHandlerFactory, which is caught and logged, and URL connections keep
     * using the first client.
     */
    private void installUrlHandler() {
        // Route java.net.URL connections through OkHttp
        try {
            OkUrlFactory urlFactory = new OkUrlFactory(httpClient);

            URL.setURLStreamHandlerFactory(urlFactory);
        } catch (Throwable t) {
            Timber.e(t, "Failed to set as URL stream handler");
        }
    }

    public void clearCookies() {
        cookieStore.removeAll();
    }

    public DuolingoWebService getWebService() {
        return webService;
    }

    public DuolingoCertService getCertService() {
        return certService;
    }

    /**
     * Asks the cert server for an exam's upload status (blocking), and posts it on the app
     * EventBus as an UploadStatusResult.
     */
    public UploadManager.UploadStatus getUploadStatus(String examId) {
        // Blocks the calling thread until the cert service emits. toBlocking().first() rethrows a
        // service error and throws when nothing is emitted, and in those cases no event is posted.
        UploadManager.UploadStatus status = certService.getUploadStatus(examId).toBlocking().first();
        DuoApplication.getInstance().getEventBus().post(new UploadStatusResult(examId, status));
        return status;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public ServerEndpoint getCertEndpoint() {
        return certEndpoint;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Compares against the authorities (host plus any port) of the endpoints this instance was
     * built with. A match on either one is enough.
     */
    public boolean matchesTrustedDomain(String domain) {
        String api = null;
        String cert = null;
        if (apiEndpoint != null) {
            api = URI.create(apiEndpoint.getUrl()).getAuthority();
        }
        if (certEndpoint != null) {
            cert = URI.create(certEndpoint.getUrl()).getAuthority();
        }
        return (api != null) && HttpCookie.domainMatches(domain, api) ||
                (cert != null) && HttpCookie.domainMatches(domain, cert);
    }

    public boolean hasAuthCookie(){
        // Checks only the cookies stored for the cert host's /login URL. Returns true when one is
        // named auth_tkt and has a non-null value.
        URI authUri = URI.create(getCertEndpoint().getUrl() + "/login");
        for (HttpCookie cookie : cookieStore.get(authUri)){
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (cookieName != null && cookieValue != null && "auth_tkt".equals(cookieName)){
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the given host name is that of a trusted domain.
     *
     * @param host the host to check
     * @return true if the domain is trusted, false if not.
     */
    public static boolean isTrustedDomain(String host) {
        // Uses the application's current client when one exists. With no application or client, or
        // when its endpoints do not match, the static TRUSTED_HOSTS decide, so a host matching
        // either set is trusted.
        NetworkClient networkClient = null;
        DuoApplication application = DuoApplication.getInstance();
        if (application != null) {
            networkClient = application.getNetworkClient();
        }

        if ((networkClient == null) || !networkClient.matchesTrustedDomain(host)) {
            for (String trustedHost : TRUSTED_HOSTS) {
                if (HttpCookie.domainMatches(host, trustedHost)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    public static String resolveAuthority(URI url) {
        // Trusted hosts are rewritten to the authority of the compiled-in API host, so trusted API
        // and cert hosts resolve to one authority. Any other URL keeps its own authority.
        return isTrustedDomain(url.getAuthority()) ? API_URI.getAuthority() : url.getAuthority();
    }

    /**
     * Adds the app's naming and exclusion strategies, plus custom adapters for cookies, URIs and
     * the challenge and solution base types.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingStrategy(SerializeNamingStrategy.LOWER_CASE_WITH_UNDERSCORES);
        builder.addSerializationExclusionStrategy(new SerializeExclusionStrategy());
        // excludeFieldsWithModifiers replaces Gson's default of skipping static and transient
        // fields. Only static fields are now skipped by modifier, so transient fields are
        // serialized.
        builder.excludeFieldsWithModifiers(Modifier.STATIC);

        builder.registerTypeAdapter(HttpCookie.class, new CookieInstanceCreator());
        builder.registerTypeAdapter(URI.class, new UriInstanceCreator());

        builder.registerTypeAdapter(BaseChallenge.class, new ChallengeSerializer());
        builder.registerTypeAdapter(
                BaseSolution.class, new ChallengeSolutionSerializer());

        return builder.create();
    }

}
