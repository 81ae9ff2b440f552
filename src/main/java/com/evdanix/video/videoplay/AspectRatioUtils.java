package com.evdanix.video.videoplay;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Sizes a view to the full screen width at a given aspect ratio.
 */
public class AspectRatioUtils {

    /**
     * Full width and the height for widthRatio:heightRatio. Example: 1080 px wide at 16:9 gives
     * 1080 x 607.
     */
    public static ViewGroup.LayoutParams createLayoutParams(Context context, int widthRatio, int heightRatio) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return new ViewGroup.LayoutParams(width, width * heightRatio / widthRatio);
    }

    public static ViewGroup.LayoutParams getLayoutParams(Context context, int widthRatio, int heightRatio) {
        return createLayoutParams(context, widthRatio, heightRatio);
    }
}
