package com.duolingo.testcenter.exam;

import android.view.View;
import android.widget.TextView;

/**
 * Gives access to the root and title views of a challenge.
 */
interface ChallengeViews {

    /**
     * Returns the root view.
     */
    View getRootView();

    /**
     * Returns the title view.
     */
    TextView getTitleView();

}
