/*
 * Adds nothing to the support ViewPager. Both constructors only pass their arguments on, and the
 * two-argument one is the one that layout inflation calls.
 */
package com.bravavik.netkey.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager CustomViewPager builds on: a plain support ViewPager.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
