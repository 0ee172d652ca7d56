/*
 * Fixes the app-wide store target constant to the GOOGLE_PLAY value.
 */
package com.duolingo.testcenter.config;

public class StoreTargetConfig {

    public static final DuoConfig.StoreTarget storeTarget = DuoConfig.StoreTarget.GOOGLE_PLAY;

}
