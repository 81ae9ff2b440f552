/*
 * Runs the app's startup sequence from a Tinker application delegate. When the base context
 * attaches, it installs multidex and then Tinker patch loading with reporters and a result
 * listener. onCreate then stores the Application in KJSApp.myApp and calls a fixed series of init
 * steps for logging, video, user state, signing and statistics, crash reporting, push, analytics,
 * the NPS module and the Ntalker chat SDK. Every environment switch here is on the literal
 * "release", so the release or default case is the one that runs. Static state shared across the
 * class is isBindingTopic, cleared only by push success callbacks, and haveNewPatch, set by the
 * patch result listener.
 */
package com.torvofen.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.XNSDKListener;

import com.evdanix.onlineconfig.a.c_2;
import com.evdanix.signature.SignatureUtils;
import com.evdanix.video.utils.o;
import com.example.welcome_banner.i;
import com.torvofen.app.bean.EventMessage;
import com.torvofen.app.d.j;
import com.torvofen.app.d.v;
import com.meituan.android.walle.g;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.Xlog;
import com.tencent.tinker.lib.c.f;
import com.tencent.tinker.lib.d.a_2;
import com.tencent.tinker.lib.d.b_2;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.a.a.a.a.d_2;

/**
 * 注释： application初始化操作,第三方的初始化都在这里做
 */
public class KJSApplicationLike extends DefaultApplicationLike {
    //Tinker
    public static final String TAG = "Tinker.SampleApplicationLike";
    /**
     * Set true before each push subscribe or alias request and back to false only in their success
     * callbacks; both kinds of request share this one flag, so a success from either clears it.
     */
    public static boolean isBindingTopic = false;//唯一标识，是否正在绑定标识中 false,表示已经绑定好了

    /**
     * Starts false and is overwritten with result.a each time the patch result listener below
     * fires, whatever that value is.
     */
    public static boolean haveNewPatch = false;//补丁修复完成后置为true

    /**
     * Keeps no extra state; every launch argument goes straight to the DefaultApplicationLike
     * superclass.
     */
    public KJSApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex.install runs before Tinker is installed, so classes in secondary dex files can
        // be loaded by the time the reporters and listeners below are built.
        MultiDex.install(base);

        a_2 loadReporter = new a_2(getApplication());
        b_2 patchReporter = new b_2(getApplication());
        com.tencent.tinker.lib.b.a_2 patchListener = new com.tencent.tinker.lib.b.a_2(getApplication());
        f upgradePatch = new f();

