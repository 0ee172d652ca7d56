/*
 * Keeps a static registry of experiment buckets whose values are stored as JSON in a private
 * SharedPreferences file. loadFromPrefs restores each bucket from its stored JSON and falls back
 * to the bucket's ValueSource when the key is missing or cannot be parsed, then rewrites the whole
 * file. saveToPrefs and snapshot walk the same list while holding its lock, so the three
 * operations do not interleave. getValue returns only the stored field, which stays null until
 * loadFromPrefs or a subclass sets it.
 */
package com.duolingo.testcenter.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.support.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ExperimentBucket<T> extends Bucket<T> {
    /** List of all Buckets. **/
    private static List<ExperimentBucket<?>> buckets = new ArrayList<ExperimentBucket<?>>();

    /** Current value. **/
    protected T value;

    /** Source for a bucket that hasn't been initialized yet. **/
    protected ValueSource<T> source;

    /** Returns the current value of the bucket. */
    @Override
    public T getValue() {
        return value;
    }

    /** Fetch and store value. **/
    private void initialize() {
        // source must be non-null here. The value fetched here is what saveToPrefs writes out
        // next.
        value = source.getValue();
        Timber.d("Initializing: %s = %s", getKey(), getValue());
    }

    private String serialize(final Gson gson) {
        return gson.toJson(value);
    }

    private boolean deserialize(final String string, final Gson gson) {
        try {
            // Gson builds the value from the bucket's runtime type. Only JsonSyntaxException is
            // caught below, so a syntax error is the only failure that makes the caller fall back
            // to initialize.
            value = gson.fromJson(string, type);
            Timber.d("Recovered: %s = %s", getKey(), getValue());
        } catch (final JsonSyntaxException e) {
            Timber.e(e, "Failed to deserialize bucket!");
            return false;
        }
        return true;
    }

    /**
     * Recover all ExperimentBuckets from device disk cache and
     * initialize them on the current thread.
     **/
    static void loadFromPrefs(final Context context) {
        final Gson gson = NetworkClient.createGson();
        final SharedPreferences prefs = context.getSharedPreferences("com.duolingo.testcenter.ab.client", Context.MODE_PRIVATE);
        synchronized (ExperimentBucket.buckets) {
            for (final ExperimentBucket<?> bucket : ExperimentBucket.buckets) {
                final String key = bucket.getKey();
                // The check short-circuits: a missing key skips deserialize, and a present key
                // that fails to parse makes deserialize return false. In both cases the
                // ValueSource supplies the value.
                if (!prefs.contains(key) || !bucket.deserialize(prefs.getString(key, null), gson)) {
                    bucket.initialize();
                }
            }
            // This call is made while the lock is still held. Java monitors are reentrant, so the
            // synchronized block on the same list inside saveToPrefs does not block.
            ExperimentBucket.saveToPrefs(context);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveToPrefs(final Context context) {
        final Gson gson = NetworkClient.createGson();
        final SharedPreferences prefs = context.getSharedPreferences("com.duolingo.testcenter.ab.client", Context.MODE_PRIVATE);
        synchronized (ExperimentBucket.buckets) {
            final SharedPreferences.Editor editor = prefs.edit();
            // Clearing first drops the keys of buckets that are no longer in the list, so
            // afterwards the file holds exactly the current keys.
            editor.clear();
            for (final ExperimentBucket<?> bucket : ExperimentBucket.buckets) {
                editor.putString(bucket.getKey(), bucket.serialize(gson));
            }
            AppUtils.applyChanges(editor);
        }
    }

    /** Returns a snapshot of all A/B experiments and their current values. **/
    static Map<String, Object> snapshot() {
        final Map<String, Object> snapshot = new HashMap<String, Object>();
        synchronized (ExperimentBucket.buckets) {
            for (final ExperimentBucket<?> bucket : ExperimentBucket.buckets) {
                // Reads the fields directly, so a bucket that was never loaded contributes a null
                // value. The returned map is new, so callers can change it freely.
                snapshot.put(bucket.key, bucket.value);
            }
        }

        return snapshot;
    }

    protected ExperimentBucket() {
        super(null,null);
    }
}
