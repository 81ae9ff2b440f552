/*
 * First step of password recovery. The user enters a mobile number, requests an SMS code, and
 * moves on to NewPasswordActivity once the typed code matches the one the server returned. Clicks
 * on both buttons arrive through throttled RxView streams. A successful code request stores the
 * code, records the send time, and starts a 60-second countdown that relabels the code button and
 * keeps it disabled. onResume rebuilds the countdown from the stored time, the text watcher
 * enables the code button by number length, and the view fields are bound by the
 * FoundPasswordActivity_ subclass.
 */
package com.torvofen.app.activity.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.VerCode;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.util.SpUtils;
import com.torvofen.app.util.VerifyCodeCache;

import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FoundPasswordActivity extends BaseActivity implements TextWatcher {

    TextView getCodeButton;

    EditText mobileInput;

    EditText codeInput;

    TextView titleText;

    TextView mobileErrorText;

    TextView codeErrorText;

    LinearLayout backLayout;

    Button nextButton;

    /**
     * One subscriber for the one-second ticks; its onNext reads and decrements countdown.
     */
    private Subscriber countdownSubscription;
    /**
     * Seconds left before another code can be requested. 0 means no countdown is running, which
     * onTextChanged checks before enabling the button.
     */
    private int countdown = 0;
    private final int COUNTDOWN_SECONDS = 60;
    /**
     * Epoch milliseconds of the last successful code request, mirrored in preferences under
     * SP_LAST_SEND_KEY.
     */
    private long lastSendTime = 0L;
    private final String SP_LAST_SEND_KEY = "foundpwd_getvercode_lasttime";
    /**
     * Code from the last successful request. It is null until then, so the next button reports a
     * wrong code before any request succeeds.
     */
    private String captchaCode;
    private String mobile = "";

    /**
     * Called by the generated subclass after the views are looked up, since these fields are null
     * before that.
     */
    public void setupViews() {
        titleText.setText(getString(R.string.text_found_pwd));
        mobileInput.addTextChangedListener(this);
    }

    private void showCodeError(String msg) {
        codeErrorText.setVisibility(View.VISIBLE);
        codeErrorText.setText(msg);
    }

    private void showMobileError(String msg) {
        mobileErrorText.setVisibility(View.VISIBLE);
        mobileErrorText.setText(msg);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_found_password);
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCountdown();
    }

    @Override
    public void bindListeners() {
        // throttleFirst passes the first click and drops further clicks for 3 seconds, so a double
        // tap sends one SMS request.
        RxView.clicks(getCodeButton)
                .throttleFirst(3L, TimeUnit.SECONDS)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The cast assumes RxView emits Void; the value itself is never used.
                        onGetCodeClicked((Void)o);
                    }

                    public void onGetCodeClicked(Void aVoid) {
                        clearErrors();
                        // The field keeps the number the code was requested for; the request reads
                        // the input again and sends the same text.
                        mobile = mobileInput.getText().toString();
                        requestCaptcha(mobileInput.getText().toString());
                    }
                });
        RxView.clicks(nextButton)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS) // 过滤掉1000毫秒内的第二次点击事件
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onNextClicked((Void)o);
                    }

                    public void onNextClicked(Void aVoid) {
                        clearErrors();
                        String code = codeInput.getText().toString();
                        mobile = mobileInput.getText().toString();
                        // Checks run in order: empty code, then empty mobile, then a match against
                        // the last received code. Only an exact, case-sensitive match proceeds.
                        if (TextUtils.isEmpty(code)) {
                            showCodeError(getString(R.string.error_vercode_null));
                        } else if (TextUtils.isEmpty(mobile)) {
                            showMobileError(getString(R.string.text_mobile_null));
                        } else if (captchaCode != null &&
                                captchaCode.equals(code)) {
                            // Hands over the typed number and the matched code; finish then closes
                            // this screen.
                            startActivity(NewPasswordActivity.newIntent(FoundPasswordActivity.this, mobile, captchaCode));
                            finish();
                        } else {
                            showCodeError(getString(R.string.error_vercode_error));
                        }
                    }
                });
    }

    private void clearErrors() {
        codeErrorText.setText("");
        mobileErrorText.setText("");
    }

    private void requestCaptcha(final String mobile) {
        // The request runs on Schedulers.io, and the callbacks below are delivered on the main
        // thread, where they update the views.
        ApiClient.getApiService()
                .sendSmsCaptcha(mobile, 2)
                .compose(this.<BaseModle<VerCode>>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseModle<VerCode>>(this, false) {
                    public void handleResult(BaseModle<VerCode> result) {
                        // The button stays disabled while the countdown runs, and every failure
                        // path below re-enables it.
                        getCodeButton.setEnabled(false);
                        countdown = COUNTDOWN_SECONDS;
                        startCountdown();
                        // getResInfo must be non-null here. The stored code is what the
                        // next-button handler compares against.
                        captchaCode = result.getResInfo().getCaptcha();
                        // Saving the send time lets checkCountdown resume the countdown after the
                        // screen is reopened.
                        recordSendTime(mobile, captchaCode);
                        showToast(getString(R.string.text_captcha_send_success));
                    }

                    public void handleException(Throwable e, BaseModle<VerCode> result) {
                        getCodeButton.setEnabled(true);
                    }

                    public void handleStateError(BaseModle<VerCode> result) {
                        getCodeButton.setEnabled(true);
                        showMobileError(result.getStateInfo());
                    }

                    public void handleEmpty(BaseModle<VerCode> result) {
                        getCodeButton.setEnabled(true);
                    }

                    @Override
                    public void onCompleted() {
                        // no-op
                    }

                    @Override
                    public void onSuccess(BaseModle<VerCode> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onStateError(BaseModle<VerCode> result) {
                        handleStateError(result);
                    }

                    @Override
                    public void onException(Throwable e, BaseModle<VerCode> result) {
                        handleException(e, result);
                    }

                    @Override
                    public void onEmpty(BaseModle<VerCode> result) {
                        handleEmpty(result);
                    }

                    @Override
                    public void onNoAddress() {
                        getCodeButton.setEnabled(true);
                        // With no address the user gets the generic request-failed message instead
                        // of server text.
                        FoundPasswordActivity.this.showMessage(R.string.text_request_fail);
                    }
                });
    }

    /**
     * Example: a code sent 45 seconds ago gives 60 - 45 = 15, so the countdown resumes at 15. Sent
     * 90 seconds ago gives -30, which is out of range, so countdown keeps its value and nothing
     * starts while it is 0. With no stored time the default 0 also falls outside the range. A send
     * time in the future gives more than 60 and is skipped as well.
     */
    private void checkCountdown() {
        lastSendTime = readLastSendTime();
        int escapedSeconds = (int)((System.currentTimeMillis() - lastSendTime) / 1000);
        if (COUNTDOWN_SECONDS - escapedSeconds >= 0 &&
                COUNTDOWN_SECONDS - escapedSeconds <= 60) {
            countdown = COUNTDOWN_SECONDS - escapedSeconds;
        }
        if (countdown > 0) {
            startCountdown();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        if (countdownSubscription != null) {
            if (countdownSubscription.isUnsubscribed()) {
                countdownSubscription.unsubscribe();
                countdownSubscription = null;
            }
        }
        if (countdownSubscription == null) {
            countdownSubscription = new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    // At 0 the label is reset and ticking stops. The button is re-enabled only if
                    // the mobile field holds exactly 11 characters.
                    if (countdown == 0) {
                        getCodeButton.setText(getString(R.string.text_get_vercode));
                        if (!TextUtils.isEmpty(mobileInput.getText().toString()) && mobileInput.getText().toString().length() == 11) {
                            getCodeButton.setBackgroundResource(R.drawable.bg_login_bt);
                            getCodeButton.setEnabled(true);
                        }
                        countdownSubscription.unsubscribe();
                    } else {
                        // Shows the current value, then decrements. Starting at 60, the labels run
                        // 60 down to 1, and the tick after 1 reaches the 0 branch.
                        getCodeButton.setText(getString(R.string.format_text_re_get_ver_code, countdown--));
                        getCodeButton.setBackgroundResource(R.drawable.bg_login_bt_unclickable);
                    }
                }
            };
        }
        // The first tick fires at once and then every second. Ticks are observed on the main
        // thread because onNext touches views.
        Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countdownSubscription);
    }

    /**
     * 保存获取验证码时间
     */
    private void recordSendTime(String mob, String vc) {
        lastSendTime = System.currentTimeMillis();
        // Stored as a long in the named preference file, where readLastSendTime reads it back.
        SpUtils.putValue(this, "kjs_sp", SP_LAST_SEND_KEY, lastSendTime);
        VerifyCodeCache.saveVerifyCodeWithTime(mob, vc, this);
    }

    private long readLastSendTime() {
        // Defaults to 0L when nothing has been stored; the cast assumes the stored value is a
        // Long.
        return (Long)SpUtils.getValue(this, "kjs_sp", SP_LAST_SEND_KEY, 0L);
    }

    /**
     * Attached to the back layout by the generated subclass.
     */
    void onBackClick(View v) {
        finish();
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the field also clears both error labels.
        if (s.length() == 0) {
            clearErrors();
        }
        // A trimmed length under 11 disables the button. At 11 or more it is re-enabled only when
        // no countdown is running, so typing cannot cut a countdown short.
        if(mobileInput.getText().toString().trim().length()<11){
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.bg_login_bt_unclickable);
        }else {
            //进入页面时候就启用发生验证码按钮，或者没有点击获取验证码
            if(countdown == 0){
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.drawable.bg_login_bt);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
