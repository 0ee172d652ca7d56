/*
 * Sets up the app-wide objects once the process starts: it stores itself as the static instance,
 * creates a single EventBus, and builds the single NetworkClient from the DuoConfig host and build
 * targets. It then plants the debug and Crashlytics Timber trees and installs the crash dumper and
 * analytics. Other classes reach these objects through getInstance(), so they can be used only
 * after onCreate has run. getAppVersion reads the version name from the package manager.
 */
package com.duolingo.testcenter;

import android.app.Application;
import android.content.pm.PackageManager;

import com.duolingo.testcenter.analytics.Analytics;
import com.duolingo.testcenter.analytics.CrashDumper;
import com.duolingo.testcenter.analytics.CrashlyticsLogger;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.networking.NetworkClient;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * The app object: holds the network client and the app-wide event bus.
 */
public class DuoApplication extends Application {

    private static DuoApplication instance;

    private NetworkClient networkClient;
    private EventBus eventBus;

    public static DuoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment runs, so the static accessors rely on
        // onCreate having run first.
        instance = this;
        eventBus = new EventBus();
        networkClient = new NetworkClient(this, DuoConfig.HOST_TARGET, DuoConfig.BUILD_TARGET,
                NetworkClient.createGson());
        Timber.plant(new Timber.DebugTree());
        Timber.plant(new CrashlyticsLogger());
        CrashDumper.install(this);
        Analytics.setUp(this);
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * @return the app's version name, or null when the package cannot be read
     */
    public static String getAppVersion() {
        // This reads the static instance, so calling it before onCreate throws a
        // NullPointerException instead of returning null.
        try {
            return instance.getPackageManager()
                    .getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
