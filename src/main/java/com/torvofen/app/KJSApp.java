/*
 * Application subclass that starts the app's shared services when the process starts.
 * attachBaseContext installs multidex and the patch support before onCreate. onCreate stores the
 * instance, selects environment 3, and sets up images, native logging, video, user state, signing
 * and statistics, push, feedback, crash reporting, analytics and sharing, then starts SSOService.
 * Many steps switch on the constant 3, so only the case-3 or default branch runs. The static
 * helpers read myApp, so they need onCreate to have begun.
 */
package com.torvofen.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evdanix.logupload.LogUploader;
import com.evdanix.logupload.model.UploadResult;
import com.evdanix.nps_sdk.core.NpsManager;
import com.evdanix.onlineconfig.core.ConfigEnvironment;
import com.evdanix.onlineconfig.core.ConfigManager;
import com.evdanix.reportcrash.CrashReporter;
import com.evdanix.signature.SignatureUtils;
import com.evdanix.tongji.core.StatisticsHelper;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.VideoUtils;
import com.example.welcome_banner.WelcomeBanner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvofen.app.http.SSOService;
import com.torvofen.app.receiver.VideoBroadcastReceiver;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SystemUtil;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.listener.OnInitCmfListener;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import io.yunba.android.manager.YunBaManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Handle init of app
 * 处理应用初始化相关操作
 *
 */
public class KJSApp extends Application {

    /**
     * Assigned first in onCreate; setYunBaAlias and isAppOnForeground dereference it, so calling
     * them earlier throws a NullPointerException.
     */
    public static KJSApp myApp;
    /**
     * True while a subscribe or alias request is pending; only a success callback sets it back to
     * false.
     */
    public static boolean isBindingTopic = false;

    @Override
    public void onCreate() {
        myApp = this;
        super.onCreate();

        // With the selector fixed at 3, only the default branch runs, setting environment 3.
        switch (3) {
            case 1:
                ConfigEnvironment.setEnvironment(1);
                break;
            case 2:
                ConfigEnvironment.setEnvironment(2);
                break;
            default:
                ConfigEnvironment.setEnvironment(3);
                break;
        }
        Fresco.initialize(this);
        initXLog();
        initVideo();                                      // 初始化视频模块
        VideoBroadcastReceiver.register(this);           // the video module's broadcast
        // Runs before initDuiaModules and initThirdParty, which read UserManager's user and login
        // state.
        initKJS();                                        // 初始化KJS模块
        initDuiaModules();
        initThirdParty();                                // 初始化第三方组件SDK
        initFeedBack();                                  // 初始化阿里反馈sdk
        initBugly();
        initUM();
        ShareSDK.initSDK(getApplicationContext());
        startService(new Intent(this, SSOService.class));
    }

    /**
     * The two native libraries load first because the Xlog calls below are native. Logs go to a
     * folder under the app's external files path with console output on, and Log.setLogImp routes
     * the Log facade to this Xlog.
     */
    private void initXLog(){
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
        Xlog.appenderOpen(0, 0, "", Environment.getExternalStorageDirectory()+"/Android/data/"+ this.getPackageName()+"/files/video/videolog/", "VideoLog");
        Xlog.setConsoleLogOpen(true);
        Log.setLogImp(new Xlog());
    }

    /**
     * Only disables the analytics SDK's capture of uncaught exceptions.
     */
    private void initUM(){
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    private void initNps(){

        String openTimes = ConfigManager.getInstance().getConfig(this, "nps_appOpenTimes");

        //本地赋值或者远程配置值获取不正确的情况下容错处理
        if (openTimes.isEmpty()){
            openTimes = "3";
        }

        String inAppTime = ConfigManager.getInstance().getConfig(this, "nps_appUseTime");

        //本地赋值或者远程配置值获取不正确的情况下容错处理
        if (inAppTime.isEmpty()){
            inAppTime = "60";
        }

        switch (3) {
            case 1:
                NpsManager.getInstance().init(this,
                        28,
                        2,
                        UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUserId() : 0,
                        Integer.parseInt(openTimes),   //应用内第几次调起
                        1000 * Integer.parseInt(inAppTime) //应用内多少时间之后调起
                );
                break;
            case 2:
                NpsManager.getInstance().init(this,
                        28,
                        1,
                        UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUserId() : 0,
                        Integer.parseInt(openTimes),   //应用内第几次调起
                        1000 * Integer.parseInt(inAppTime) //应用内多少时间之后调起
                );
                break;
            default:
                NpsManager.getInstance().init(this,
                        28,
                        0,
                        UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUserId() : 0,
                        Integer.parseInt(openTimes),   //应用内第几次调起
                        1000 * Integer.parseInt(inAppTime) //应用内多少时间之后调起
                );
                break;
        }
    }

    /**
     * MultiDex.install must run here, before onCreate, so classes in secondary dex files can load
     * for everything that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    /**
     * Crash upload is allowed from the main process only. Case 3 is the branch that runs, starting
     * both reporters with the debug flag false.
     */
    private void initBugly() {

        String packageName = getPackageName();
        Logger.d("packageName1111", packageName);
        String processName = SystemUtil.getProcessName(android.os.Process.myPid());
        //初始化Bugly
        //构建crash上报策略

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // A null process name also counts as the main process, so a failed lookup does not block
        // uploads.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        switch (3) {
            case 1:
                Bugly.init(this, "", true);
                CrashReport.initCrashReport(getApplicationContext(), "", true, strategy);
                break;
            case 2:
                Bugly.init(this, "", false);
                CrashReport.initCrashReport(getApplicationContext(), "", false, strategy);
                break;
            case 3:
                Bugly.init(this, "", false);
                CrashReport.initCrashReport(getApplicationContext(), "", false, strategy);
                break;
            default:
                Bugly.init(this, "", false);
                CrashReport.initCrashReport(getApplicationContext(), "", false, strategy);
                break;
        }
    }

