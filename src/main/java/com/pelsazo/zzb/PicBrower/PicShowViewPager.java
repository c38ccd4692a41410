package com.pelsazo.zzb.PicBrower;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image pager. A touch that the pager cannot follow (a second finger leaving mid-swipe)
 * throws IllegalArgumentException inside ViewPager; it is dropped here instead of crashing.
 */
public class PicShowViewPager extends ViewPager {

    public PicShowViewPager(Context context) {
        super(context);
    }

    public PicShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
