package com.torvofen.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.a.a_2;
import org.androidannotations.api.a.b_2;
import org.androidannotations.api.a.c_2;

public final class FoundPasswordActivity_ extends FoundPasswordActivity
    implements a_2, b_2
{

    private final c_2 viewHolder = new c_2();

    @Override
    public void onCreate(Bundle bundle)
    {
        c_2 previousNotifier = c_2.a(viewHolder);
        attachHierarchy(bundle);
        super.onCreate(bundle);
        c_2.a(previousNotifier);
    }

    private void attachHierarchy(Bundle bundle)
    {
        c_2.a((b_2) this);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        viewHolder.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHolder.a((a_2) this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHolder.a((a_2) this);
    }

    @Override
    public void a(a_2 hasViews)
    {
        getCodeButton = (TextView)hasViews.findViewById(R.id.foundpwd_tv_getvercode);
        mobileInput = (EditText)hasViews.findViewById(R.id.foundpwd_et_mobile);
        codeInput = (EditText)hasViews.findViewById(R.id.foundpwd_et_vercode);
        titleText = (TextView)hasViews.findViewById(R.id.bar_title);
        mobileErrorText = (TextView)hasViews.findViewById(R.id.foundpwd_tv_mobileerror);
        codeErrorText = (TextView)hasViews.findViewById(R.id.foundpwd_tv_vercodeerror);
        backLayout = (LinearLayout)hasViews.findViewById(R.id.action_bar_back);
        nextButton = (Button)hasViews.findViewById(R.id.foundpwd_next_step);
        if (backLayout != null)
            backLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onBackClick(view);
                }

            }
);
        setupViews();
    }
}
