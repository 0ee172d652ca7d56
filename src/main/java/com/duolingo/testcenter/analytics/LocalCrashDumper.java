/*
 * Handles an uncaught exception by writing its stack trace as a UTF-8 text file in a folder named
 * after the package, under the public Downloads directory. It then hands the same exception to the
 * handler it replaced. A failed write is only printed, so the previous handler still runs either
 * way.
 */
package com.duolingo.testcenter.analytics;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.FileUtils;

final class LocalCrashDumper implements Thread.UncaughtExceptionHandler {
    final Context context;
    final Thread.UncaughtExceptionHandler previousHandler;

    LocalCrashDumper(final Context context, final Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // Stack trace as string
        final StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        final String stack = sw.toString();

        // Download folder
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // For example, a package named "a.b" gives the folder "a.b-traces".
        final File saveDir = new File(dir, context.getPackageName() + "-traces");

        // Save only stack trace
        final StringBuilder name = new StringBuilder();
        // The file name joins the time in milliseconds, the thread id, the thread name and a
        // random number from 0 to 999, for example "<millis>-1-main-42.stacktrace.txt". The random
        // part makes a name clash less likely when two crashes happen in the same millisecond on
        // the same thread.
        name.append(System.currentTimeMillis());
        name.append('-');
        name.append(t.getId()).append('-');
        name.append(t.getName()).append('-');
        name.append((int) (Math.random() * 1000));
        name.append(".stacktrace.txt");

        final File stackTraceTextFile = new File(saveDir, name.toString());

        try {
            Log.i("LocalCrashDumper", "Dumping to: " + stackTraceTextFile.getPath());
            // mkdirs also returns false when the folder already exists, so the warning fires only
            // when the path exists as something other than a directory. The write is attempted in
            // every case.
            if (!saveDir.mkdirs()) {
                if (!saveDir.isDirectory()) {
                    Log.w("LocalCrashDumper", "Unexpected file: " + saveDir.getPath());
                }
            }
            FileUtils.writeStringToFile(stackTraceTextFile, stack, StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            ex.printStackTrace();
        }

        // Passing the exception on keeps the earlier handler's behavior. A null value means no
        // earlier handler was installed.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
