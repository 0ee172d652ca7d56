/*
 * Shares a link on Facebook through the SDK's share dialog. onCreate builds the callback manager
 * and the dialog for the given activity, so it has to run before share. share copies whichever
 * settings fields are set into the link content and shows the dialog. onActivityResult passes
 * activity results on to the callback manager, which routes the dialog's outcome to the callback
 * registered in onCreate.
 */
package com.duolingo.testcenter.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.sharing.SharingSettings;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import timber.log.Timber;

/**
 * Button-enabled Facebook Sharing controller.
 */

public class FacebookShareProvider extends ShareProvider {
    /**
     * Both are null until onCreate runs.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public FacebookShareProvider(SharingSettings settings) {
        super(settings);
    }

    @Override
    public void share(Activity activity) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        // Null fields are left out of the content instead of being parsed or set.
        if (getSettings().url != null) {
            builder.setContentUrl(Uri.parse(getSettings().url));
        }

        if (getSettings().title != null) {
            builder.setContentTitle(getSettings().title);
        }

        // Subtitle and description fill the same field; when both are set the description wins,
        // being applied second.
        if (getSettings().subtitle != null) {
            builder.setContentDescription(getSettings().subtitle);
        }

        if (getSettings().description != null) {
            builder.setContentDescription(getSettings().description);
        }

        if (getSettings().imageUrl != null) {
            builder.setImageUrl(Uri.parse(getSettings().imageUrl));
        }

        ShareLinkContent shareLinkContent = builder.build();
        shareDialog.show(shareLinkContent);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // The dialog is tied to the activity passed here, not the one later given to share.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged before forwarding; without the forward the share dialog's result never reaches
        // the registered callback.
        Timber.d("Activity result: %s, %s, %s",
                requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected Drawable getIcon(Context context) {
        // The raw resource is loaded as a 50 by 50 drawable.
        return com.duolingo.testcenter.support.ImageUtils.loadRawDrawable(context, R.raw.sign_in_fb, 50, 50);
    }

    @Override
    protected CharSequence getLabel(Context context) {
        return context.getString(R.string.fb_login_button);
    }

    @Override
    protected int getColor(Context context) {
        return context.getResources().getColor(R.color.blue_facebook);
    }
}
