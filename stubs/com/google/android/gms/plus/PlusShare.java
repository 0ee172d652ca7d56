// Stand-in for Play services' Plus share builder (not served by Maven Central): it builds an
// ACTION_SEND intent that hands the text and the link (appended to the text unless the text
// already holds it) to the platform.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            StringBuilder full = new StringBuilder();
            if (text != null) {
                full.append(text);
            }
            if (contentUrl != null && full.indexOf(contentUrl.toString()) < 0) {
                full.append(full.length() > 0 ? " " : "").append(contentUrl);
            }
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, full.toString());
        }
    }
}
