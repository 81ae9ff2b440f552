/*
 * Shows a loading overlay: the attribute constructor, used when inflating from XML, inflates the
 * layout, starts a rotation on the spinner image and makes the close button finish the hosting
 * screen. The animation is cancelled when the view leaves its window.
 */
package com.bokecc.live.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.live.activity.R;

public class DuiaSDKLoadingView extends RelativeLayout {
    //等待正在加载的动画View
    private ImageView loadingImage;
    /**
     * Kept as a field so onDetachedFromWindow can cancel it later.
     */
    private Animation rotateAnimation;
    private ImageView closeButton;

    public DuiaSDKLoadingView(Context context) {
        super(context);
    }

    public DuiaSDKLoadingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        loadingImage = (ImageView) findViewById(R.id.loadinganim);
        closeButton = (ImageView) findViewById(R.id.close_loading);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);

        // The click handler casts the context to Activity; any other context type throws
        // ClassCastException on click.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               ((Activity)context).finish();
            }
        });
        // setAnimation only attaches the animation; start then makes it run from the next drawn
        // frame, so the spinner turns as soon as it appears.
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotation once the view leaves the window. A view built in code has none.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
