/*
 * Shows the splash screen and, two seconds after its views are set up, picks the next screen from
 * a start counter in shared preferences. A first start opens the custom plan screen. Later starts
 * either add the welcome banner fragment, whose BannerEvent then leads on to the main screen, or
 * go straight to the main screen. Navigation runs through a static Handler holding the activity
 * weakly, and onDestroy clears the handler and the EventBus registration made in initWindow.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.welcome_banner.BannerEvent;
import com.example.welcome_banner.WelcomeBannerFragment;
import com.example.welcome_banner.WelcomeBannerHelper;
import com.torvofen.app.R;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.customstuplan.SJNCustomStuPlanActivity_;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.util.SpUtils;
import com.torvofen.app.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created in initViews before scheduleLaunch uses it; handles message 0 as the main screen and
     * 1 as the custom plan screen.
     */
    private SplashHandler handler;

    private int startTimes;

    FrameLayout bannerLayout;

   WelcomeBannerFragment bannerFragment;

    @Override
    public void initWindow() {
        // Registration is what lets onEvent receive BannerEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // 设置全屏
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void initViews() {
        handler = new SplashHandler(this);
        bannerLayout = (FrameLayout) findViewById(R.id.fm_banner_layout);
        scheduleLaunch();

    }
    @Override
    public void loadContent() {}

    private void scheduleLaunch() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTimes = (Integer) SpUtils.getValue(WelcomeActivity.this,
                        "kjs_sp", "start_times",
                        0);
                // Worked through: a fresh install reads the default 0 and sends message 1, then
                // stores 1; the next start reads 1 and takes the banner-or-main branch, storing 2.
                if (startTimes < 1) {
                    // first launch: open the custom plan page
                    handler.sendEmptyMessage(1);
                } else {
                    if(SystemUtil.isNetworkAvailable(getApplication())&&
                            WelcomeBannerHelper.shouldShowBanner(getApplicationContext()) ){
                        // From here the fragment drives navigation through BannerEvent instead of
                        // the handler.
                        bannerFragment = new WelcomeBannerFragment();
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fm_banner_layout, bannerFragment)
                                .commit();
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }
                // Runs on all three branches; the pre-increment stores one more than the value
                // read.
                SpUtils.putValue(WelcomeActivity.this, "kjs_sp",
                        "start_times", ++startTimes);
            }
        }, 2000L);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity_.class);
        startActivity(intent);
        finish();
    }

    private void openCustomPlan() {
        Intent intent = null;
        // Only the package name chooses the screen: com.shejiniu.app gets
        // SJNCustomStuPlanActivity_, and every other name, com.torvofen.app included, gets
        // CustomStuPlanActivity_.
        if (getPackageName().equals("com.shejiniu.app")) {
            intent = new Intent(this, SJNCustomStuPlanActivity_.class);
        } else if (getPackageName().equals("com.torvofen.app")) {
            intent = new Intent(this, CustomStuPlanActivity_.class);
        } else {
            intent = new Intent(this, CustomStuPlanActivity_.class);
        }
        startActivity(intent);
        finish();
    }

    static class SplashHandler extends Handler {
        private WeakReference<WelcomeActivity> activityRef;

        public SplashHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = activityRef.get();
            // A collected activity drops the message; any what other than 0 or 1 is ignored.
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.openMain();
                        break;
                    case 1:
                        activity.openCustomPlan();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void onEvent(BannerEvent e) {
        // Every banner event opens the main screen first; type 5 then starts WebActivity_ with the
        // event's URL on top of it.
        openMain();
        switch (e.getType()) {
        case 5:
            String url = e.getUrl();
            Intent  intent = new Intent(this, WebActivity_.class);
            intent.putExtra(WebActivity_.URL_EXTRA, url);
            startActivity(intent);
            break;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the pending two-second runnable and any queued message, so no screen opens after
        // this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (bannerFragment !=null && bannerFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(bannerFragment);
        }
    }
}
