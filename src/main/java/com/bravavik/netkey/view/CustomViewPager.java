/*
 * Adds an on/off switch for page swiping to LazyViewPager: while pagingEnabled is false, both
 * touch handlers return false before the parent sees the event, so the pager neither takes a
 * gesture away from its children nor scrolls itself.
 */
package com.bravavik.netkey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager
 * <br> 可以控制是否允许滑动
 */
public class CustomViewPager extends LazyViewPager {
    /* constructors */
    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** overwrite methods **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled == false) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled == false) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
    /** get/set**/
    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
    /** inner fields **/
    private boolean pagingEnabled;
}
