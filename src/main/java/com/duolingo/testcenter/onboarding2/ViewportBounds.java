package com.duolingo.testcenter.onboarding2;

import android.graphics.Point;

/**
 * Holds a position, a size and a scale.
 */
class ViewportBounds {
    Point origin;
    int width;
    int height;
    float scale;

    public ViewportBounds() {
        // origin starts at (0, 0), so it is never null.
        origin = new Point();
    }
}
