/*
 * Shows a two-button prompt and records the answer where the screen that started it can read it on
 * resume. Only the yes button writes anything. Both buttons close the activity, so the caller
 * finds the flag either set to true or unchanged.
 */
package com.evdanix.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdanix.video.utils.SpUtils;

/**
 * Asks whether to cache over mobile data. "Yes" sets the preference isgoonvideo, which the screen
 * hosting the download popup reads when it resumes to queue the tapped lecture.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_mobile);
        TextView yesText = (TextView) findViewById(R.id.tv_dialog_yes);
        TextView noText = (TextView) findViewById(R.id.tv_dialog_no);
        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_yes) {
            // The flag is only ever set to true in this class and never cleared, so a "no" keeps
            // whatever value was stored before.
            SpUtils.putBoolean(this, "isgoonvideo", true);
        }
        finish();
    }
}
