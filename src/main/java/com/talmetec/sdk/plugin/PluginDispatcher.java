/*
 * Routes numbered events to registered Plugin objects, calling them inline or queueing them on a
 * dedicated HandlerThread. Plugins registered with async=false, and every type-1 event, run on the
 * dispatching thread. Other deliveries are wrapped in a PluginEvent, posted as message what=1, and
 * run by the worker handler with the same logic. PluginData payloads are filtered per plugin
 * through matches and getDataFor. The dispatcher is also an ActivityListener whose background and
 * foreground callbacks dispatch events 2 and 8.
 */
package com.talmetec.sdk.plugin;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.mtl.log.b_2;
import com.alibaba.mtl.log.e.i;
import com.talmetec.sdk.core.lifecycle.ActivityListener;
import com.talmetec.sdk.core.lifecycle.AppStatusHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PluginDispatcher implements ActivityListener{
    private static PluginDispatcher instance;

    /**
     * Plugins registered with async=false; these always run inline.
     */
    private List<Plugin> syncPlugins = new LinkedList<Plugin>();

    static {
        // Created eagerly when the class loads, so getInstance needs no lock; the constructor's
        // listener registration happens at that point too.
        instance = new PluginDispatcher();
    }

    /**
     * Both the thread and its handler stay null until the first dispatchEvent starts them.
     */
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;

    /**
     * 内置插件的class name.
     */
    private List<String> pluginClassNames = new ArrayList<String>();

    /**
     * 内置插件的class name.
     */
    private List<String> perfPluginNames = new ArrayList<String>() {
        {
            add("com.ut.mini.perf.UTPerfPlugin");
        }
    };

    /**
     * All registered plugins, each at most once by equals; registration order is also dispatch
     * order.
     */
    private List<Plugin> plugins = new LinkedList<Plugin>();

    /**
     * Registers with AppStatusHelper only on API 14 and up.
     */
    private PluginDispatcher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppStatusHelper.registerListener(this);
        }
    }

    public static PluginDispatcher getInstance() {
        return instance;
    }

    /**
     * Binds a Handler to the new thread's Looper; only what=1 carrying a PluginEvent is handled
     * and anything else is dropped. Non-PluginData data is passed unchanged. Any Throwable from a
     * plugin is printed, so the worker keeps processing later messages.
     */
    private void startWorkerThread() {
        this.workerThread = new HandlerThread("UT-PLUGIN-ASYNC");
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        if (null != msg.obj && msg.obj instanceof PluginEvent) {
                            PluginEvent event = (PluginEvent) msg.obj;

                            Plugin plugin = event.getPlugin();
                            int type = event.getType();
                            Object data = event.getData();

                            if (null != plugin) {
                                try {
                                    if (data instanceof PluginData) {
                                        PluginData pData = (PluginData) data;
                                        if (pData.matches(plugin)) {
                                            plugin.onEvent(type, pData.getDataFor(plugin));
                                        }
                                    } else {
                                        plugin.onEvent(type, data);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Each registration gets a new EnvironmentInfo holding the context from b_2.a().d();
     * setDebugMode is called only when i.b() is true, otherwise the object keeps its own default.
     */
    private EnvironmentInfo buildEnvironmentInfo() {
        EnvironmentInfo env = new EnvironmentInfo();
        env.setContext(b_2.a().d());

        if (i.b()) {
            env.setDebugMode(i.b());
        }

        return env;
    }

    /**
     * Null or already-registered plugins are ignored. The environment is set before the plugin is
     * listed and before onRegister, so onRegister can read it. Being synchronized with
     * dispatchEvent, registration waits for any dispatch in progress.
     */
    public synchronized void register(Plugin plugin, boolean async) {
        if (null != plugin) {
            if (!this.plugins.contains(plugin)) {

                plugin.setEnvironment(this.buildEnvironmentInfo());

                this.plugins.add(plugin);
                if (!async) {
                    this.syncPlugins.add(plugin);
                }
                plugin.onRegister();
            }
        }
    }

    /**
     * Linear scan that is true if t occurs anywhere in types; null gives false. Example: t 3 with
     * types {1, 3} gives true.
     */
    private boolean matchesEvent(int t, int[] types) {
        boolean bRet = false;
        if (null != types) {
            for (int type : types) {
                if (type == t) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * 是否有插件消费了该事件.
     *
     * @param type
     * @param data
     * @return 只要有一个插件消费了该事件就返回true.
     */
    public synchronized boolean dispatchEvent(int type, Object data) {
        if (null == this.workerHandler) {
            this.startWorkerThread();
        }

        boolean hasConsumed = false;
        if (this.plugins.size() > 0) {
            Iterator<Plugin> iterator = this.plugins.iterator();

            while (iterator.hasNext()) {
                Plugin plugin = iterator.next();

                int[] eventTypes = plugin.getEventTypes();

                if (null != eventTypes && matchesEvent(type, eventTypes)) {
                    // Type 1 takes the inline path for every subscriber, async or not.
                    if (type == 1 || (null != this.syncPlugins
                            && this.syncPlugins.contains(plugin))) {
                        // 如果是在同步插件列表中的插件，就立即执行.
                        try {
                            if (data instanceof PluginData) {
                                PluginData pData = (PluginData) data;
                                if (pData.matches(plugin)) {
                                    plugin.onEvent(type, pData.getDataFor(plugin));
                                }
                            } else {
                                plugin.onEvent(type, data);
                            }

                            hasConsumed = true;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        // 如果是其它情况则插件采用异步处理的方式.
                        PluginEvent event = new PluginEvent();
                        event.setType(type);
                        event.setData(data);
                        event.setPlugin(plugin);

                        // One message per plugin, each carrying its own PluginEvent; what=1 is the
                        // only code the worker acts on.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = event;

                        this.workerHandler.sendMessage(msg);
                        hasConsumed = true;
                    }
                }
            }
        }

        return hasConsumed;
    }

    @Override
    public void onBackground() {
        // Both transitions carry null data, so plugins receive null as their event object.
        this.dispatchEvent(2, null);
    }

    @Override
    public void onForeground() {
        this.dispatchEvent(8, null);
    }

    /**
     * One queued delivery: the type, the raw data, and the single target plugin, so each async
     * subscriber gets its own message.
     */
    private static class PluginEvent {
        /**
         * EventType.
         */
        private int type = 0;
        /**
         * Event data.
         */
        private Object data = null;
        /**
         * associated plugin.
         */
        private Plugin plugin = null;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Plugin getPlugin() {
            return plugin;
        }

        public void setPlugin(Plugin plugin) {
            this.plugin = plugin;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {

    }

}
