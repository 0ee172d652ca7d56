/*
 * Shares plain text and an optional link through the Google Plus share intent, shown as a button
 * with its own icon, label and color.
 */
package com.duolingo.testcenter.sharing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.sharing.SharingSettings;
import com.google.android.gms.plus.PlusShare;

/**
 * Button-enabled Google Plus Sharing controller.
 */

public class GooglePlusShareProvider extends ShareProvider {
    /**
     * Needs no lifecycle setup, so the base class's no-op hooks are kept.
     */
    public GooglePlusShareProvider(SharingSettings settings) {
        super(settings);
    }

    @Override
    public void share(Activity activity) {
        String urlString = getSettings().url;

        // The intent is started for a result with request code 0; a missing URL is passed as null
        // rather than parsed.
        activity.startActivityForResult(
                new PlusShare.Builder(activity)
                        .setType("text/plain")
                        .setText(getSettings().text)
                        .setContentUrl(urlString != null ? Uri.parse(urlString) : null)
                        .getIntent(),
                0);
    }

    @Override
    protected Drawable getIcon(Context context) {
        return com.duolingo.testcenter.support.ImageUtils.loadRawDrawable(context, R.raw.sign_in_gp, 50, 50);
    }

    @Override
    protected CharSequence getLabel(Context context) {
        return context.getString(R.string.google_login_button);
    }

    @Override
    protected int getColor(Context context) {
        return context.getResources().getColor(R.color.red_google);
    }
}
