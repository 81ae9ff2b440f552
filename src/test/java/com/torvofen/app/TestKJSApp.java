package com.torvofen.app;

import com.facebook.soloader.SoLoader;
import com.torvofen.backend.BackendStandIn;

/**
 * The application Robolectric creates for tests (it takes Test + the manifest's application class):
 * points the app at one backend stand-in for the whole test run, and puts Fresco's native loader
 * in its test mode before the real start-up runs.
 */
public class TestKJSApp extends KJSApp {

    @Override
    public void onCreate() {
        serverUrl();
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** The stand-in's base URL; started once per JVM, since ApiClient keeps the first base URL it reads. */
    public static synchronized String serverUrl() {
        String url = System.getProperty("torvofen.server");
        if (url == null) {
            url = BackendStandIn.start(0).baseUrl();
            System.setProperty("torvofen.server", url);
        }
        return url;
    }
}
