/*
 * Serves as the application of every Robolectric test here. onCreate first fixes the backend URL,
 * then clears static singletons left from earlier tests, then lets KJSApp start against fresh
 * state. afterTest destroys whatever main screen HomePages.openPage left in main. Tests also use
 * serverUrl and served to build and fetch expected URLs.
 */
package com.torvofen.app;

import com.facebook.soloader.SoLoader;
import com.torvofen.backend.BackendStandIn;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application Robolectric creates for tests (it takes Test + the manifest's application class):
 * points the app at one backend stand-in for the whole test run, and puts Fresco's native loader
 * in its test mode before the real start-up runs. After each test it closes the main screen the test
 * opened, whose delayed loads would otherwise go on in the next test.
 */
public class TestKJSApp extends KJSApp implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the property holds the URL before any start-up code can
        // read it.
        serverUrl();
        SoLoader.setInTestMode();
        // The fields are cleared before super.onCreate so that start-up builds these objects anew
        // for this application.
        forget(com.evdanix.video.db.SQLiteHelperOrm.class, "instance");
        forget(com.evdanix.video.utils.UploadServiceManager.class, "instance");
        forget(com.evdanix.video.download.DownloadService.class, "downloadManager");
        forget(de.greenrobot.event.EventBus.class, "defaultInstance");
        forget(com.torvofen.app.user.UserObservable.class, "sharedInstance");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (HomePages.main != null) {
            // Destroying the activity stops its pending work from running on into the next test.
            // main is reset so a later test that opens no page does not destroy the same screen
            // again.
            HomePages.main.destroy();
            HomePages.main = null;
        }
    }

    /**
     * Each test's application is a new process: drop the singleton (and the database, context,
     * download queue or subscribers it holds) that an earlier test's application made in this JVM.
     */
    private static void forget(Class<?> singleton, String field) {
        try {
            // getDeclaredField finds only fields declared on that exact class, and set(null, null)
            // needs a static field. A missing or renamed field surfaces at once as an
            // IllegalStateException.
            java.lang.reflect.Field instance = singleton.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** What a GET of url answers (the stand-in's page or JSON), as text. */
    public static String served(String url) {
        // The body is read whole and decoded as UTF-8. An unreachable host or an error response
        // surfaces as an IllegalStateException.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
