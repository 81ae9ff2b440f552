/*
 * LinearLayout that infers soft keyboard visibility from where it sits on screen after each layout
 * pass. It reports the result to a listener as an int: -1 after the first layout, -3 when shown
 * and -2 when hidden. The view's top on screen is compared with the screen height minus the status
 * bar height minus the layout's bottom edge b.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class InputMethodLayout extends LinearLayout {
    private boolean laidOut;
    /**
     * Set by the -3 branch and cleared by the -2 branch, so -2 is only sent after a -3.
     */
    private boolean keyboardShown;
    private int layoutBottom;
    private int[] screenLocation = new int[2];
    private OnKeyboardStateListener keyboardListener;
    private Context context;

    public InputMethodLayout(Context context) {
        super(context);
        this.context=context;
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public InputMethodLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    public void setOnkeyboarddStateListener(OnKeyboardStateListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            laidOut = true;
            layoutBottom = b;
            notifyKeyboardState(-1);
        }
        getLocationOnScreen(screenLocation);
        Log.e("1111111111111111111"," onlayout :"+screenLocation[1]+" height:"+(getScreentHeight()-getStatusHeight()-b));
        // Example: a 1920 px screen, a 60 px status bar and b of 1200 give a threshold of 660, so
        // a top at 400 counts as shown. This branch doesn't check keyboardShown, so -3 is sent
        // again on each layout while the condition holds.
        if (laidOut && screenLocation[1] < (getScreentHeight()-getStatusHeight() - b)) {
            keyboardShown = true;
            notifyKeyboardState(-3);
            Log.w("InputMethodLayout", "显示软键盘");
        }
        // A top exactly at the threshold matches neither branch and changes nothing.
        if (laidOut && keyboardShown && screenLocation[1] > (getScreentHeight()-getStatusHeight() - b)) {
            keyboardShown = false;
            notifyKeyboardState(-2);
            Log.w("InputMethodLayout", "隐藏软键盘");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static interface OnKeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyKeyboardState(int state){
        if (keyboardListener != null) {
            keyboardListener.onKeyboardStateChanged(state);
        }
    }

    public int getStatusHeight()
    {
        /**
         * 获取状态栏高度
         * */
        int statusHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource isn't found, which leaves the height at 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;

    }
    /**
     * Uses the default display height from the WindowManager of the context saved by the
     * constructors.
     */
    public int  getScreentHeight(){
        WindowManager	wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();//屏幕高（像素，如：800p）
    }
}
