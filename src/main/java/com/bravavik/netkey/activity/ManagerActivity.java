/*
 * Host screen with four bottom radio tabs over a single, non-swiping pager page. That page is the
 * window view of an AppManagerActivity started in a LocalActivityManager under key "A". The
 * package-private select and share methods toggle layouts held by AppManagerActivity.instance and
 * recolor the tabs. Activity results go to a handler looked up from the share service by request
 * code, then to the embedded activity if it implements ActivityResultListener.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.bravavik.netkey.channel.AppChannel;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.v;
import com.bravavik.netkey.R;
import com.bravavik.netkey.listener.ActivityResultListener;
import com.bravavik.netkey.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends Activity   {
	SharePopupWindow sharePopup;
	private LocalActivityManager activityManager = null;
	/**
	 * Fetched once per activity under a fixed descriptor; onActivityResult uses it to look up a
	 * handler.
	 */
	final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
 	private RadioButton keyTab, phoneTab, shareTab, setTab;
	AppChannel.ChannelType appMode;
	private CustomViewPager viewPager;
	private ArrayList<View> pages;
 @Override
 protected void onCreate(Bundle savedInstanceState) {
 	super.onCreate(savedInstanceState);
	 
 	requestWindowFeature(Window.FEATURE_NO_TITLE);
 	 
  
 	setContentView(R.layout.menu_main);
 	  
 	// true is single mode, so only one embedded activity is resumed at a time; dispatchCreate must
 	// follow so children can restore from savedInstanceState.
 	activityManager = new LocalActivityManager(this, true);
 	activityManager.dispatchCreate(savedInstanceState);
 	
 	// If setup throws, both steps run once more, and a second exception leaves onCreate.
 	try{
 	initTabs();
 	initViewPager();
 	}catch(Exception e)
 	{
 	initTabs();
 	initViewPager();
 	}
 }
 
 @Override
 protected void onResume() {
 	super.onResume();
 	com.umeng.a.f.b(this);
 	 
 }
 
 @Override
