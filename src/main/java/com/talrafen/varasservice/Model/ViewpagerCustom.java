/*
 * A ViewPager whose touch handlers both return false while swiping is off. The pager then neither
 * takes drags away from its child views nor scrolls them itself.
 */
package com.talrafen.varasservice.Model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. setCurrentItem works either way.
 */
public class ViewpagerCustom extends ViewPager {
    /**
     * Starts as true, so the pager acts as a plain ViewPager until setEnableSweep(false) is
     * called.
     */
    private boolean enableSweep = true;

    public ViewpagerCustom(Context context) {
        super(context);
    }

    public ViewpagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSweep(boolean enableSweep) {
        this.enableSweep = enableSweep;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits. While swiping is off, the ViewPager logic is not run at all, so
        // no drag is tracked.
        return enableSweep && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSweep && super.onTouchEvent(ev);
    }
}
