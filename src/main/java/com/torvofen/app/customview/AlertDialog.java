/*
 * Builds a dialog whose title, message, buttons and extra click handlers can be set before or
 * after it is shown. Each setter stores its value in a field and also pushes it to the matching
 * view when that view has already been looked up. onCreate then inflates the layout, finds the
 * views by id and applies the stored values, so settings made before show() are not lost. Color
 * and size fields hold sentinel values that mean the layout's own styling is kept. The window is
 * stretched to fill the screen, and the layout's root view is narrowed to a fraction of the
 * shorter screen side.
 */
package com.torvofen.app.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvofen.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlertDialog extends Dialog {

    /**
     * Needed by the button setters to load the default button strings.
     */
    private Context context;
    /**
     * Layout inflated in onCreate; the two shorter constructors point this at the default layout
     * after the main constructor returns.
     */
    private int layoutId;

//begin---title，message，positive Button，Negative Button
    private CharSequence titleText = "";
    private CharSequence messageText = "";
    private CharSequence message2Text = "";
    private CharSequence positiveText = "";
    private CharSequence negativeText = "";

    /**
     * -99999999 is a sentinel for no color override: each place that applies a color compares
     * against it first and otherwise leaves the layout's color, so passing that exact int also
     * keeps the layout's color.
     */
    private int titleColor = -99999999;
    private int messageColor = -99999999;
    private int positiveColor = -99999999;
    private int negativeColor = -99999999;
    /**
     * -100000000f plays the same role for text sizes, which setTextSize otherwise applies in
     * scaled pixels.
     */
    private float titleSize = -100000000f;
    private float messageSize = -100000000f;
    private float positiveSize = -100000000f;
    private float negativeSize = -100000000f;

    /**
     * 按钮是否显示
     */
    private boolean showPositive = true;
    /**
     * By default only the positive button and the message are shown; onCreate reads these flags to
     * decide visibility.
     */
    private boolean showNegative = false;
    private boolean showTitle = false;
    private boolean showMessage = true;
    private boolean showTitleButton = false;
//end
    /**
     * 按钮&区域相关点击事件
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

//begin---View Area
    private View titleLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView message2View;
    private Button positiveButton;
    private Button negativeButton;
    private ImageButton titleButton;
    private View dividerView;
//end
    /**
     *
     * 额外添加的事件监听
     */
    private HashMap<Integer, View.OnClickListener> extraListeners = new HashMap<>();

    /**
     * Shared by all dialogs and overwritten on each getDialogWidth call.
     */
    private static int screenWidth;
    private static double WIDTH_RATIO = 0.85;

    public AlertDialog(Context context, int layoutResid, int styelResid) {

        super(context, styelResid);
        this.context = context;
        // -1 defers inflation to onCreate; the shorter constructors pass -1 and then set layoutId
        // to the default layout.
        if(-1 != layoutResid){
            this.setContentView(layoutResid);
            this.layoutId = layoutResid;
        }

        // The window covers the whole screen; the visible width is narrowed later in onCreate on
        // the layout's root view.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public AlertDialog(Context context, int styelResid) {
        this(context, -1, styelResid);
        this.layoutId = R.layout.duia_alert_dialog_default_layout;
    }

    public AlertDialog(Context context) {
        this(context, R.style.duia_dialog_default_style);
        this.layoutId = R.layout.duia_alert_dialog_default_layout;
    }

    /**
     * 设置标题，标题为空时隐藏Title区域
     */
    @Override
    public void setTitle(CharSequence title) {
        // Empty or null text hides the title area. Null keeps the previous text, while empty text
        // is stored and would show if the area were made visible again.
        this.showTitle = !TextUtils.isEmpty(title);
        this.setTitleVisible(showTitle);
        if (null != title) {
            this.titleText = title;
            if (null != this.titleView) {
                this.titleView.setText(titleText);
            }
        }
    }

    public void setTitleVisible(boolean visible) {
        // The flag is kept so onCreate can apply it when this runs before the dialog is shown.
        this.showTitle = visible;
        if (null != titleLayout) {
            this.titleLayout.setVisibility(this.showTitle ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleButtonVisible(boolean visible) {
        this.showTitleButton = visible;
        if (null != titleButton) {
            this.titleButton.setVisibility(showTitleButton ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessageVisible(boolean visible) {
        this.showMessage = visible;
        if (null != messageView) {
            this.messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessage(CharSequence message) {
        // Null is ignored. Unlike setTitle, this never changes visibility, so an empty message
        // leaves an empty but visible area unless setMessageVisible(false) is called.
        if (message != null) {
            this.messageText = message;
            if (null != messageView) {
                this.messageView.setText(message);
            }
        }
    }

    public void setPositiveButton(CharSequence text, int color, float textSize, View.OnClickListener listener) {
        // Calling this always marks the button as shown. Empty or null text falls back to the ok
        // string; for example, setPositiveButton(null, -99999999, 16f, l) shows that string at 16
        // sp in the layout's color.
        this.showPositive = true;
        this.positiveText = TextUtils.isEmpty(text) ? context.getString(R.string.ok) : text;
        this.positiveColor = color;
        this.positiveSize = textSize;
        this.positiveListener = listener;
        if (null != positiveButton) {
            positiveButton.setText(this.positiveText);
            if(-99999999 != positiveColor){
                positiveButton.setTextColor(positiveColor);
            }
            if(-100000000f != positiveSize){
                positiveButton.setTextSize(positiveSize);
            }
            positiveButton.setOnClickListener(listener);
        }
    }

    public void setNegativeButton(CharSequence text, int color, float textSize, View.OnClickListener listener) {
        // Mirrors the positive setter, with the cancel string as fallback. It is the only place
        // showNegative becomes true, which onCreate needs before it reveals the button and the
        // divider.
        this.showNegative = true;
        this.negativeText = TextUtils.isEmpty(text) ? context.getString(R.string.cancel) : text;
        this.negativeColor = color;
        this.negativeSize = textSize;
        this.negativeListener = listener;
        if (null != negativeButton) {
            negativeButton.setText(this.negativeText);
            if(-99999999 != negativeColor){
                negativeButton.setTextColor(this.negativeColor);
            }
            if(-100000000f != negativeSize){
                negativeButton.setTextSize(this.negativeSize);
            }
            negativeButton.setOnClickListener(listener);
        }
    }

    /**
     * Passes the sentinels so the button keeps the layout's color and size.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, -99999999, -100000000f, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, -99999999, -100000000f, listener);

    }

    /**
     * Uses the shorter screen side so the width does not change with orientation: a 1080 x 1920
     * display gives 1080 * 0.85 = 918 pixels, with the int cast truncating toward zero.
     */
    public static int getDialogWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        screenWidth = w_screen > h_screen ? h_screen : w_screen;
        return (int) (screenWidth * WIDTH_RATIO);
    }

    /**
     * Inflates layoutId, then binds each view by id and applies the values stored by the setters,
     * so setters called before show() take effect here. When showNegative is set, the layout is
     * expected to contain the negative button and the divider.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout again even for dialogs whose constructor already did; every lookup below
        // must follow this call.
        setContentView(layoutId);
        // An exception from any step below ends binding at that point and is discarded.
        try {
            // The root view with this id gets the width from getDialogWidth; a layout without it
            // keeps its own width.
            ViewGroup mainLayout = (ViewGroup) findViewById(R.id.easy_alert_dialog_layout);
            if (null != mainLayout) {
                ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
                layoutParams.width = getDialogWidth(this.getContext());
                mainLayout.setLayoutParams(layoutParams);
            }

            this.titleLayout = findViewById(R.id.easy_dialog_title_view);
            if (null != this.titleLayout) {
                this.setTitleVisible(showTitle);
            }

            this.titleButton = (ImageButton) findViewById(R.id.easy_dialog_title_button);
            if (null != this.titleButton) {
                this.setTitleButtonVisible(showTitleButton);
            }



            // Title text, color and size are applied only if the title text view exists, and
            // sentinel values keep the layout's styling.
            this.titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
            if (this.titleView != null) {
                titleView.setText(titleText);
                if(-99999999 != titleColor){
                    this.titleView.setTextColor(titleColor);
                }
                if(-100000000f != titleSize){
                    this.titleView.setTextSize(titleSize);
                }
            }

            this.messageView = (TextView) findViewById(R.id.easy_dialog_message_text_view);
            if (this.messageView != null) {
                this.messageView.setText(messageText);
                // Re-applies the stored visibility now that the view exists.
                this.setMessageVisible(this.showMessage);
                if(-99999999 != messageColor){
                    this.messageView.setTextColor(messageColor);
                }
                if(-100000000f != messageSize){
                    this.messageView.setTextSize(messageSize);
                }
            }

            message2View = (TextView) findViewById(R.id.easy_dialog_message_2);
            if(message2View != null){
                // The second message line appears only when message2Text is non-empty; otherwise
                // it keeps the visibility given in the layout.
                if(!TextUtils.isEmpty(message2Text)){
                    message2View.setVisibility(View.VISIBLE);
                    message2View.setText(message2Text);
                }
            }

            positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
            // When showPositive is false, the button keeps whatever visibility the layout gives
            // it.
            if (showPositive && positiveButton != null) {
                positiveButton.setVisibility(View.VISIBLE);
                if(-99999999 != positiveColor){
                    if(-99999999 != positiveColor){
                        positiveButton.setTextColor(positiveColor);
                    }
                }
                if(-100000000f != positiveSize){
                    positiveButton.setTextSize(positiveSize);
                }
                // Because showPositive starts true, a dialog that never called setPositiveButton
                // gets empty text and a null listener here.
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            }


            negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
            dividerView = findViewById(R.id.easy_dialog_btn_divide_view);
            if (showNegative) {
                negativeButton.setVisibility(View.VISIBLE);
                //如果显示negativeButton，则一定要显示分割线，即使这个传递进来的字符串为空
                dividerView.setVisibility(View.VISIBLE);
                if(-99999999 != negativeColor){
                    negativeButton.setTextColor(negativeColor);
                }
                if(-100000000f != negativeSize){
                    negativeButton.setTextSize(negativeSize);
                }
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            }

            // Each id-to-listener entry is bound to the view with that id; ids absent from the
            // layout and null listeners are skipped.
            if (extraListeners != null && extraListeners.size() != 0) {
                Iterator iterator = extraListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, View.OnClickListener> entry = (Map.Entry) iterator.next();
                    View viewById = findViewById(entry.getKey());
                    if (viewById != null && entry.getValue() != null) {
                        viewById.setOnClickListener(entry.getValue());
                    }
                }
            }

        }catch (Exception e){
        }
    }
}
