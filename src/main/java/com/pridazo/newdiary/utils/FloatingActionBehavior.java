/*
 * Hides a floating action button while the nested scrolling content in the same CoordinatorLayout
 * scrolls down, and shows it again when the content scrolls up. onStartNestedScroll decides
 * whether a scroll is followed at all, and onNestedScroll then picks hide or show from the sign of
 * dyConsumed and the button's current visibility.
 */
package com.pridazo.newdiary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FloatingActionBehavior extends FloatingActionButton.Behavior {
    /**
     * CoordinatorLayout builds a behavior named in a layout attribute through this two-argument
     * constructor.
     */
    public FloatingActionBehavior(Context context, AttributeSet attrs) {}

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) { // скрываем FAB при прокрутке вниз
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // These checks pair with the INVISIBLE set in onHidden: only a button hidden that way
        // meets the condition for show on an upward scroll.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0){
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE); // после того, как FAB уже полностью скрыт, устанавливаем visibility на INVISIBLE
                }
            });
        } else if (child.getVisibility() == View.INVISIBLE && dyConsumed < 0) child.show(); // и возвращаем при прокрутке вверх
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // The axes are compared with ==, so only a value that is exactly the vertical flag starts
        // tracking.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL; // слушаем вертикальную прокрутку
    }
}
