/*
 * Shows a one-button notice that the custom-plan limit has been exceeded; the button's listener
 * takes no action of its own.
 */
package com.torvofen.app.util;

import android.app.Activity;
import android.view.View;

import com.torvofen.app.customview.DialogUtils;

public class PlanLimitDialog {

    /**
     * 显示上线提示
     */
    public static void showPlanLimitDialog(Activity activity) {
        DialogUtils.showDialog(activity, "已超过定制计划上线", "每开通一个会员或删除一个计划可增加计划上限", "我知道了", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
