/*
 * Second step of the forgotten-password flow: it checks the new password locally and then sends it
 * with the mobile number and SMS code from the intent. newIntent builds the intent with both
 * extras, and initExtras reads them back. A submit click validates the password and shows an
 * inline error, or calls changePassword. changePassword shows a loading indicator and sends the
 * request on an IO thread. The result is handled on the main thread: success closes the screen,
 * and failures go to the error text or a message.
 */
package com.torvofen.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.http.ApiSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Second step of resetting a forgotten password: takes the new password and sends it with the mobile number
 * and the SMS code of the first step (FoundPasswordActivity).
 */
public class NewPasswordActivity extends BaseActivity {

    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_CAPTCHA = "captcha";

    private String mobile;
    private String captcha;

    EditText passwordInput;

    TextView errorText;

    Button submitButton;

    /**
     * The intent targets NewPasswordActivity itself, not a generated subclass, because this class
     * finds its own views.
     */
    public static Intent newIntent(Context context, String mobile, String captcha) {
        Intent intent = new Intent(context, NewPasswordActivity.class);
        intent.putExtra(EXTRA_MOBILE, mobile);
        intent.putExtra(EXTRA_CAPTCHA, captcha);
        return intent;
    }

    @Override
    protected void initExtras() {
        // A caller that skips newIntent leaves both values null, and they are sent as they are.
        mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        captcha = getIntent().getStringExtra(EXTRA_CAPTCHA);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_new_password);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.account_new_password_title);
        passwordInput = (EditText) findViewById(R.id.newpwd_et_password);
        errorText = (TextView) findViewById(R.id.newpwd_tv_error);
        submitButton = (Button) findViewById(R.id.newpwd_bt_submit);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
    }

    void onSubmitClick() {
        String password = passwordInput.getText().toString();
        // The old error is cleared first, so only the latest check's message shows.
        errorText.setText("");
        if (TextUtils.isEmpty(password)) {
            errorText.setText(R.string.text_pwd_null);
        } else if (password.length() < 6) {
            errorText.setText(R.string.text_pwd_invalid);
        } else {
            changePassword(password);
        }
    }

    private void changePassword(String password) {
        // The loading indicator is dismissed in onCompleted or onError, the two ways the stream
        // ends.
        showLoading(null);
        ApiClient.getApiService()
                .changePassword(mobile, captcha, password)
                .compose(this.<BaseModle>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseModle>(this, false) {
                    // Success does not dismiss the loading indicator itself; it relies on
                    // onCompleted doing so.
                    @Override
                    public void onCompleted() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismisses first, then lets ApiSubscriber's own error handling run.
                        dismissLoading();
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(BaseModle result) {
                        showToast(getString(R.string.account_password_changed));
                        finish();
                    }

                    @Override
                    public void onStateError(BaseModle result) {
                        // A reply that reports an error state shows its state text inline, and the
                        // screen stays open for another try.
                        errorText.setText(result.getStateInfo());
                    }

                    @Override
                    public void onException(Throwable e, BaseModle result) {
                        // Exceptions and the no-address case show the same generic failure
                        // message.
                        showMessage(R.string.text_request_fail);
                    }

                    @Override
                    public void onNoAddress() {
                        showMessage(R.string.text_request_fail);
                    }
                });
    }
}
