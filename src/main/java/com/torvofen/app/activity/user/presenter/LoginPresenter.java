/*
 * Drives the login screen. login validates the typed mobile and password before a password login,
 * while loginWithMobileNumber and loginWithPlatform are the other entry points. Every successful
 * login funnels through saveAndNavigate, which stores the user in UserManager and calls
 * loginWithUserId. That step announces the id, fetches the full profile and finally closes the
 * activity. A state of 400 from the mobile-only or platform login instead opens
 * PrefectInfoActivity for result so the account can be completed.
 */
package com.torvofen.app.activity.user.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.evdanix.duia_login.LoginAccount;
import com.evdanix.duia_login.LoginAccountHelper;
import com.evdanix.video.utils.VideoUtils;
import com.torvofen.app.KJSApp;
import com.torvofen.app.R;
import com.torvofen.app.activity.PlanContract;
import com.torvofen.app.activity.PlanModelImpl;
import com.torvofen.app.activity.user.LoginActivity;
import com.torvofen.app.activity.user.PrefectInfoActivity;
import com.torvofen.app.activity.user.LoginContract;
import com.torvofen.app.activity.user.model.LoginModelImpl;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.EventMessage;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.PhoneUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 登录主导类
 */

public class LoginPresenter extends BasePresenter {

    private LoginContract.LoginView view;
    private LoginContract.LoginModel model;
    private PlanContract.PlanModel planModel;

    public LoginPresenter(Context context, LoginContract.LoginView view) {
        super(context);
        this.view = view;
        this.model = new LoginModelImpl();
        this.planModel = new PlanModelImpl();
        // Initial view state, set once per presenter: remember-password checked, login button
        // disabled and password hidden.
        view.setRememberPassword(true);
        view.setLoginButtonEnabled(false);
        view.setPasswordVisible(false);
    }

    public void login(RxAppCompatActivity activity) {
        String mobile = view.getMobile();
        String password = view.getPassword();

        // Old errors are cleared first, so only the first failing rule below shows; for example,
        // an empty mobile reports only the mobile error even if the password is empty too.
        view.clearMobileError();
        view.clearPasswordError();
        // Checks run in order and stop at the first failure: mobile must be non-empty and exactly
        // 11 characters, and password non-empty and at least 6. A 10-character mobile therefore
        // gets the invalid-mobile message.
        if (TextUtils.isEmpty(mobile))
            view.showMobileError(context.getString(R.string.text_mobile_null));
        else if (mobile.length() != 11)
            view.showMobileError(context.getString(R.string.text_mobile_invalid));
        else if (TextUtils.isEmpty(password))
            view.showPasswordError(context.getString(R.string.text_pwd_null));
        else if (password.length() < 6)
            view.showPasswordError(context.getString(R.string.text_pwd_invalid));
        else
            loginWithMobile(activity, mobile, password);

    }

