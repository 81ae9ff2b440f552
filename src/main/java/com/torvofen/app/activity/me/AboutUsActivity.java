/*
 * Builds the about screen: it sets the title, writes a version line from AppVersionHelper, and
 * handles three rows, which rate the app through a market: URI, check for updates, and open the
 * user agreement in WebActivity_. The generated AboutUsActivity_ subclass fills in the view fields
 * and routes the row clicks to onItemClick. For that reason initView calls setContentView before
 * it touches titleText.
 */
package com.torvofen.app.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdanix.onlineconfig.update.UpdateHelper;
import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.activity.WebActivity_;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.util.AppVersionHelper;

import rx.functions.Action1;

public class AboutUsActivity extends BaseActivity {

    /**
     * Fields are package-visible so the generated subclass can assign them once the layout is set.
     */
    TextView titleText;

    LinearLayout backLayout;

    TextView versionText;


    @Override
    public void initView() {
        setContentView(R.layout.activity_about_us);
        titleText.setText("关于我们");
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void initData() {
        versionText.setText("版本:   " + AppVersionHelper.getAppVersion(this).getPackageName());
    }

    @Override
    public void initListener() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
    }

    /**
     * Reached only through click listeners that the generated subclass attaches; package-private
     * so that subclass can call it.
     */
    void onItemClick(View view){
        switch (view.getId()){
            case R.id.rl_score:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK starts the market view in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rl_version_update:
                // The update dialog appears only when UpdateHelper reports a newer version;
                // otherwise a toast says the app is current.
                UpdateHelper updateHelper = UpdateHelper.getInstance();
                if (updateHelper.hasNewVersion(this)) {
                    updateHelper.showUpdateDialog(this);
                } else {
                    showToast("已是最新版本");
                }
                break;
            case R.id.tv_service_item:
                Intent i = new Intent(this,WebActivity_.class);
                i.putExtra(WebActivity_.TITLE_EXTRA,"用户协议");
                // When the torvofen.server system property is set, the page loads from that value
                // plus "h5/"; otherwise a fixed fallback base is used. userTcp.html is appended in
                // either case.
                String server = System.getProperty("torvofen.server");
                i.putExtra(WebActivity_.URL_EXTRA,(server != null ? server + "h5/" : "http://h5.portal.example/common/html/") + "userTcp.html");
                startActivity(i);
                break;
            default:
                break;
        }
    }

}
