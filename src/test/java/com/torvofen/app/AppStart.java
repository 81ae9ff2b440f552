/*
 * Walks the app through two launches under Robolectric and prints each screen's visible text, for
 * a person to read rather than to assert on. start resolves the launcher intent from the package
 * manager and calls show twice. show builds each activity from its intent, runs the main looper
 * for 3 s of looper time, prints the view tree, then follows the next activity the application
 * recorded as started, up to five screens. On the main screen, showOtherPages turns the ViewPager
 * to each later page and prints that page too. The second launch differs from the first only
 * through state the app itself kept.
 */
package com.torvofen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvofen.app.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Robolectric creates the application from the manifest (TestKJSApp starts the backend stand-in and
 * points the app at it), then launches the app twice, as a user would on a first and a later day:
 * each time it starts the manifest's launcher activity, runs the main looper, follows the screens it
 * opens and prints what is showing. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Printing the superclass name shows the manifest's application class, because the runtime
        // instance is its Test subclass. serverUrl only returns the URL that onCreate already set.
        System.out.println("application " + app.getClass().getSuperclass().getName() + " started; server " + TestKJSApp.serverUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null intent means no manifest activity has the launcher category, so there is nothing
        // to follow.
        if (intent == null) {
            System.out.println("the manifest names no launcher activity yet");
            return;
        }
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("launch " + launch + ":");
            show(app, intent);
        }
    }

    private static void show(Application app, Intent intent) {
        // The cap of five ends a chain of screens that keep starting each other; a null next
        // intent ends the walk sooner.
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its layout exists before it is printed.
            Activity activity = (Activity) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Three seconds of looper time lets posted and delayed main-thread work run before the
            // screen is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("showing " + activity.getClass().getName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
            if (activity instanceof MainActivity_) {
                showOtherPages((ViewPager) activity.findViewById(R.id.vp_main));
            }
            // getNextStartedActivity removes and returns the oldest intent started since the last
            // call, so each screen is followed once; null ends the loop.
            intent = Shadows.shadowOf(app).getNextStartedActivity();
        }
    }

    /** The main screen's other pages, as a user turns to each. */
    private static void showOtherPages(ViewPager pager) {
        // Page 0 was already printed as part of the decor view, so the loop starts at 1.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int page = 1; page < pages.getCount(); page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("  page " + page + " \"" + pages.getPageTitle(page) + "\":");
            print(pages.getItem(page).getView(), "    ");
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The launch intent's component names the class. asSubclass throws ClassCastException
            // if that class is not an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A class named in an intent but absent from the classpath stops the run here instead
            // of being skipped.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // dropped whole.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with text are printed, which includes subclasses such as Button. The
        // indent does not grow with depth, so each screen prints as a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
