package com.marshalchen.ultimaterecyclerview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for UltimateRecyclerView's UltimateViewAdapter: the subclass's data rows, after a header
 * row when customHeaderView is set and before a load-more footer row when a load-more view is set
 * and the owning UltimateRecyclerView has load-more enabled. Header and footer rows get their holder
 * from getViewHolder(thatView); binding is left to the subclass's onBindViewHolder.
 */
public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    protected View customHeaderView = null;
    private View customLoadMoreView;
    private boolean loadMoreEnabled;

    public enum AdapterAnimationType {
        SlideInLeft
    }

    public abstract int getAdapterItemCount();

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract VH onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(VH holder, int position);

    public abstract long generateHeaderId(int position);

    /** The footer row's view while more pages load; null removes the footer. */
    public void setCustomLoadMoreView(View view) {
        boolean hadFooter = hasFooter();
        customLoadMoreView = view;
        if (hadFooter != hasFooter()) {
            notifyDataSetChanged();
        }
    }

    /** Called by the owning UltimateRecyclerView. */
    void setLoadMoreEnabled(boolean enabled) {
        boolean hadFooter = hasFooter();
        loadMoreEnabled = enabled;
        if (hadFooter != hasFooter()) {
            notifyDataSetChanged();
        }
    }

    private boolean hasFooter() {
        return customLoadMoreView != null && loadMoreEnabled;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getViewHolder(customHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent);
    }

    /** The animators that bring a row in; SlideInLeft moves it from one row width left to its place. */
    public Animator[] getAdapterAnimations(View view, AdapterAnimationType type) {
        switch (type) {
            case SlideInLeft:
            default:
                return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), 0)};
        }
    }
}
