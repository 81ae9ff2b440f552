/*
 * Groups the two sides of the login screen. LoginView supplies the typed mobile and password and
 * takes the error, toast and toggle outputs a presenter drives. LoginModel offers four ways to
 * obtain a User, and each delivers a BaseModle<User> to a Subscriber the caller supplies.
 */
package com.torvofen.app.activity.user;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.User;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

public class LoginContract {

    public interface LoginView extends BaseView {

        void setLoginButtonEnabled(boolean enabled);

        void showMobileError(String error);

        void showPasswordError(String error);

        @Override
        void showToast(String msg);

        void setPasswordVisible(boolean visible);

        void setRememberPassword(boolean remember);

        String getMobile();

        String getPassword();

        void clearMobileError();

        void clearPasswordError();

    }

    /**
     * Every method returns nothing and reports only through the given Subscriber, so the caller
     * learns the outcome asynchronously. The activity is passed with each request so the
     * implementation can bind it to that activity's lifecycle.
     */
    public interface LoginModel {

        void loginByPassword(RxAppCompatActivity activity, Subscriber<BaseModle<User>> subscriber, String mobile, String password);

        void loginById(RxAppCompatActivity activity, Subscriber<BaseModle<User>> subscriber, int userId);

        void loginByPlatform(RxAppCompatActivity activity, int type, String openId, Subscriber<BaseModle<User>> subscriber);

        void loginByMobile(RxAppCompatActivity activity, String mobile, Subscriber<BaseModle<User>> subscriber);

    }
}
