/*
 * Base for share buttons: each subclass supplies the share action plus the icon, label and color
 * that createButton turns into a tinted button view. The settings passed to the constructor hold
 * the shared content. The lifecycle methods do nothing here. Subclasses override the ones they
 * need, such as setup in onCreate before share, and these only take effect if the host calls them.
 */
package com.duolingo.testcenter.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.sharing.SharingSettings;
import com.duolingo.testcenter.support.ImageUtils;
import com.duolingo.testcenter.drawable.BackgroundTint;

/**
 * Base class for generic sharing actions, especially from custom buttons.
 */

public abstract class ShareProvider {
    private SharingSettings settings;

    public ShareProvider(SharingSettings settings) {
        this.settings = settings;
    }

    /** Shares the settings' content from the given activity. */
    public abstract void share(Activity activity);

    public View createButton(Context context, ViewGroup listContainer) {
        // Inflated against the container for its layout params but not attached; the caller adds
        // the returned view.
        View container = LayoutInflater.from(context)
                .inflate(R.layout.view_sharing_button, listContainer, false);
        ImageView iconView = (ImageView) container.findViewById(R.id.share_button_icon);
        TextView labelView = (TextView) container.findViewById(R.id.share_button_text);
        BackgroundTint.applyBackgroundColor(container, getColor(context));
        labelView.setText(getLabel(context));
        iconView.setImageDrawable(getIcon(context));
        // Called once the icon drawable is already set on the same view.
        ImageUtils.prepareForSvgDrawables(iconView);
        return container;
    }

    public SharingSettings getSettings() {
        return settings;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onSaveInstanceState(Bundle out) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    protected abstract Drawable getIcon(Context context);

    protected abstract CharSequence getLabel(Context context);

    protected abstract int getColor(Context context);
}
