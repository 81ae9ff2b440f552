package com.torvofen.app;

import static org.junit.Assert.fail;

import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared by the message-center tests: sign a user in, wait for stand-in answers. */
public final class MessageTestSupport {

    /** Seed users of the notices and answers data (seed.json "notices", "questionAnswers"). */
    public static final int WITH_NOTICES = 81;
    public static final int WITHOUT_NOTICES = 82;

    private MessageTestSupport() {
    }

    public static void signIn(int id) {
        User user = new User();
        user.setId(id);
        UserManager.getInstance().login(user);
    }

    /** Runs the main looper until the condition holds (background Rx/OkHttp work lands there), at most 5 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for a while, for work that should change nothing. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
