/*
 * Pages a fixed list of views. The page count is the list size, and each page is the view at its
 * index. A view is added to the pager when instantiated and is never removed on destroy.
 */
package com.bravavik.netkey.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ArrayListPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ArrayListPagerAdapter(Context context, ArrayList<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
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
		// A view still attached elsewhere is detached first, because addView throws for a child
		// that already has a parent; that parent is cast to ViewPager.
		if (views.get(pageIndex % views.size()).getParent() != null)
			((ViewPager) views.get(pageIndex % views.size()).getParent())
					.removeView(views.get(pageIndex % views.size()));
		try {
			((ViewPager) container).addView(views.get(pageIndex % views.size()), 0);
		} catch (Exception ignored) {

		}
		return views.get(pageIndex % views.size());
	}

}
