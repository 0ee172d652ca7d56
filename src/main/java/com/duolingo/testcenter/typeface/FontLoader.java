package com.duolingo.testcenter.typeface;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Loads typefaces from .otf or .ttf files in the application assets.
 *
 * Keeps a static mapping of filename -> typeface so that each font file is only loaded once.
 */
public class FontLoader {
    /**
     * Shared by all callers for the life of the process. Only typefaces that were created are
     * stored, so a path that failed is tried again on the next call.
     */
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    /**
     * Loads a typeface from the file at the given path (e.g. "fonts/MuseoSansRounded-300.otf").
     *
     * Results are cached.
     *
     * @param context A context.
     * @param path The path to the typeface file in the application assets.
     * @return The typeface, or null if loading it failed.
     */
    public static Typeface loadTypeface(Context context, String path) {
        Typeface typeface = null;
        if (fontCache.containsKey(path)) {
            typeface = fontCache.get(path);
        } else {
            // The check is repeated under the lock so that two threads missing the cache at the
            // same time create the typeface only once.
            synchronized (fontCache) {
                if (fontCache.containsKey(path)) {
                    typeface = fontCache.get(path);
                } else {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(), path);
                    } catch (Exception e) {
                        Timber.e(e, "Error loading typeface at: " + path);
                    }

                    if (typeface != null) {
                        Timber.d("Typeface loaded: " + typeface);
                        fontCache.put(path, typeface);
                    }
                }
            }
        }
        return typeface;
    }

    /**
     * Loads the default regular app-wide typeface.
     * @return A Typeface instance, or Typeface.DEFAULT if an error occurred.
     */
    public static Typeface loadDefaultTypeface(Context context) {
        // Never returns null: if the load fails, the platform default is used instead.
        Typeface typeface = loadTypeface(context, "fonts/MuseoSansRounded-300.otf");

        if (typeface == null) {
            Timber.w("Failed to load default typeface");
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Loads the default bold app-wide typeface.
     * @return A Typeface instance, or Typeface.DEFAULT_BOLD if an error occurred.
     */
    public static Typeface loadDefaultBoldTypeface(Context context) {
        Typeface typeface = loadTypeface(context, "fonts/MuseoSansRounded-700.otf");

        if (typeface == null) {
            Timber.w("Failed to load default bold typeface");
            typeface = Typeface.DEFAULT_BOLD;
        }
        return typeface;
    }
}
