package com.duolingo.testcenter.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duolingo.testcenter.models.User;

import de.greenrobot.event.NoSubscriberEvent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {

    /**
     * @return A subscriber that takes the events nobody else listens to, so they are dropped
     * quietly.
     */
    public static Object getSubscriber() {
        return new DroppedEventSubscriber();
    }

    /** Public, so the event bus may call it. */
    public static class DroppedEventSubscriber {
        public void onEvent(NoSubscriberEvent event) {
        }
    }

    public static String getDeviceInfo() {
        return "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static String getAppInfo(Context context, User user) {
        StringBuilder builder = new StringBuilder("Package: ").append(context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.append("\nVersion: ").append(info.versionName).append(" (").append(info.versionCode).append(")");
        } catch (PackageManager.NameNotFoundException e) {
            b.a.a_2.c(e, "No package info");
        }
        builder.append("\nUser: ").append(user != null ? String.valueOf(user.getId()) : "none");
        return builder.toString();
    }

    /**
     * @return A factory naming its threads name-1, name-2, ...
     */
    public static ThreadFactory createThreadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + "-" + count.incrementAndGet());
            }
        };
    }
}
