/*
 * Shows a plan stage's learning method, taken from the intent extra "key_learning_method", under a
 * fixed title, with a back bar that closes the screen.
 */
package com.torvofen.app.activity.stuplan;

import android.view.View;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;

/**
 * A stage's learning method, as given in the extra "key_learning_method".
 */
public class StuMethodActivity extends BaseActivity {

    TextView methodText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_stu_method);
        ((TextView) findViewById(R.id.bar_title)).setText("学习方法");
        methodText = (TextView) findViewById(R.id.tv_learning_method);
    }

    @Override
    protected void initData() {
        // methodText must already be found by initView. A missing extra gives null, which TextView
        // shows as empty text.
        methodText.setText(getIntent().getStringExtra("key_learning_method"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
