package com.mimevex.dv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off: with enabled false it ignores touches, so pages
 * change only through setCurrentItem.
 */
public class MSlideViewPager extends ViewPager {
    public boolean enabled = true;

    public MSlideViewPager(Context context) {
        super(context);
    }

    public MSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
