/*
 * attachActivity accepts an activity and a container view id, doing nothing.
 */
package com.duolingo.testcenter;

import android.app.Activity;

public class ActivityHelper{

  public void attachActivity(Activity activity, int containerViewId){
    }
}
