/*
 * Calls onBottom when a scroll comes to rest with the last item visible, and only for
 * LinearLayoutManager lists.
 */
package com.torlaVio.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表滑到最后一项时回调 onBottom，用于加载更多
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // A count above zero keeps an empty list from firing; with 20 items, a last visible
            // position of 19 triggers onBottom.
            if (layoutManager.getItemCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1) {
                onBottom();
            }
        }
    }
}
