// Stand-in for the Yunba push SDK (io.yunba.android): no registry serves it; its callbacks use real Paho types.
package io.yunba.android.manager;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttToken;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the subscribed topics and the alias. There is no push server: each request is accepted
 * at once and reported to the listener as a success.
 */
public class YunBaManager {

    private static Context appContext;
    private static final Set<String> topics = new LinkedHashSet<String>();
    private static String alias = "";

    public static void start(Context context) {
        // Only stores the application context and starts nothing, unlike the Yunba SDK, whose
        // start launches its push service.
        appContext = context.getApplicationContext();
    }

    public static void subscribe(Context context, String[] newTopics, IMqttActionListener listener) {
        synchronized (topics) {
            topics.addAll(Arrays.asList(newTopics));
        }
        if (listener != null) {
            listener.onSuccess(new MqttToken("yunba"));
        }
    }

    public static void setAlias(Context context, String newAlias, IMqttActionListener listener) {
        alias = newAlias;
        if (listener != null) {
            listener.onSuccess(new MqttToken("yunba"));
        }
    }
}
