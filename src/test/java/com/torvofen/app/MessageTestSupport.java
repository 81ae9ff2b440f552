package com.torvofen.app;

import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

/** Shared by the message-center tests: their seed users and signing one in. */
public final class MessageTestSupport {

    /** Seeded users: 1 has the notices and the answered question (seed.json "notices", "questionAnswers"), 2 none. */
    public static final int WITH_NOTICES = 1;
    public static final int WITHOUT_NOTICES = 2;

    private MessageTestSupport() {
    }

    public static void signIn(int id) {
        User user = new User();
        user.setId(id);
        UserManager.getInstance().login(user);
    }
}
