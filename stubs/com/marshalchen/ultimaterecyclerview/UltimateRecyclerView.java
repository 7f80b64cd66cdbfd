/*
 * Scroll events drive checkLoadMore, which works only with a LinearLayoutManager or a subclass of
 * it; askedAtItemCount holds the data count of the last request and is reset by setAdapter,
 * enableLoadmore and disableLoadmore, so the same count can ask again after any of these.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for UltimateRecyclerView: a layout around an androidx RecyclerView (mRecyclerView) with
 * load-more paging. While load-more is enabled, the listener's loadMore is called (posted, outside
 * any layout pass) when the last row comes into view, once for each number of data rows.
 */
public class UltimateRecyclerView extends FrameLayout {
    public final RecyclerView mRecyclerView;
    private UltimateViewAdapter<?> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private int askedAtItemCount = -1;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setAdapter(UltimateViewAdapter<?> adapter) {
        this.adapter = adapter;
        askedAtItemCount = -1;
        adapter.setLoadMoreEnabled(loadMoreEnabled);
        mRecyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void enableLoadmore() {
        setLoadMore(true);
    }

    public void disableLoadmore() {
        setLoadMore(false);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    private void setLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        askedAtItemCount = -1;
        if (adapter != null) {
            adapter.setLoadMoreEnabled(enabled);
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || onLoadMoreListener == null || adapter == null
                || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final int itemsCount = adapter.getAdapterItemCount();
        final int lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (itemsCount > 0 && itemsCount != askedAtItemCount && lastVisible >= adapter.getItemCount() - 1) {
            askedAtItemCount = itemsCount;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (loadMoreEnabled) {
                        onLoadMoreListener.loadMore(itemsCount, lastVisible);
                    }
                }
            });
        }
    }
}