protected void onDestroy() {
 	// Embedded activities are destroyed before this one goes away.
 	activityManager.removeAllActivities();
 	finish();
 	super.onDestroy();
     
 }
 

 @Override
 protected void onPause() {
 	super.onPause();
 	 
   com.umeng.a.f.a(this);
 }

 private void initViewPager() {
		viewPager = ((CustomViewPager) findViewById(R.id.viewpager));
		pages = new ArrayList<View>();
 		// The pager holds one page, the window view of the activity started under key "A".
 		pages.add(startTabActivity("A", new Intent(this, AppManagerActivity.class)));
		
		viewPager.setAdapter( new TabPagerAdapter(pages));
 		viewPager.setCurrentItem(0);
		// With paging off, the page can only change through setCurrentItem.
		viewPager.setPagingEnabled(false);
 	}
 
 
	private void initTabs() {
 		keyTab = ((RadioButton) findViewById(R.id.rb_fastkey));
 		phoneTab = ((RadioButton) findViewById(R.id.rb_fastphone));
 		shareTab = ((RadioButton) findViewById(R.id.rb_fastshare));
 		setTab   = ((RadioButton)findViewById(R.id.rb_fastset));
  		appMode = AppChannel.fromPackageName(getPackageName());
  		// The key tab starts blue for the base package or the XYZM channel; other variants keep
  		// the layout's color.
  		if (  this.getPackageName().equals("com.bravavik.netkey") || appMode == AppChannel.ChannelType.XYZM) {
 			keyTab.setTextColor(getResources().getColor(R.color.new_ui_blue));
 		}
  		keyTab.setOnClickListener(new ManagerKeyTabListener(this));
 		phoneTab.setOnClickListener(new ManagerPhoneTabListener(this));
 		shareTab.setOnClickListener(new ManagerShareListener(this));
 		setTab.setOnClickListener(new ManagerSetTabListener(this));
	}

 	private View startTabActivity(String key, Intent intent) {
		return activityManager.startActivity(key, intent).getDecorView();
	}

 	/**
 	 * Each select method highlights one tab: blue under the com.bravavik.netkey package, green
 	 * otherwise. The other tabs go black. AppManagerActivity.instance must already exist, which
 	 * means page "A" has been started.
 	 */
 	final void selectSetTab() {
 		AppManagerActivity.instance.menuLayout.setVisibility(View.VISIBLE);
 		AppManagerActivity.instance.phoneLayout.setVisibility(View.GONE);
 		AppManagerActivity.instance.yijianLayout.setVisibility(View.GONE);
 		AppManagerActivity.instance.yijianLayout.setVisibility(View.INVISIBLE);
 		keyTab.setTextColor(getResources().getColor(
				R.color.black));
		phoneTab.setTextColor(getResources().getColor(
				R.color.black));
		shareTab.setTextColor(getResources().getColor(
				R.color.black));
		if(this.getPackageName().equals("com.bravavik.netkey"))
      	 {
          	  setTab.setTextColor(getResources().getColor(R.color.new_ui_blue)); 
      	 }
      	 else
      	 {
           	  setTab.setTextColor(getResources().getColor(R.color.new_ui_green)); 
      	 }
	}
 	
 	/**
 	 * Pages are the fixed list passed in. instantiateItem adds a view to the pager and returns
 	 * that view as its key, which is why isViewFromObject compares by identity. Saving and
 	 * restoring state do nothing.
 	 */
 	public class TabPagerAdapter extends PagerAdapter {
 		
 		List<View> views = new ArrayList<View>();
 		public TabPagerAdapter(ArrayList<View> views) {
 			this.views = views;
 		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((CustomViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

 		@Override
 		public Object instantiateItem(View container, int position) {
 			final CustomViewPager viewPager = (CustomViewPager) container;
 			final View view = this.views.get(position);
 				viewPager.addView(view);
 			return view;
 		}

 		@Override
 		public void restoreState(Parcelable state, ClassLoader loader) {
 		}

		@Override
		public Parcelable saveState() {

			return null;
		}

 		@Override
 		public void finishUpdate(View container) {
 		}
 	}
 	
	/**
	 * Highlights the share tab and shows the popup so its bottom edge sits on v_line: y is the
	 * line's screen top minus the popup height, so a line at 1700 with a 400-pixel popup shows at
	 * 1300.
	 */
	final void showSharePopup() {
		keyTab.setTextColor(getResources().getColor(
				R.color.black));
		phoneTab.setTextColor(getResources().getColor(
				R.color.black));
		if(this.getPackageName().equals("com.bravavik.netkey"))
     	 {
         	  shareTab.setTextColor(getResources().getColor(R.color.new_ui_blue)); 
     	 }
     	 else
     	 {
           	  shareTab.setTextColor(getResources().getColor(R.color.new_ui_green)); 
     	 }
			setTab.setTextColor(getResources().getColor(
					R.color.black));
		
		sharePopup = new SharePopupWindow(this,
				shareIconClickListener);
		int[] loc = new int[2];
		findViewById(R.id.v_line).getLocationOnScreen(loc);
		sharePopup.showAtLocation((View) findViewById(R.id.v_line), Gravity.NO_GRAVITY,
				loc[0], loc[1]- sharePopup.getHeight());
	}

	final void selectPhoneTab() {
 		// Shows the phone layout, hides the others and animates closed any open drawer before
 		// recoloring the tabs.
 		AppManagerActivity.instance.phoneLayout.setVisibility(View.VISIBLE);
 		AppManagerActivity.instance.yijianLayout.setVisibility(View.GONE);
 		AppManagerActivity.instance.menuLayout.setVisibility(View.INVISIBLE);
 		if (AppManagerActivity.instance.phoneDrawer.isOpened() ) {
 			AppManagerActivity.instance.phoneDrawer.animateClose();
 		}
 		if (AppManagerActivity.instance.sosDrawer.isOpened()) {
 			AppManagerActivity.instance.sosDrawer.animateClose();
 		}
 		if (AppManagerActivity.instance.sosDrawer.isOpened()) {
 			AppManagerActivity.instance.sosDrawer.animateClose();
 		}
 		if (AppManagerActivity.instance.shareDrawer.isOpened() ) {
 			AppManagerActivity.instance.shareDrawer.animateClose();
 		}
         if (AppManagerActivity.instance.arriveDrawer.isOpened() ) {
 			AppManagerActivity.instance.arriveDrawer.animateClose();
 		}
		keyTab.setTextColor(getResources().getColor(
				R.color.black));
		if(this.getPackageName().equals("com.bravavik.netkey"))
     	 {
         	  phoneTab.setTextColor(getResources().getColor(R.color.new_ui_blue)); 
     	 }
     	 else
     	 {
           	  phoneTab.setTextColor(getResources().getColor(R.color.new_ui_green)); 
     	 }
			shareTab.setTextColor(getResources().getColor(
					R.color.black));
			setTab.setTextColor(getResources().getColor(
					R.color.black));
 		
	}

	 final void selectKeyTab() {
		 // Shows the one-key layout and hides the phone and menu layouts; tab colors follow the
		 // same rule as the other select methods.
		 AppManagerActivity.instance.phoneLayout.setVisibility(View.GONE);
 		 AppManagerActivity.instance.yijianLayout.setVisibility(View.VISIBLE);
 		 AppManagerActivity.instance.menuLayout.setVisibility(View.INVISIBLE);
 		if(this.getPackageName().equals("com.bravavik.netkey"))
		{
			keyTab.setTextColor(getResources().getColor(R.color.new_ui_blue)); 
		}
		else
		{
		 	keyTab.setTextColor(getResources().getColor(
					R.color.new_ui_green));
		}
			phoneTab.setTextColor(getResources().getColor(
					R.color.black));
			shareTab.setTextColor(getResources().getColor(
					R.color.black));
			setTab.setTextColor(getResources().getColor(
					R.color.black));
		 
	}
	 
 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		v ssoHandler = shareService.c()
				.a(requestCode);
		// A handler found for this request code gets the result first; page "A" then gets it too
		// if it implements ActivityResultListener, so both can act on one result.
		if (ssoHandler != null) {
			System.out.println("\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac\u00ac");
			ssoHandler.a(requestCode, resultCode, data);		
 		}
		Activity activity = activityManager.getActivity("A");
		if (activity instanceof ActivityResultListener) {
			((ActivityResultListener) activity).handleShortcutPick(requestCode, resultCode, data);
		}
		  
	}
 	
 	
 	/**
 	 * Field initializers run before onCreate, so this listener exists by the time showSharePopup
 	 * passes it to the popup.
 	 */
 	private View.OnClickListener shareIconClickListener = new ShareDialogClickListener(
			this);
}
