/*
 * Fixes the app-wide build target constant to the RELEASE value.
 */
package com.duolingo.testcenter.config;

public class BuildTargetConfig {

    public static final DuoConfig.BuildTarget buildTarget = DuoConfig.BuildTarget.RELEASE;

}
