/*
 * Calls onLoadMore with the next page number when a RecyclerView laid out by a LinearLayoutManager
 * is scrolled to the end of its items, at most once for each growth of the item count.
 */
package com.torvofen.app.customview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 监听RecycleView滚动，用于加载更多
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private LinearLayoutManager layoutManager;
    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager=linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // loading starts true and previousTotal 0, so the first scroll over any items clears it
        // and the first request is page 2.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 20 items, 5 children on screen and first visible position 15, 20 - 5
        // <= 15 requests page 2. No further request fires until the item count exceeds 20.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
