/*
 * Keeps running Rx subscriptions in lists grouped by a string key, in one instance per process.
 * Adding a subscription first drops the finished ones under that key, so the lists do not grow
 * without limit. The only way to cancel is all keys at once, and that also forgets them.
 */
package com.evdanix.video.download.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * Keeps the running Rx requests under a key, so that all of them can be cancelled at once.
 */
public class DownloadManager {
    private static DownloadManager instance;

    /**
     * Only read or changed inside synchronized methods.
     */
    private final Map<String, List<Subscription>> subscriptions = new HashMap<String, List<Subscription>>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * A Subscriber is itself a Subscription, so it is stored as one and can be unsubscribed later.
     */
    public synchronized void addSubscription(String key, Subscriber<?> subscriber) {
        List<Subscription> list = subscriptions.get(key);
        if (list == null) {
            list = new ArrayList<Subscription>();
            subscriptions.put(key, list);
        }
        // Requests that have ended are dropped, so the lists hold only running ones.
        for (Iterator<Subscription> it = list.iterator(); it.hasNext(); ) {
            // Only the list for this key is pruned; other keys keep their finished entries until
            // unsubscribeAll.
            if (it.next().isUnsubscribed()) {
                it.remove();
            }
        }
        list.add(subscriber);
    }

    /**
     * Alias for addSubscription; it gets its locking from there.
     */
    public void register(String key, Subscriber<?> subscriber) {
        addSubscription(key, subscriber);
    }

    public synchronized void unsubscribeAll() {
        for (List<Subscription> list : subscriptions.values()) {
            for (Subscription subscription : list) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
        // After this, keys start with new, empty lists.
        subscriptions.clear();
    }
}
