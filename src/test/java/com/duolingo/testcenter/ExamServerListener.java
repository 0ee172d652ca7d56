/*
 * The server is created once in testRunStarted, and its URL goes into two JVM-wide system
 * properties, so every later test in the same JVM sees the same hosts; this only happens when the
 * listener is registered with the runner.
 */
package com.duolingo.testcenter;

import com.duolingo.testcenter.config.DuoConfig;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import examserver.ExamServer;

/**
 * Starts the exam server stand-in once for the whole test run, before any app starts, and
 * points the app's API and cert hosts at it.
 */
public class ExamServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        String url = new ExamServer(ExamServer.DATA_DIR).getUrl();
        System.setProperty(DuoConfig.API_HOST_PROPERTY, url);
        System.setProperty(DuoConfig.CERT_HOST_PROPERTY, url);
    }
}
