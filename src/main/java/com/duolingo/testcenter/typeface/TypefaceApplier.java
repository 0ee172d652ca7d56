/*
 * Keeps one regular and one bold default typeface, each loaded from FontLoader on first use, and
 * maps any requested typeface to one of the two by its bold flag alone. FontLoader's default
 * loaders fall back to the platform defaults, so after applyDefaults neither field is null.
 */
package com.duolingo.testcenter.typeface;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Picks the app-wide default typefaces for text views.
 */
public class TypefaceApplier {
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    public void applyDefaults(TextView view) {
        Context context = view.getContext();

        if (regularTypeface == null) {
            regularTypeface = FontLoader.loadDefaultTypeface(context);
        }
        if (boldTypeface == null) {
            boldTypeface = FontLoader.loadDefaultBoldTypeface(context);
        }

        // OR keeps the view's other paint flags and only adds subpixel positioning.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public Typeface selectTypeface(TextView view, Typeface request) {
        applyDefaults(view);

        // A null request, or any non-bold style such as italic, gets the regular typeface.
        if (request != null && request.isBold()) {
            return boldTypeface;
        } else {
            return regularTypeface;
        }
    }
}
