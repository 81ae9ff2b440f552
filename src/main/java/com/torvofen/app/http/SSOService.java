/*
 * Background service that, while started, listens for two app broadcasts and for connectivity
 * changes, and on any of them asks the server whether the logged-in user's session is still
 * active. The first onStartCommand registers SessionReceiver, and onDestroy unregisters it. A
 * session the server reports as inactive opens the offline screen, but only while the app is in
 * the foreground. When no user is logged in, no request is made.
 */
package com.torvofen.app.http;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torvofen.app.KJSApp;
import com.torvofen.app.activity.user.OfflineActivity_;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Session;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SSOService extends Service {
    private SessionReceiver registerSessionReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a repeated start keeps the receiver it has
        if (registerSessionReceiver == null) {
            initReceiver();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initReceiver() {
        registerSessionReceiver = new SessionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sso_logout");
        filter.addAction("sso_check_session");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the service context keeps the receiver alive until onDestroy; every
        // action in this filter leads to the same checkLogin call.
        registerReceiver(registerSessionReceiver, filter);
    }

    // ask the server whether this user's session is still active
    private void checkSession(String userId) {
        // The request runs on an io scheduler thread and, with no observeOn, its callbacks run
        // there too, including the startActivity call in openOfflineActivity.
        ApiClient.getApiService().getSessionStatus(userId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseModle<Session>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseModle<Session> baseModle) {
                        handleSession(baseModle);
                    }

                    public void handleSession(BaseModle<Session> baseModle) {
                        if (baseModle != null) {
                            if (baseModle.getState() == 200) {
                                // Only a state-200 reply is read; other states and network errors
                                // cause no action.
                                if (!baseModle.getResInfo().isActive()) {
                                    openOfflineActivity("");
                                }
                            }
                        }
                    }
                });
    }

    private void checkLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            // The numeric id is sent as text because getSessionStatus takes a String.
            checkSession(UserManager.getInstance().getUser().getId() + "");
        }
    }

    private void openOfflineActivity(String content) {
        if (KJSApp.isAppOnForeground()) {
            Intent intent = new Intent(this, OfflineActivity_.class);
            // A Service is not an Activity, so the platform requires FLAG_ACTIVITY_NEW_TASK to
            // start one from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(OfflineActivity_.CONTENT_EXTRA, content);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(registerSessionReceiver);
    }

    class SessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("sso_check_session".equals(action)) {
                checkLogin();
            } else if ("sso_logout".equals(action)) {
                checkLogin();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                checkLogin();
            }
        }
    }
}
