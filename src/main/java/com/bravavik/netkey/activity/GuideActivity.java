/*
 * Shows a swipeable run of full-screen guide images whose layout and page count depend on the
 * distribution channel. onCreate picks the layout, trims guideImages for some channels, and then
 * builds GuidePagerAdapter. The adapter reads guideImages for its page count, creates an ImageView
 * for each page on demand, and removes it when the pager discards it. Page changes and the start
 * button go to separate listener classes that are given this activity. Back leaves for the home
 * screen.
 */
package com.bravavik.netkey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.channel.AppChannel.ChannelType;

import com.bravavik.netkey.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GuideActivity extends BaseActivity {

    int currentPage = -1;
    ViewPager pager;
    TextView startButton;
    int pageIndex;
    private List<ImageView> pageViews;
    ChannelType appType;
    private GuidePagerAdapter pagerAdapter;

    /**
     * Page images in order; getCount and createPageView both read this array, so replacing it
     * changes the page count.
     */
    int[] guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2,
            R.drawable.guide_3};

    /**
     * Description：创建圆点
     */
    private ImageView createDot(int position) {
        // Builds a 10x10 view with a right margin of 15; onCreate makes one per guide image and
        // keeps them in pageViews.
        ImageView view = new ImageView(this);
        LayoutParams layoutParams = new LayoutParams(10, 10);
        layoutParams.rightMargin = 15;
        view.setLayoutParams(layoutParams);
        return view;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appType = AppChannel.fromPackageName(getPackageName());

        // NETKEY, DKZM and MKLZM share guide_cloud; ADPZM, ADPVIPZM, KPDZM and CMZM each have
        // their own layout; all other channels use guide.
        if (appType == ChannelType.NETKEY || appType == ChannelType.DKZM
                || appType == ChannelType.MKLZM) {
            setContentView(R.layout.guide_cloud);
        } else if (appType == ChannelType.ADPZM) {
            setContentView(R.layout.guide_adpzm);
        } else if (appType == ChannelType.ADPVIPZM) {
            setContentView(R.layout.guide_adpvipzm);
        } else if (appType == ChannelType.KPDZM) {
            setContentView(R.layout.guide_kepadezm);
        } else if (appType == ChannelType.CMZM) {
            setContentView(R.layout.guide_cmzm);
        } else {
            setContentView(R.layout.guide);
        }

        pageViews = new ArrayList<ImageView>();

        // 去掉中间的引导页
        if (appType == ChannelType.KPDZM || appType == ChannelType.XYZM
                || appType == ChannelType.DMZM || appType == ChannelType.OCOZM
                || appType == ChannelType.ZCZM || appType == ChannelType.YMZM) {
            guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2};
        }

        for (int j = 0; j < guideImages.length; j++) {
            pageViews.add(createDot(j));
        }

        pager = (ViewPager) findViewById(R.id.viewpager_app);
        startButton = (TextView) findViewById(R.id.iv_start);
        startButton.setTextSize(22);

        startButton.setBackgroundResource(R.drawable.btn_start_selector);

        pagerAdapter = new GuidePagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener(this));

        startButton.setOnClickListener(new GuideClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes this screen, starts the home screen and consumes the key; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Description：引导页适配器
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private Context context;

        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        public View createPageView(int position) {
            ImageView view = null;
            // Each page is a new ImageView stretched to the page with FIT_XY.
            if (position >= 0 && position <= guideImages.length) {
                view = new ImageView(context);
                view.setScaleType(ScaleType.FIT_XY);
                view.setImageResource(guideImages[position]);
            }
            return view;

        }

        @Override
        public int getCount() { // 获取页卡数
            return guideImages.length;
        }

        public View addPageView(View container, int position) {
            View view = createPageView(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are the
            // same instance.
            return view == object; // 判断是否由对象生成界面
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object); // 返回页卡的位置
        }

        @Override
        public void destroyItem(View container, int position, Object object) { // 删除页卡
            ((ViewPager) container).removeView((View) object); // 删除页卡
        }

        @Override
        public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
            return addPageView(container, position);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public Parcelable saveState() {
            // No state is saved; the pager rebuilds its pages from guideImages.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

}
