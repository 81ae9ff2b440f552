// Stand-in for the maker's welcome-banner ad module (com.example.welcome_banner): no registry serves it.
package com.example.welcome_banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

/**
 * Shows the configured banner as a plain panel. A tap posts a TYPE_WEB event with the banner's
 * url; otherwise a TYPE_CLOSE event is posted after SHOW_MILLIS. Only one event is posted.
 */
public class WelcomeBannerFragment extends Fragment {

    static final long SHOW_MILLIS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            finish(new BannerEvent(BannerEvent.TYPE_CLOSE, null));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final String url = context.getSharedPreferences(WelcomeBanner.SETTINGS_FILE, Context.MODE_PRIVATE)
                .getString(WelcomeBanner.KEY_BANNER_URL, "");
        TextView banner = new TextView(context);
        banner.setText("Banner");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setTextColor(Color.WHITE);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(new BannerEvent(BannerEvent.TYPE_WEB, url));
            }
        });
        return banner;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!finished) {
            handler.postDelayed(closeTask, SHOW_MILLIS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(closeTask);
    }

    private void finish(BannerEvent event) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(closeTask);
        EventBus.getDefault().post(event);
    }
}
