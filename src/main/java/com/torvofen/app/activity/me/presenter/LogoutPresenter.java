/*
 * Presenter that runs logout through LogoutModelImpl and maps each ApiSubscriber callback to the
 * view. Success calls onLogoutSuccess; exceptions and onNoAddress both show the no_network string,
 * and a state error shows the server's state info. Empty results and completion do nothing.
 */
package com.torvofen.app.activity.me.presenter;

import android.content.Context;

import com.torvofen.app.R;
import com.torvofen.app.activity.me.LogoutContract;
import com.torvofen.app.activity.me.model.LogoutModelImpl;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.LogoutBean;
import com.torvofen.app.http.ApiSubscriber;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class LogoutPresenter extends BasePresenter {
    LogoutContract.LogoutView view;
    LogoutContract.LogoutModel model;

    /**
     * The model is always a new LogoutModelImpl; only the view is supplied by the caller.
     */
    public LogoutPresenter(Context context, LogoutContract.LogoutView view) {
        super(context);
        this.view = view;
        this.model = new LogoutModelImpl();
    }

    public void logout(RxAppCompatActivity activity, String user_id) {
        // No loading indicator is shown, so the view gets feedback only through a toast or
        // onLogoutSuccess.
        model.logout(activity, new ApiSubscriber<BaseModle<LogoutBean>>(context, false) {
            @Override
            public void onCompleted() {

            }

            @Override
            public void handleSuccess(BaseModle<LogoutBean> result) {
                view.onLogoutSuccess();
            }

            @Override
            public void handleException(Throwable e, BaseModle<LogoutBean> result) {
                view.showToast(LogoutPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void handleStateError(BaseModle<LogoutBean> result) {
                view.showToast(result.getStateInfo());
            }

            // An empty result neither succeeds nor shows a message, so the view is left as it was.
            @Override
            public void handleEmpty(BaseModle<LogoutBean> result) {

            }

            @Override
            public void onNoAddress() {
                view.showToast(LogoutPresenter.this.context.getResources().getString(R.string.no_network));
            }
        }, user_id);
    }
}
