package com.torvofen.app;

import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

/** Shared by the message-center tests: their seed users and signing one in. */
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
}
