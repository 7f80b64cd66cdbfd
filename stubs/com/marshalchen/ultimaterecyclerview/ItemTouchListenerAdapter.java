/*
 * onInterceptTouchEvent feeds each event to the GestureDetector and always returns false, so the
 * rows keep their own clicks while taps and long presses still reach report.
 */
package com.marshalchen.ultimaterecyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for UltimateRecyclerView's ItemTouchListenerAdapter: watches the touches on a
 * RecyclerView (without taking them from its rows) and reports a tap or long press on a row with
 * the row's adapter position and the innermost view under the finger.
 */
public class ItemTouchListenerAdapter implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final RecyclerViewOnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(RecyclerView parent, View clickedView, int position);

        void onItemLongClick(RecyclerView parent, View clickedView, int position);
    }

    public ItemTouchListenerAdapter(RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                report(e, false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                report(e, true);
            }
        });
    }

    private void report(MotionEvent e, boolean longPress) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View clicked = innermostAt(row, e.getX(), e.getY());
        if (longPress) {
            listener.onItemLongClick(recyclerView, clicked, position);
        } else {
            listener.onItemClick(recyclerView, clicked, position);
        }
    }

    /** The deepest visible view under (x, y), given in the coordinates of view's parent. */
    private static View innermostAt(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX();
            float localY = y - view.getTop() - view.getTranslationY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && localX >= child.getLeft() + child.getTranslationX() && localX < child.getRight() + child.getTranslationX()
                        && localY >= child.getTop() + child.getTranslationY() && localY < child.getBottom() + child.getTranslationY()) {
                    return innermostAt(child, localX, localY);
                }
            }
        }
        return view;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Left empty: RecyclerView calls this only after onInterceptTouchEvent returned true, which
     * never happens here.
     */
    @Override
    public void onTouchEvent(RecyclerView parent, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
