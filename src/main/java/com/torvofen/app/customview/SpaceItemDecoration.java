/*
 * Adds the same spacing, given in dp and converted to pixels once in the constructor, above and
 * below every RecyclerView item, so adjacent items end up twice that distance apart.
 */
package com.torvofen.app.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvofen.app.util.SystemUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public SpaceItemDecoration(int spacing) {
        this.spacing = SystemUtil.dpToPx(spacing);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.bottom = spacing;
    }


}
