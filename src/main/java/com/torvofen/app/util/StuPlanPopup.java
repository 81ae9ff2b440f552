/*
 * Builds the study-plan popup menu with two entries: one opens the change-plan screen and the
 * other the study-reminder screen. The window is built once and kept in a field until it is
 * dismissed. Dismissing clears the field, so the next call builds a fresh window. The caller shows
 * the returned window.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvofen.app.R;
import com.torvofen.app.activity.stuplan.ChangeStuPlanActivity_;
import com.torvofen.app.activity.stuplan.StudyRemindActivity_;

public class StuPlanPopup {

    PopupWindow popupWindow = null;

    public PopupWindow createPopupWindow(final Context con) {
        if (popupWindow == null) {
            View view = View.inflate(con, R.layout.pop_stu_plan, null);
            view.findViewById(R.id.tv_change_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, ChangeStuPlanActivity_.class);
                    con.startActivity(intent);

                    // Dismissing after the launch also fires the dismiss listener, which clears
                    // the cached window.
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.tv_stu_remind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, StudyRemindActivity_.class);
                    con.startActivity(intent);

                    popupWindow.dismiss();
                }
            });

            //设置PopupWindow的宽高
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
        }
        // These settings are applied on every call, including to a cached window; being focusable,
        // with a background set and outside touches allowed, lets a tap outside close it.
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
