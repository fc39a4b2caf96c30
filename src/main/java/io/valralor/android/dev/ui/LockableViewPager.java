/*
 * Swiping is turned off by making both touch callbacks return false while locked; the flag starts
 * unlocked.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages still change in code.
 */
public class LockableViewPager extends ViewPager {
    private static final String TAG = "LockableViewPager";

    private boolean swipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked the pager neither handles drags itself nor takes touches from its children,
        // so the children still receive them.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }
}
