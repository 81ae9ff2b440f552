/*
 * Singleton that passes user changes on to registered UserListener instances. Each flag given to
 * notifyListeners triggers one pass over all listeners, in the order the flags are given, and each
 * pass reads the current user or login flag from UserManager at call time. Listeners are held
 * until removed.
 */
package com.torvofen.app.user;

import java.util.ArrayList;

public class UserObservable {

    private static volatile UserObservable sharedInstance;
    public static int flagLoginState = 1;
    public static int flagUserInfo = 2;
    private ArrayList<UserListener> listeners = new ArrayList<UserListener>();

    static public UserObservable getInstance() {
        if (sharedInstance == null) {
            synchronized (UserManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new UserObservable();
                }
            }
        }
        return sharedInstance;
    }

    private UserObservable() {

    }

    public void notifyListeners(int... flag) {
        synchronized (UserObservable.this) {
            // For example, notifyListeners(flagUserInfo, flagLoginState) calls onUserInfoChanged
            // on every listener, then onLoginStateChanged on every listener. Unknown values are
            // ignored, and the lock is held while callbacks run.
            for (int value : flag) {
                if (value == flagUserInfo) {
                    for (UserListener listener : listeners) {
                        if (listener != null) {
                            listener.onUserInfoChanged(UserManager.getInstance().getUser());
                        }
                    }
                } else if (value == flagLoginState) {
                    for (UserListener listener : listeners) {
                        if (listener != null) {
                            listener.onLoginStateChanged(UserManager.getInstance().isLoggedIn());
                        }
                    }
                }
            }
        }
    }

    public void notifyLoginState() {
        notifyListeners(flagLoginState);
    }

    public void notifyUserInfo() {
        notifyListeners(flagUserInfo);
    }

    public void addListener(UserListener listener) {
        if (listener != null) {
            synchronized (UserObservable.this) {
                // Adding a listener that is already registered has no effect.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Uses the same lock as notifyListeners and addListener, so a removal waits for a running
     * notification to finish.
     */
    public synchronized void removeListener(UserListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
