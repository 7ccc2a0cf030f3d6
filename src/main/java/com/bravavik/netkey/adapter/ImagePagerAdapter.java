/*
 * Pages a list of ImageViews endlessly. The count is Integer.MAX_VALUE and a position maps to the
 * image at position % size, so the list must not be empty.
 */
package com.bravavik.netkey.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> images;

    public ImagePagerAdapter(Context context, List<ImageView> images) {
        super();
        this.images = images;
    }


    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        try {
            // With 3 images, position 7 shows image 1; an addView failure, such as a view that
            // still has a parent, is swallowed.
            container.addView(images.get(position % images.size()));
        } catch (Exception e) {
        }
        return images.get(position % images.size());
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        try {
            container.removeView((View) object);
        } catch (Exception e) {
        }

    }

}
