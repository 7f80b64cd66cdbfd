package com.marshalchen.ultimaterecyclerview.animators.internal;

import android.view.View;

/**
 * Stand-in for UltimateRecyclerView's animators.internal.ViewHelper: puts a recycled row back to
 * its untransformed state after an item animation.
 */
public class ViewHelper {

    public static void clear(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setPivotX(view.getMeasuredWidth() / 2f);
        view.setPivotY(view.getMeasuredHeight() / 2f);
    }
}
