/*
 * Prepares plan state on the backend through the app's own ApiClient and mirrors a sign-in
 * locally. Every Rx call blocks with toBlocking().first(), so each step has finished before the
 * next one runs. newUser registers a fresh account, createPlan and setCurrentPlan shape its plans,
 * and currentPlan reads back what the backend holds. signIn makes UserManager match.
 */
package com.torvofen.app;

import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;

/**
 * Shared steps of the plan-page tests: accounts and plans made on the backend stand-in as the profile
 * and custom-plan screens make them, and a local sign-in.
 */
public final class PlanPages {

    private PlanPages() {
    }

    /**
     * A new account on the stand-in, made as the profile screen makes one (an SMS code, then /user/bind); its id.
     * The numbers count on in a system property, as the stand-in lives as long as the JVM.
     */
    public static int newUser() {
        // Each call takes the stored number plus one: the first gives 13700000001, the next
        // 13700000002. No two calls in one JVM share a mobile, whichever test class runs first.
        String mobile = String.valueOf(Long.getLong("torvofen.test.mobile", 13700000000L) + 1);
        System.setProperty("torvofen.test.mobile", mobile);
        // The captcha comes back in the response, so the test passes it straight to the bind call.
        String code = ApiClient.getApiService().sendSmsCaptcha(mobile, 1).toBlocking().first().getResInfo().getCaptcha();
        return ApiClient.getApiService().bindOtherAccount(mobile, code, "123456", 1, "test-" + mobile, mobile, "")
                .toBlocking().first().getResInfo().getId();
    }

    /** A new plan of the user (as /plan/create makes it for the custom-plan screen); its id. */
    public static int createPlan(int userId, int directionId, int positionId) {
        return ApiClient.getApiService().createPlan(userId, directionId, positionId).toBlocking().first().getResInfo().getId();
    }

    public static void setCurrentPlan(int userId, int planId) {
        // The service takes the plan first and then the user, the reverse of this method's
        // parameters.
        ApiClient.getApiService().setCurrentPlan(planId, userId).toBlocking().first();
    }

    /** The user's current plan on the stand-in; 0 for none. */
    public static int currentPlan(int userId) {
        return ApiClient.getApiService().getCurrentPlan(userId).toBlocking().first().getResInfo().getId();
    }

    /** Signs the user in on the device with that current plan id (0 = none), as sign-in leaves it. */
    public static void signIn(int userId, int planId) {
        User user = new User();
        user.setId(userId);
        UserManager.getInstance().login(user);
        // The plan id is set on the object UserManager returned and then passed to refreshUser.
        // Unlike HomePages.signIn, no plan name is set.
        UserManager.getInstance().getUser().setPlanId(planId);
        UserManager.getInstance().refreshUser(UserManager.getInstance().getUser());
    }
}
