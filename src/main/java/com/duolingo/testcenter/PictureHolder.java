/*
 * Keeps a Bitmap in a fragment with no view, found by TAG, so screens that share one
 * FragmentManager read and write the same picture through getInstance.
 */
package com.duolingo.testcenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A retained fragment without a view that keeps the captured picture between the capture and
 * retake screens.
 */
public class PictureHolder extends Fragment {
    private static final String TAG = "PictureHolder";

    private Bitmap bitmap;

    /**
     * Returns the holder of this fragment manager, adding one when there is none yet.
     */
    public static PictureHolder getInstance(FragmentManager fragmentManager) {
        PictureHolder holder = (PictureHolder) fragmentManager.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new PictureHolder();
            // commit() is scheduled rather than run at once, so the tag lookup finds this holder
            // only after the transaction executes.
            fragmentManager.beginTransaction().add(holder, TAG).commit();
        }
        return holder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this object, and so the bitmap field, across configuration changes such
        // as rotation; the bitmap is held in memory only and is never written to
        // savedInstanceState.
        setRetainInstance(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
