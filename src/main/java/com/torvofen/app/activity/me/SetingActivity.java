/*
 * Settings screen that shows the cache size and two Wi-Fi preferences, clears the cache and logs
 * the user out. The view fields are filled when SetingActivity_ binds the layout in
 * setContentView, so they are null until initView sets the content. Checkbox changes are written
 * straight to SpUtils preferences. Cache clearing runs on an io thread and resets the label on the
 * main thread. Logout goes through LogoutPresenter, which calls back onLogoutSuccess.
 */
package com.torvofen.app.activity.me;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.utils.SpUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.activity.me.presenter.LogoutPresenter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.customview.DialogUtils;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.CacheUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetingActivity extends BaseActivity implements LogoutContract.LogoutView {

    /**
     * Bound by id in SetingActivity_.onViewChanged; like the other view fields it is null before
     * setContentView runs.
     */
    LinearLayout backLayout;

    TextView titleText;

    CheckBox downloadWifiCheckBox;

    CheckBox seeWifiCheckBox;

    RelativeLayout clearCacheLayout;

    RelativeLayout aboutLayout;

    TextView quitText;

    TextView cacheSizeText;

    LogoutPresenter logoutPresenter;

    @Override
    public void initView() {
        // Must come before any view field is used: in SetingActivity_ this call looks up every
        // view, so titleText is usable only afterwards.
        setContentView(R.layout.activity_seting);
        titleText.setText("设置");
    }

    @Override
    protected void initPresenter() {
        // The activity is both the Context and the LogoutView, so logout results come back to
        // onLogoutSuccess and showToast here.
        logoutPresenter = new LogoutPresenter(this, this);
    }

    @Override
    public void initData() {
        // The quit entry is visible only for a logged-in user; its visibility is not changed
        // anywhere else in this class.
        if (UserManager.getInstance().isLoggedIn()) {
            quitText.setVisibility(View.VISIBLE);
        } else {
            quitText.setVisibility(View.GONE);
        }

        String cacheSize = CacheUtils.getCacheSize(this);
        // Any size string containing "bytes", e.g. "512 bytes", is shown as "0M"; other strings
        // are shown as returned.
        if (cacheSize.contains("bytes")) {
            cacheSizeText.setText("0M");
        } else {
            cacheSizeText.setText(cacheSize);
        }

        // the stored flag is the inverse of the checkbox state
        boolean isStartCache = SpUtils.getBoolean(this, "is_start_234cache", false);
        // With no stored value the default false gives a checked box.
        downloadWifiCheckBox.setChecked(!isStartCache);

        // This flag maps directly to the box and defaults to true, so with no stored value the box
        // shows checked.
        boolean isWifiSee = SpUtils.getBoolean(this, "wifisee", true);
        seeWifiCheckBox.setChecked(isWifiSee);
    }

    @Override
    public void bindListeners() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });

        RxView.clicks(aboutLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Intent intent = new Intent(SetingActivity.this, AboutUsActivity_.class);
                startActivity(intent);
            }
        });

        RxView.clicks(quitText).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Logout is sent only on confirm, with the user id turned into a string by
                // concatenation; cancel does nothing.
                DialogUtils.createDialog(SetingActivity.this, "", "确定要退出当前账号吗？", false, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        logoutPresenter.logout(SetingActivity.this, UserManager.getInstance().getUserId() + "");
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        RxView.clicks(clearCacheLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtils.createDialog(SetingActivity.this, "", "要清除缓存吗？", false, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The clearing runs on an io thread and the result is delivered on the
                        // main thread, where the views may be touched.
                        Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                clearCache(subscriber);
                            }

                            public void clearCache(Subscriber<? super String> subscriber) {
                                CacheUtils.clearCache(SetingActivity.this);
                                // The empty string is only a signal; onResult ignores its value.
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    // Errors are swallowed: the label keeps its old size and no
                                    // toast appears.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(String signal) {
                                        onResult(signal);
                                    }

                                    public void onResult(String signal) {
                                        // The label is set to "0M" rather than re-measured after
                                        // clearing.
                                        cacheSizeText.setText("0M");
                                        showToast("清除成功");
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        downloadWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the inverse of the box, matching the read in initData; the write happens
                // on every change, including setChecked calls made while this listener is
                // attached.
                SpUtils.putBoolean(SetingActivity.this, "is_start_234cache", !isChecked);
            }
        });
        seeWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stored as-is under "wifisee", the key initData reads.
                SpUtils.putBoolean(SetingActivity.this, "wifisee", isChecked);
            }
        });
    }

    @Override
    public void onLogoutSuccess() {
        // Clears the stored user first, then opens MainActivity_ with MAIN_TYPE_EXTRA 3; this
        // activity is not finished here.
        UserManager.getInstance().logout(SetingActivity.this);
        Intent intent_login_out = new Intent(this, MainActivity_.class);
        intent_login_out.putExtra(MainActivity_.MAIN_TYPE_EXTRA, 3);
        startActivity(intent_login_out);
    }
}
