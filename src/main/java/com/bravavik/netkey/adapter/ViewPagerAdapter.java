/*
 * Pages a list of views endlessly. The count is Integer.MAX_VALUE and a page index maps to index %
 * size, so with 4 views page 9 shows view 1. destroyItem does nothing, so a view leaves the pager
 * only when addPage moves it.
 */
package com.bravavik.netkey.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(Context context, List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return addPage(container, position);
	}

	public View addPage(ViewGroup container, int pageIndex) {
		if (views.get(pageIndex % views.size()).getParent() != null)
			((ViewPager) views.get(pageIndex % views.size()).getParent())
					.removeView(views.get(pageIndex % views.size()));
		// The view is inserted at child index 0 and fills the pager; any exception from addView is
		// discarded.
		try {
			((ViewPager) container).addView(views.get(pageIndex % views.size()),
					0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception ignored) {

		}
		return views.get(pageIndex % views.size());
	}

}
