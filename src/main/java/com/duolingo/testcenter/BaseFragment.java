package com.duolingo.testcenter;

import android.app.Fragment;

/**
 * The base of the app's headless fragments (PurchaseFragment)
 */
public class BaseFragment extends Fragment {
}
