/*
 * A JUnit run listener; testRunStarted fires once before any test runs, which is where the stub
 * server is started.
 */
package com.veltetro.istar;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stub server once for the test JVM, before Robolectric creates the first Application,
 * on the port the proxy setting names.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // The port is the http.proxyPort system property, 18080 if unset, so app requests sent
        // through that proxy reach the stub.
        StubServer.start(Integer.getInteger("http.proxyPort", 18080));
    }
}
