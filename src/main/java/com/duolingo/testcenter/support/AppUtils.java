/*
 * Stateless static helpers for Android plumbing; the only state lives in objects they return or
 * install, such as the thread factory's counter and the touch listener's reused Rect. styleText
 * builds on toSpanned, and setupTextViews on hideKeyboard.
 */
package com.duolingo.testcenter.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.typeface.FontLoader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers shared by the app.
 */
public class AppUtils {

    /**
     * Writes an editor's changes in the background.
     */
    public static void applyChanges(SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk later, reporting no
        // success or failure.
        editor.apply();
    }

    /**
     * @return the app's version code, or 0 when the package cannot be read
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0, so callers cannot tell it from a real version code of 0.
            return 0;
        }
    }

    /**
     * A thread factory whose threads are named after the given name and a running number.
     */
    public static ThreadFactory namedThreadFactory(final String name) {
        // There is one counter per factory, so its threads are named name #1, name #2 and so on;
        // separate factories each start at 1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + " #" + count.incrementAndGet());
            }
        };
    }

    /**
     * Hides the soft keyboard from the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        // A null activity, or no focused view, leaves the keyboard as it is.
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A touch on the parent outside the given text views takes their focus and hides the
     * keyboard.
     */
    public static void setupTextViews(final Activity activity, View parent,
                                      final TextView... textViews) {
        parent.setOnTouchListener(new View.OnTouchListener() {
            private final Rect bounds = new Rect();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is examined, and the listener always returns false, so the
                // touch is never consumed and the parent's own handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (TextView textView : textViews) {
                        // getGlobalVisibleRect gives screen coordinates, matching the raw touch
                        // position; the same Rect is refilled for each view.
                        textView.getGlobalVisibleRect(bounds);
                        if (bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                            return false;
                        }
                    }
                    for (TextView textView : textViews) {
                        textView.clearFocus();
                    }
                    hideKeyboard(activity);
                }
                return false;
            }
        });
    }

    /**
     * Text with HTML markup (b, i, br ...) as styled text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(Context context, String html) {
        // context is not used here; the one-argument fromHtml is the deprecated form.
        return Html.fromHtml(html);
    }

    /**
     * Like toSpanned, with bold parts set in the app's bold font.
     */
    public static CharSequence styleText(Context context, String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(toSpanned(context, html));
        Typeface bold = FontLoader.loadDefaultBoldTypeface(context);
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Only plain BOLD spans are swapped, so BOLD_ITALIC and italic spans stay as
            // StyleSpans. The new span copies the old one's range and flags before the old one is
            // removed.
            if (span.getStyle() == Typeface.BOLD) {
                text.setSpan(new TypefaceSpan(bold), text.getSpanStart(span),
                        text.getSpanEnd(span), text.getSpanFlags(span));
                text.removeSpan(span);
            }
        }
        return text;
    }

    /** Sets a typeface on the text it covers. */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Setting the typeface in the measure state makes line breaking use the bold font's
            // widths; updateDrawState repeats it so that drawing matches measuring.
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            updateMeasureState(paint);
        }
    }

    /**
     * The device's maker, model and Android version, one per line.
     */
    public static String getDeviceInfo() {
        // Three lines joined by newlines with none at the end; the SDK level follows the release
        // name in parentheses.
        return "Manufacturer: " + Build.MANUFACTURER + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The app's package and version, and the user's id when there is a user.
     */
    public static String getAppInfo(Context context, User user) {
        StringBuilder info = new StringBuilder();
        info.append("Package: ").append(context.getPackageName()).append("\n");
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is appended as the text null; the version code follows in
            // parentheses.
            info.append("Version: ").append(packageInfo.versionName)
                    .append(" (").append(packageInfo.versionCode).append(")");
        } catch (PackageManager.NameNotFoundException e) {
            info.append("Version: unknown");
        }
        if (user != null) {
            info.append("\nUser: ").append(user.getId());
        }
        return info.toString();
    }

    /**
     * The subscriber that a recording session registers on its own event bus: it takes every
     * event, so audio frames posted while no playback listens find a subscriber.
     */
    public static Object getSubscriber() {
        // Each call returns a new sink, so each registration is a separate subscriber.
        return new EventSink();
    }

    public static class EventSink {
        /**
         * The public class and public onEvent let the bus find the method by reflection; the body
         * drops every event.
         */
        public void onEvent(Object event) {
        }
    }
}