        // 补丁合成结果回调
        TinkerManager.TinkerPatchResultListener tinkerPatchResultListener = new TinkerManager.TinkerPatchResultListener() {
            @Override
            public void onPatchResult(com.tencent.tinker.lib.service.a_2 result) {
                // Copies result.a into the static haveNewPatch for other code to read later; the
                // log line prints that same value under both labels.
                haveNewPatch = result.a;
                Log.v("Tinker", "补丁修复完成" + "isSuccess" + result.a + "haveNewPatch-" + haveNewPatch);
            }
        };
        // Done during base-context attachment, so the whole patch setup is in place before any of
        // onCreate's init steps run.
        Beta.installTinker(this, loadReporter, patchReporter, patchListener, tinkerPatchResultListener, upgradePatch);
    }

    @Override
    public void onCreate() {
        // Assigned first, before super.onCreate and every init step, because setYunBaAlias,
        // isAppOnForeground and initVideo read KJSApp.myApp instead of calling getApplication().
        KJSApp.myApp = getApplication();
        super.onCreate();
        //初始化日志信息
        com.evdanix.a.a.a.b_2.a(new com.evdanix.a.a.a.b_2.a_2()
                .a("release")
                .a(true)
                .b(false)
                .c(false)
                .d(false)
                .a());
        getApplication().setTheme(R.style.AppTheme);
        // Runs before initNps, which reads its values through the same c_2 singleton that
        // initOnlineConfig hands the Application to.
        initOnlineConfig();
        com.facebook.drawee.backends.pipeline.a_2.a(getApplication());//初始化Fresco
        initXLog();//日志
        initVideo();//初始化视频
        // Calls b() on com.torvofen.app.c.a_2.a() ahead of initDuiaModules, initThirdParty,
        // initNps and initXiaoNeng, which all read d(), c() or e() from that instance.
        initKJS();//初始化用户信息
        initDuiaModules();//初始化多maven的依赖包
        initThirdParty();//初始化三方依赖包
        initBugly();//初始化腾讯bugly
        initNps();
        initUM();
        initXiaoNeng();
        duia.com.universalimageloader.c.a_2.a(getApplication());
        ShareSDK.initSDK(getApplication());
    }

    /**
     * 初始化线上配置
     */
    private void initOnlineConfig() {
        // Maps the environment name to a number: "test" gives 1, "rdtest" gives 2, anything else
        // 3; with the literal "release" the default case runs and passes 3.
        switch ("release") {
            case "test":
                com.evdanix.onlineconfig.a.b_2.a(1);//测试环境
                break;
            case "rdtest":
                com.evdanix.onlineconfig.a.b_2.a(2);//预览环境
                break;
            default:
                com.evdanix.onlineconfig.a.b_2.a(3);//线上环境
                break;
        }
        // Hands the Application to the c_2 singleton after the environment number is set.
        c_2.a().a(getApplication());
    }

    /**
     * 初始化小能客服
     */
    private void initXiaoNeng() {
        // When d() is true, c() is turned into a string by concatenation and passed as the id;
        // otherwise an empty string is passed.
        if (com.torvofen.app.c.a_2.a().d()) {
            com.evdanix.xn.c_2.a(getApplication(), "" + com.torvofen.app.c.a_2.a().c());//初始化小能客服
        } else {//游客身份
            com.evdanix.xn.c_2.a(getApplication(), "");//初始化小能客服
        }
        /**
         * 小能sdk数据返回
         */
        Ntalker.getInstance().setSDKListener(new XNSDKListener() {
            @Override
            public void onUnReadMsg(String unReadTo, String unReadFrom, String unReadMsgId, String unReadTitle, int unReadCount) {
                // Only a positive count is forwarded to com.xiaoneng.b_2; a zero count skips that
                // call but is still broadcast below.
                if (unReadCount > 0) {
                    com.xiaoneng.b_2.a(getApplication()).a(unReadCount);//有新消息发小到未读信息
                }
                j.a("", "" + unReadCount);
                // Every callback, zero included, posts an EventMessage of type 1000 carrying the
                // count on the default EventBus, for any subscriber that handles that type.
                EventMessage message = new EventMessage();
                message.setMessageType(1000);
                message.setBean(unReadCount);
                EventBus.getDefault().post(message);
            }

            // This and the remaining listener callbacks have empty bodies, so those events are
            // ignored.
            @Override
            public void onChatMsg(boolean isOfficial, String chatTag, String chatTitle, String chatMessage, String chatCategory, long chatTimeStamp) {

            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onClickUrlorEmailorNumber(int type, String content) {

            }

            @Override
            public void onClickMatchedStr(String url, String originStr) {

            }

            @Override
            public void onClickFunctionIcon(String content, String originStr) {

            }

            @Override
            public void onClickShowGoods(int type, int count, String goodsId, String price, String pageUrl, String picUrl, String content, String title) {

            }
        });
    }

    private void initXLog() {
        // Both native libraries are loaded before any Xlog call, since the Xlog calls below depend
        // on them.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
        String SDCARD = Environment.getExternalStorageDirectory() + "";
        // Builds the path as external storage plus /Android/data/<package>/files/video/videolog/,
        // e.g. package p gives .../Android/data/p/files/video/videolog/.
        String logPath = SDCARD + "/Android/data/" + getApplication().getPackageName() + "/files/video/videolog/";
        final String cachePath = logPath;
        //init xlog
        Xlog.appenderOpen(0, 0, "", cachePath, "VideoLog");
        Xlog.setConsoleLogOpen(true);
        com.tencent.mars.xlog.Log.setLogImp(new Xlog());
    }

    /**
     * 初始化友盟sdk
     */
    private void initUM() {
        // The channel is the string g.a returns for the Application and "debug", and it is passed
        // as the analytics channel.
        String channel = g.a(getApplication(), "debug");
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplication(), "", channel));
        // The analytics SDK does not capture uncaught exceptions; crash capture is set up through
        // CrashReport in initBugly.
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * 初始化NPS
     */
    private void initNps() {
        String nps_appOpenTimes = c_2.a().a(getApplication(), "nps_appOpenTimes");//从线上获取参数信息
        String nps_appUseTime = c_2.a().a(getApplication(), "nps_appUseTime");
        // Empty values fall back to 3 for the open count and 60 for the use time.
        if (nps_appOpenTimes.isEmpty()) {
            nps_appOpenTimes = "3";
        }
        if (nps_appUseTime.isEmpty()) {
            nps_appUseTime = "60";
        }
        // Only the third argument differs by environment: rdtest 1, test 2, otherwise 0. The user
        // id is c() when d() is true, else 0, and the use time is multiplied by 1000, so the
        // defaults give 3 and 60000. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which propagates out of onCreate.
        switch ("release") {
            case "rdtest":
                com.evdanix.nps_sdk.b.a_2.a()
                        .a(getApplication(), 28, 1, com.torvofen.app.c.a_2.a().d() ?
                                        com.torvofen.app.c.a_2.a().c() : 0, Integer.parseInt(nps_appOpenTimes)
                                , Integer.parseInt(nps_appUseTime) * 1000);
                break;
            case "test":
                com.evdanix.nps_sdk.b.a_2.a()
                        .a(getApplication(), 28, 2, com.torvofen.app.c.a_2.a().d() ?
                                        com.torvofen.app.c.a_2.a().c() : 0, Integer.parseInt(nps_appOpenTimes)
                                , Integer.parseInt(nps_appUseTime) * 1000);
                break;
            default:
                com.evdanix.nps_sdk.b.a_2.a()
                        .a(getApplication(), 28, 0, com.torvofen.app.c.a_2.a().d() ?
                                        com.torvofen.app.c.a_2.a().c() : 0, Integer.parseInt(nps_appOpenTimes)
                                , Integer.parseInt(nps_appUseTime) * 1000);
                break;
        }
    }

    /**
     * 初始化bugly
     */
    private void initBugly() {
        //当渠道号为"debug"（即测试包），bugly初始化为开发设备
        String channel = g.a(getApplication(), "debug");
        // The device is marked as a development device exactly when the channel string equals
        // "debug".
        if (channel.equals("debug")) {
            Bugly.setIsDevelopmentDevice(getApplication(), true);
        } else {
            Bugly.setIsDevelopmentDevice(getApplication(), false);
        }
        String packageName = getApplication().getPackageName();
        j.a("packageName1111", packageName);
        // processName comes from v.a on the current pid.
        String processName = v.a(android.os.Process.myPid());
        //设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
        // Only the process whose name equals the package name uploads reports; a null name also
        // counts as uploading, so reports are still sent when the name cannot be resolved.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(channel);


        // Only "test" passes true as the debug flag to both init calls; every other case,
        // including the "release" case actually taken, passes false.
        switch ("release") {
            case "rdtest":
                Bugly.init(getApplication(), "", false);
                CrashReport.initCrashReport(getApplication(), "", false, strategy);
                break;
            case "test":
                Bugly.init(getApplication(), "", true);
                CrashReport.initCrashReport(getApplication(), "", true, strategy);
                break;
            case "release":
                Bugly.init(getApplication(), "", false);
                CrashReport.initCrashReport(getApplication(), "", false, strategy);
                break;
            default:
                Bugly.init(getApplication(), "", false);
                CrashReport.initCrashReport(getApplication(), "", false, strategy);
        }
    }

    /**
     * 初始化多maven的依赖
     */
    private void initDuiaModules() {
        //签名
        HashMap<String, String> manager_s = new HashMap<>();
        // The three entries map these keys to the names uuid, sign and client, and go to
        // SignatureUtils.init with app type 28 and the sign_key string resource.
        manager_s.put("KEY_TOKEN", "uuid");//KEY_TOKEN，为token验证秘钥
        manager_s.put("KEY_SIGN", "sign");//KEY_SIGN，为验证签名设置服务器接受的秘钥
        manager_s.put("KEY_PLATFORM", "client");
        SignatureUtils.init(getApplication(), 28, manager_s, getApplication().getString(R.string.sign_key));
        //初始化埋点
        switch ("release") {
            // Each case picks the number for com.evdanix.tongji (test 1, rdtest 2, release and
            // default 3). All but default also call i.a with the environment name, 0, 28 and the
            // VIP flag; test sets up com.evdanix.reportcrash in place of initUploadLog.
            case "rdtest":
                initUploadLog();
                com.evdanix.tongji.b.a_2.a(getApplication(), 2, getApplication().getString(R.string.app_name));
                // When getVipInfo() returns null, false is passed as the VIP flag.
                if (com.torvofen.app.c.a_2.a().e().getVipInfo() != null) {
                    i.a(getApplication(), "rdtest", 0, 28, com.torvofen.app.c.a_2.a().e().getVipInfo().isVip());
                } else {
                    i.a(getApplication(), "rdtest", 0, 28, false);
                }
                break;
            case "test":
                //初始化bugs异常信息收集器
                com.evdanix.reportcrash.a_2.a().a(getApplication());
                com.evdanix.tongji.b.a_2.a(getApplication(), 1, getApplication().getString(R.string.app_name));
                if (com.torvofen.app.c.a_2.a().e().getVipInfo() != null) {
                    i.a(getApplication(), "test", 0, 28, com.torvofen.app.c.a_2.a().e().getVipInfo().isVip());
                } else {
                    i.a(getApplication(), "test", 0, 28, false);
                }
                break;
            case "release":
                initUploadLog();
                com.evdanix.tongji.b.a_2.a(getApplication(), 3, getApplication().getString(R.string.app_name));
                if (com.torvofen.app.c.a_2.a().e().getVipInfo() != null) {
                    i.a(getApplication(), "release", 0, 28, com.torvofen.app.c.a_2.a().e().getVipInfo().isVip());
                } else {
                    i.a(getApplication(), "release", 0, 28, false);
                }
                break;
            // The default case skips the i.a call entirely.
            default:
                initUploadLog();
                com.evdanix.tongji.b.a_2.a(getApplication(), 3, getApplication().getString(R.string.app_name));
        }
    }

    /**
     * 初始化三方
     */
    private void initThirdParty() {
        ShareSDK.initSDK(getApplication());
        //初始化推送
        io.yunba.android.b.a_2.b(getApplication());
        // Both run right after io.yunba.android.b.a_2.b is given the Application; each sets
        // isBindingTopic and retries on failure.
        subscribeYunBa();
        initYunbaAlias();
    }

    /**
     * 初始化用户信息
     */
    private void initKJS() {
        //初始化登录信息
        com.torvofen.app.c.a_2.a().b();
    }

    private void initUploadLog() {
        // Passes the same relative path, <package>/log (e.g. p/log), for both path arguments.
        com.evdanix.logupload.a_2.a().a(getApplication(), getApplication().getPackageName() + File.separator + "log", getApplication().getPackageName() + File.separator + "log");
        // The body of the registered a_3 callback is empty, so whatever result it receives is
        // discarded.
        com.evdanix.logupload.a_2.a().a(new com.evdanix.logupload.a_2.a_3() {
            @Override
            public void a(com.evdanix.logupload.a.a_2 result) {

            }
        });
    }

    /**
     * 注释：订阅云巴未读取消息
     * 唯一标识，是否正在绑定标识中 false,表示已经绑定好了
     */
    private void subscribeYunBa() {
        // Set before the request; only the success callback clears it.
        isBindingTopic = true;
        // 订阅推送消息，失败后重试
        io.yunba.android.b.a_2.a(getApplication(), new String[]{},
                new org.a.a.a.a.a_2() {
                    @Override
                    public void a(d_2 token) {
                        isBindingTopic = false;
                        Log.d("", "Subscribe topic succeed");
                    }

                    @Override
                    public void a(d_2 token, Throwable throwable) {
                        Log.d("", "Subscribe topic failed");
                        // On failure the method calls itself again, with no delay or attempt
                        // limit, so requests repeat until one succeeds.
                        subscribeYunBa();
                    }
                });
    }

    /**
     * 注释: 初始化云巴
     * 标识只用学号就可以了。
     */
    private void initYunbaAlias() {
        //云巴推送
        if (com.torvofen.app.c.a_2.a().d()) {
            // When d() is true the alias is the id from e().getId() as a string; otherwise an
            // empty string, which getEnvAliasName turns into an empty alias.
            setYunBaAlias(String.valueOf(com.torvofen.app.c.a_2.a().e().getId()));
        } else {
            setYunBaAlias("");
        }
    }

    /**
     * 设置设备唯一标识
     *
     * @param number 别名，未登录时为空
     */
    public static void setYunBaAlias(final String number) {
        // The retry in the failure callback passes the raw number, not the computed alias, so each
        // attempt recomputes the alias and any suffix is added only once.
        final String alias = getEnvAliasName(number);//对别名进行环境判断
        isBindingTopic = true;
        io.yunba.android.b.a_2.a(KJSApp.myApp, alias, new org.a.a.a.a.a_2() {
            @Override
            public void a(d_2 token) {//成功
                isBindingTopic = false;
                j.b("", "" + alias + "");
            }

            @Override
            public void a(d_2 token, Throwable throwable) {//失败
                j.b("", "" + throwable.getMessage());
                // Retries with no delay or limit until the success callback clears isBindingTopic.
                setYunBaAlias(number);//直到绑定成功
            }
        });
    }

    /**
     * 可以对Alias别名先处理一次，加上环境的后缀
     *
     * @param str str
     * @return
     */
    public static String getEnvAliasName(String str) {
        // Null or empty input returns "" whatever the environment.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // With the "release" literal the input comes back unchanged, e.g. "12345" stays "12345";
        // the other branch would give "12345_TEST".
        switch ("release") {
            case "release":
                return str + "";
            default:
                return str + "_TEST";
        }
    }

    /**
     * Applies the same rule as getEnvAliasName to topic names: null or empty gives "", and the
     * release case returns the input as is.
     */
    public static String getEnvTopicName(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        switch ("release") {
            case "release":
                return str;
            default:
                return str + "_TEST";
        }
    }

    private void initVideo() {
        // Each environment sets the static com.evdanix.video.a.b_2.a (test 3, rdtest 2, otherwise
        // 1) and passes its own pair of base URLs to o.a; release takes the default pair.
        switch ("release") {
            case "test":
                com.evdanix.video.a.b_2.a = 3;
                o.a(getApplication(), "http://api.sectest.platform.example/", "http://api.so.partner.example", null);
                break;
            case "rdtest":
                com.evdanix.video.a.b_2.a = 2;
                o.a(getApplication(), "http://api.rd.platform.example/", "http://api.rd.partner.example", null);
                break;
            default:
                com.evdanix.video.a.b_2.a = 1;
                o.a(getApplication(), "http://api.platform.example/", "http://api.partner.example", null);
                break;
        }
        o.a(getApplication(), "");
        // b is set to 2 after the URL setup, and 28 is then passed under the key video_apptype.
        com.evdanix.video.a.b_2.b = 2;
        com.evdanix.video.utils.j.a(getApplication(), "video_apptype", 28);

        String processName = getProcessName(getApplication(), android.os.Process.myPid());
        // The o.a().e call runs only in the process whose name equals the package name; in other
        // processes, or when getProcessName returns null, it is skipped. Exceptions from it are
        // caught and printed, so startup continues.
        if (getApplication().getPackageName().equals(processName)) {
            j.a("leshi", "");
            try {
                o.a().e(KJSApp.myApp);
            } catch (Exception e) {
                j.a("leshi", "cache" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the running processes for the given pid and returns its name; returns null when the
     * system gives no list or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
     * 用于检测APP所处的状态，判断该APP是否是处于前台。
     *
     * @return false为后台 true为最近的前台
     */
    public static boolean isAppOnForeground() {
        // Returns true only when an entry named exactly like the package has
        // IMPORTANCE_FOREGROUND; any other importance, or a null process list, gives false.
        ActivityManager am = (ActivityManager) KJSApp.myApp.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = KJSApp.myApp.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
            if (runningAppProcessInfo.processName.equals(packageName)
                    && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Delegates to the Application's own registration, so the callbacks receive lifecycle
        // events for the app's activities.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

}