    private void initFeedBack() {
        //初始化阿里反馈的sdk
        FeedbackAPI.init(this, "");
    }

    /**
     * Passes the request-signing settings: a map of key names, app type 28, and the sign key
     * resource. Case 3 runs: log upload setup, statistics in environment 3, then the welcome
     * banner in release mode with the user's VIP flag, or false when there is no VIP info.
     */
    private void initDuiaModules() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("KEY_TOKEN", "uuid");
        map.put("KEY_SIGN", "sign");
        map.put("KEY_PLATFORM", "client");
        SignatureUtils.init(KJSApp.this, 28, map, getString(R.string.sign_key));
        switch (3) {
            case 1:
                CrashReporter.getInstance().init(getApplicationContext());
                StatisticsHelper.init(this, 1, getString(R.string.app_name));
                if (UserManager.getInstance().getUser().getVipInfo()!=null){
                    WelcomeBanner.init(getApplicationContext(), "test", 0, 28, UserManager.getInstance().getUser().getVipInfo().isVip());
                }else {
                    WelcomeBanner.init(getApplicationContext(), "test", 0, 28, false);
                }
                break;
            case 2:
                initUploadLog();   // 初始化异常提交sdk
                StatisticsHelper.init(this, 2, getString(R.string.app_name));
                if (UserManager.getInstance().getUser().getVipInfo()!=null){
                    WelcomeBanner.init(getApplicationContext(), "rdtest", 0, 28, UserManager.getInstance().getUser().getVipInfo().isVip());
                }else {
                    WelcomeBanner.init(getApplicationContext(), "rdtest", 0, 28, false);
                }
                break;
            case 3:
                initUploadLog();   // 初始化异常提交sdk
                StatisticsHelper.init(this, 3, getString(R.string.app_name));
                if (UserManager.getInstance().getUser().getVipInfo()!=null){
                    WelcomeBanner.init(getApplicationContext(), "release", 0, 28, UserManager.getInstance().getUser().getVipInfo().isVip());
                }else {
                    WelcomeBanner.init(getApplicationContext(), "release", 0, 28, false);
                }
                break;
            default:
                initUploadLog();   // 初始化异常提交sdk
                StatisticsHelper.init(this, 3, getString(R.string.app_name));
                break;
        }
    }

    /**
     * The push client starts before subscribing and setting the alias. ShareSDK.initSDK is called
     * here and again at the end of onCreate.
     */
    private void initThirdParty() {
        //init sharesdk
        ShareSDK.initSDK(KJSApp.this);
        YunBaManager.start(getApplicationContext());
        subscribeYunBa();
        initYunbaAlias();
    }

    private void initKJS() {
        UserManager.getInstance().init();
    }

    /**
     * The same package-plus-log path is passed as both directory arguments, and upload results are
     * ignored.
     */
    private void initUploadLog() {
        //设置日志上传参数
        LogUploader.getInstance().init(this, getPackageName() + File.separator + "log", getPackageName() + File.separator + "log");
        LogUploader.getInstance().setListener(new LogUploader.UploadListener() {
            @Override
            public void onResult(UploadResult result) {
            }
        });
    }

    /**
     * Subscribes with an empty topic array and re-subscribes from the failure callback, so
     * requests repeat until one succeeds.
     */
    private void subscribeYunBa() {
        // 订阅topic
        isBindingTopic=true;
        YunBaManager.subscribe(getApplicationContext(), new String[]{}, new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken token) {
                isBindingTopic = false;
                android.util.Log.d("", "Subscribe topic succeed");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable throwable) {
                android.util.Log.d("", "Subscribe topic failed");
                subscribeYunBa();//再次订阅
            }
        });

    }

    /**
     * Logged-in users get their user id as alias; everyone else gets "", which getEnvAliasName
     * returns unchanged.
     */
    private void initYunbaAlias() {
        if (UserManager.getInstance().isLoggedIn()) {
            setYunBaAlias(String.valueOf(UserManager.getInstance().getUser().getId()));
        } else {
            setYunBaAlias("");
        }
    }

    /**
     * Each retry passes the original alias back in, so the environment suffix is applied afresh on
     * every attempt and never stacked.
     */
    public static void setYunBaAlias(final String alias) {
        final String envAlias = getEnvAliasName(alias);
        isBindingTopic = true;
        YunBaManager.setAlias(myApp, envAlias, new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken token) {
                isBindingTopic = false;
                Logger.e("", "" + envAlias + "");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable throwable) {
                Logger.e("", "" + throwable.getMessage());
                setYunBaAlias(alias);
            }
        });
    }

    /**
     * Null or empty input returns "". Under selector 3 the alias is returned as given, so "1024"
     * stays "1024"; only the default branch would yield "1024_TEST".
     */
    public static String getEnvAliasName(String alias) {
        if (TextUtils.isEmpty(alias))
            return "";
        switch (3) {
            case 3:
                alias += "";
                break;
            default:
                alias += "_TEST";
                break;
        }
        return alias;
    }

    /**
     * Same rule as getEnvAliasName: under selector 3 the topic is returned unchanged.
     */
    public static String getEnvTopicName(String topic) {
        if (TextUtils.isEmpty(topic))
            return "";
        switch (3) {
            case 3:
                break;
            default:
                topic += "_TEST";
                break;
        }
        return topic;
    }

    /**
     * The default branch sets one retry and saves the third pair of base URLs. The player SDK
     * starts only in the process whose name equals the package name. A disconnect callback runs
     * init again. Setup exceptions are logged and swallowed, so app start continues.
     */
    private void initVideo() {
        switch (3) {
            case 1:
                VideoConstants.defaultRetryCount = 3;
                VideoUtils.saveApiUrls(getApplicationContext(), "http://api.sectest.app.example/", "http://api.so.media.example", null);
                break;
            case 2:
                VideoConstants.defaultRetryCount = 2;
                VideoUtils.saveApiUrls(getApplicationContext(), "http://api.rd.app.example/", "http://api.rd.media.example", null);
                break;
            default:
                VideoConstants.defaultRetryCount = 1;
                VideoUtils.saveApiUrls(getApplicationContext(), "http://api.app.example/", "http://api.media.example", null);
                break;
        }
        VideoConstants.defaultPageIndex = 2;
        SpUtils.put(this, "video_apptype", 28);
        // 乐视云初始化
        // 仅在主进程中初始化
        String processName = getProcessName(KJSApp.this, android.os.Process.myPid());
        if (getApplicationInfo().packageName.equals(processName)) {
            Logger.d("leshi", "");
            try {
                LeCloudPlayerConfig.setHostType(1);
                LeCloudPlayerConfig.init(
                        getApplicationContext());
                LeCloudPlayerConfig
                        .setmInitCmfListener(new OnInitCmfListener() {

                            @Override
                            public void onCdeStartSuccess() {
                            }

                            @Override
                            public void onCdeStartFail() {
                            }

                            @Override
                            public void onCmfCoreInitSuccess() {
                            }

                            @Override
                            public void onCmfCoreInitFail() {
                            }

                            @Override
                            public void onCmfDisconnected() {
                                Logger.d("leshi", "22222");
                                try {
                                    Logger.d("leshi", "1111111");
                                    LeCloudPlayerConfig.init(getApplicationContext());
                                } catch (Exception e) {
                                    Logger.d("leshi", e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                Logger.d("leshi", "cache" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the name of the running process with this pid, or null when the list is null or
     * nothing matches; initVideo then skips player setup, since equals(null) is false.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * True only when a process named exactly as the package has IMPORTANCE_FOREGROUND; a null list
     * gives false, and differently named processes of the app are ignored.
     */
    public static boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) KJSApp.myApp.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = KJSApp.myApp.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // 表明进程在前台中运行，并且此时对用户是可见的。
                return true;
            }
        }
        return false;
    }
}
