/*
 * Declares the logout contract: a model that sends a user id and reports through an Rx Subscriber,
 * and a view told when logout succeeds.
 */
package com.torvofen.app.activity.me;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.LogoutBean;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

public class LogoutContract {
    public interface LogoutModel {
        void logout(RxAppCompatActivity activity, Subscriber<BaseModle<LogoutBean>> subscriber, String user_id);
    }

    public interface LogoutView extends BaseView {
        void onLogoutSuccess();

    }
}