    public void loginWithMobile(RxAppCompatActivity activity, String mobile, String password) {
        // A null message shows loading without text; here it is dismissed in onCompleted, onError
        // or onNoAddress.
        view.showLoading(null);
        model.loginByPassword(activity, new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
                view.dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
                // Transport errors, exceptions and rejected states all record the same failure
                // event, so analytics counts them together.
                MobclickAgent.onEvent(context, "sjn_login_fail");
            }

            @Override
            public void onNoAddress() {
                view.dismissLoading();
                view.showToast(context.getString(R.string.text_request_fail));
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                // Success stores the user and starts the id-based follow-up, which shows its own
                // loading and closes the screen.
                saveAndNavigate(activity, result.getResInfo());
            }

            @Override
            public void handleEmpty(BaseModle<User> result) {
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
                MobclickAgent.onEvent(context, "sjn_login_fail");
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
                view.showToast(result.getStateInfo());
                MobclickAgent.onEvent(context, "sjn_login_fail");
            }

        }, mobile, password);
    }

    /**
     * 仅使用手机号登录
     */
    public void loginWithMobileNumber(RxAppCompatActivity activity, String mobile) {
        view.showLoading(null);
        model.loginByMobile(activity, mobile, new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
                view.dismissLoading();
                Logger.log("AcmeLogin", "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }

            @Override
            public void onNoAddress() {
                view.dismissLoading();
                view.showToast(activity.getString(R.string.text_request_fail));
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                Logger.log("AcmeLogin", "onNext");
                saveAndNavigate(activity, result.getResInfo());
                // stateInfo on success picks one of three toasts, each embedding the mobile as
                // formatted by PhoneUtil; any other value adds no toast.
                if ("1".equals(result.getStateInfo())) {
                    view.showToast(activity.getString(R.string.format_text_use_duia_mobile_login,
                            PhoneUtil.formatMobile(result.getResInfo().getMobile())));
                } else if ("2".equals(result.getStateInfo())) {
                    view.showToast(activity.getString(R.string.format_text_use_duia_mobile_pwd_login,
                            PhoneUtil.formatMobile(result.getResInfo().getMobile())));
                } else if ("3".equals(result.getStateInfo())) {
                    view.showToast(activity.getString(R.string.format_text_use_phone_login,
                            PhoneUtil.formatMobile(result.getResInfo().getMobile())));
                }
            }

            @Override
            public void handleEmpty(BaseModle<User> result) {
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
                // On state 400 the LoginAccount cached for this mobile supplies nickname, user id
                // and avatar, and PrefectInfoActivity is started with type 1 under
                // REQUEST_PREFECT_INFO. Any other state just shows its message.
                if (result.getState() == 400) {
                    LoginAccount account = LoginAccountHelper.getAccount(mobile);
                    Intent i = PrefectInfoActivity.newIntent(
                            context, account.getNickName(), String.valueOf(account.getUserId()), 1, account.getAvatar());
                    activity.startActivityForResult(i, LoginActivity.REQUEST_PREFECT_INFO);
                } else {
                    view.showToast(result.getStateInfo());
                }
            }

        });
    }

    public void loginWithPlatform(RxAppCompatActivity activity, final int type, final Platform platform) {
        view.showLoading(activity.getString(R.string.text_login_loading));
        // The platform's PlatformDb user id is read once and sent as openId.
        final String openId = platform.getDb().getUserId();
        model.loginByPlatform(activity, type, openId, new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
                view.dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }

            @Override
            public void onNoAddress() {
                view.showToast(context.getString(R.string.text_request_fail));
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                saveAndNavigate(activity, result.getResInfo());
            }

            @Override
            public void handleEmpty(BaseModle<User> result) {
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
                // On state 400 the platform's stored nickname, user id and icon prefill
                // PrefectInfoActivity, which opens with the same platform type. Other states are
                // ignored without a message.
                if (result.getState() == 400) {
                    PlatformDb db = platform.getDb();
                    String userId = db.getUserId();
                    String nick = db.get("nickname");
                    String icon;
                    icon = db.getUserIcon();

                    Intent i = PrefectInfoActivity.newIntent(activity, nick, userId, type, icon);
                    activity.startActivityForResult(i, LoginActivity.REQUEST_PREFECT_INFO);
                }
            }

        });
    }

    /**
     * The user must be in UserManager before loginWithUserId runs, because its handleSuccess
     * merges the fetched details into that stored user.
     */
    private void saveAndNavigate(RxAppCompatActivity activity, User user) {
        UserManager.getInstance().login(user);
        loginWithUserId(activity, user.getId());
    }

    /**
     * Final step of every login. It sets the alias, posts an EventMessage carrying the id, and
     * registers the id with VideoUtils with the vip flag false. It then fetches details; whether
     * that fetch succeeds or fails, the screen shows the success toast and finishes.
     */
    public void loginWithUserId(final RxAppCompatActivity activity, final int userId) {
        view.showLoading(null);
        KJSApp.setYunBaAlias(String.valueOf(userId));

        // 通过EventBus广播登录的用户id
        EventMessage message = new EventMessage();
        // Receivers of this broadcast must filter on the same type value.
        message.setMessageType(8890);
        message.setBean(userId);
        EventBus.getDefault().post(message);

        // Video data gets the id up front so it is set even if the detail fetch fails;
        // handleSuccess repeats the call with the real VIP flag.
        VideoUtils.getInstance().updateUserInfo(context, userId, false, true);
        model.loginById(activity, new ApiSubscriber<BaseModle<User>>(context, false) {

            @Override
            public void onCompleted() {
                view.showToast(context.getString(R.string.text_login_success));
                view.dismissLoading();
                activity.finish();
            }

            @Override
            public void onError(Throwable e) {
                // Errors still report success, since saveAndNavigate already stored the user; only
                // the extra details are missing.
                view.showToast(context.getString(R.string.text_login_success));
                view.dismissLoading();
                activity.finish();
            }

            @Override
            public void onNoAddress() {
            }

            @Override
            public void handleSuccess(BaseModle<User> result) {
                // The VIP flag is taken only when both the result and its vipInfo are non-null;
                // otherwise false is sent again.
                UserManager.getInstance().mergeUser(result.getResInfo());
                if(result.getResInfo() != null && result.getResInfo().getVipInfo()!=null) {
                    VideoUtils.getInstance().updateUserInfo(context, userId, result.getResInfo().getVipInfo().isVip(), true);
                }else VideoUtils.getInstance().updateUserInfo(context, userId, false, true);

            }

            @Override
            public void handleEmpty(BaseModle<User> result) {
            }

            @Override
            public void handleException(Throwable e, BaseModle<User> result) {
            }

            @Override
            public void handleStateError(BaseModle<User> result) {
            }

        }, userId);
    }

}
