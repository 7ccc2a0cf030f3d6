/*
 * Main screen activity that lays out paged grids of installed launcher apps and of fast keys read
 * from NetkeyDao, four shortcut buttons, four sliding drawers holding phone, share, arrive and SOS
 * key grids, and an auto-advancing banner. onCreate must run in order: deviceModel picks the
 * layout; bindViews then finds the views; computeIconSize fixes iconSize before any grid is built,
 * because every adapter gets iconSize - 10. The activity also keeps the app pages in step with
 * package install and removal broadcasts and handles register, login and update-check replies in
 * ServiceMessageHandler. A second back press within three seconds exits the app.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.channel.AppChannel.ChannelType;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.SuperTouchService;
import com.bravavik.netkey.adapter.AppGridAdapter;
import com.bravavik.netkey.adapter.AppIconAdapter;
import com.bravavik.netkey.adapter.ImagePagerAdapter;
import com.bravavik.netkey.listener.ActivityResultListener;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.CheckUpdateParser;
import com.bravavik.netkey.http.DevIdParser;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.LoginParser;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.model.CheckUpdateInfo;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.view.DragGridView;
import com.bravavik.netkey.view.PagedView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class AppManagerActivity extends Activity implements ActivityResultListener, PagedView.OnPageSelectListener {
	/**
	 * Assigned in onCreate and used to load icons and labels for the shortcut menu buttons, both
	 * in refreshMenuButtons and in the package receiver.
	 */
	PackageManager appPackageManager;
	private PackageChangeReceiver packageReceiver;
	private WindowManager windowManager;
	private DisplayMetrics displayMetrics;
	/**
	 * Used to query MAIN/LAUNCHER activities, once in onCreate and again each time a package
	 * broadcast arrives.
	 */
	private PackageManager packageManager;
	/**
	 * Filled by refreshMenuButtons in slot order 0 to 3; the package receiver indexes it by a
	 * stored TaskInfo position, so it must be filled before such a broadcast is handled.
	 */
	List<Button> menuButtons;

	/**
	 * One grid view per launcher-app page, rebuilt by buildLauncherPages; refreshPages copies it
	 * into phonePager. It is created in setupImageLayout, which must run before refreshPages.
	 */
	private List<View> pageViews;
	/**
	 * Result of the launcher query. The package receiver replaces it with a new list instead of
	 * changing it in place.
	 */
	private List<ResolveInfo> launcherApps;
	/**
	 * subList views backed by launcherApps, one per page; cleared and rebuilt each time
	 * buildLauncherPages runs.
	 */
	private List<List<ResolveInfo>> appPages;
	/**
	 * Page count rounded up from launcherApps.size() over the page size, e.g. 30 apps with 12 per
	 * page gives 3.
	 */
	private int launcherPageCount;
	private ProgressDialog progressDialog;

	// 分享网格的数据
	List<FastKeyInfo> shareKeys;
	 NetkeyDao database;// 读取应用数据
	/**
	 * Taken from countTopFastKeys, not from allFastKeys.size(); it alone decides how many fast-key
	 * pages buildFastKeyPages creates.
	 */
	private int fastKeyCount;
	private int gridPageCount;
	/**
	 * pageStart and pageEnd are loop bounds kept as fields; they hold the last page's range after
	 * buildFastKeyPages returns.
	 */
	private int pageStart;// 页面的起始下标
	private int pageEnd;// 页面的结束下标
	private List<List<FastKeyInfo>> fastKeyPages;

	// 数据列表
	private List<FastKeyInfo> arriveKeys;
	/**
	 * Keys whose parent id is 6, loaded by reloadSosGrid; handleShortcutPick writes picked
	 * contacts into entry 0.
	 */
	private List<FastKeyInfo> sosKeyList;
	/**
	 * Keys whose parent id is 10, loaded by reloadPhoneGrid. Because the field is static, the list
	 * is shared by every instance and outlives this one.
	 */
	public static List<FastKeyInfo> phoneKeyList;
	private List<FastKeyInfo> allFastKeys;
	
	/**
	 * Set in computeIconSize; a density of exactly 3 forces iconSize to 128 before the model
	 * overrides run.
	 */
	private float density;// 获取像素密度，判断分辨率

	public static  AppManagerActivity instance=null; 
	AppGridAdapter gridAdapter;
	
	/**
	 * Six entries, which are the three images listed twice; setupBanner makes one page per entry
	 * but only length / 2 = 3 indicator dots.
	 */
	private int[] bannerDrawables = { R.drawable.banner1, R.drawable.banner2,R.drawable.banner3 ,R.drawable.banner1, R.drawable.banner2,R.drawable.banner3};
	
	protected int displayWidth;
	protected int displayHeight;
	/**
	 * Set by the first back press and reset to false by ExitResetTask three seconds later; while
	 * true, the next back press exits.
	 */
	protected boolean backPressedOnce = false;
	/**
	 * Runs ExitResetTask; cancelled in onDestroy and on the back press that exits.
	 */
	protected Timer exitTimer = new Timer();
	protected ExitResetTask exitTask;
	public LinearLayout phoneLayout;
	public LinearLayout yijianLayout;
	LinearLayout gridPageDots;
	private LinearLayout phonePageDots;

	PagedView fastPager;
	private PagedView phonePager;
	private DragGridView shareGrid;

	private DragGridView phoneGrid;

	// 主页面图像菜单
	public LinearLayout menuLayout;
	private LinearLayout buttonContainer;
	private LinearLayout imageRow1;
	private LinearLayout imageRow2;
	private LinearLayout imageRow3;
	private LinearLayout imageRow4;
	/**
	 * Base icon size in pixels, 96 by default and replaced by computeIconSize. Grid adapters get
	 * iconSize - 10 and menu button icons iconSize - 30.
	 */
	private int iconSize=96;
	private AppIconAdapter phoneAdapter;
	
	//手机侧拉栏控件
	public SlidingDrawer phoneDrawer;
	private ImageView phoneHandle;
	
	//到达侧拉栏控件
	private DragGridView arriveGrid;
	public SlidingDrawer arriveDrawer;
	private ImageView arriveHandle;
	
	public SlidingDrawer shareDrawer;
	private ImageView shareHandle;

	
	//SOS侧拉栏控件
	private DragGridView sosGrid;
	public SlidingDrawer sosDrawer;
	private AppIconAdapter sosAdapter;
	private ImageView sosHandle;

	private String deviceModel;
	Boolean exitRequested = false; // 用户请求退出应用程序

	ViewPager bannerPager;
	LinearLayout pointGroup;
	ArrayList<ImageView> bannerViews;
	EditText editText;

	int selectedIndex = -1;// 选中的应用
	/**
	 * Number of menu buttons refreshMenuButtons creates; only slots 0 to 3 have an image row to go
	 * into.
	 */
	private int shortcutCount = 4;// 常用菜单设置的个数

	// toast提示
	private CustomToast toast = null;

	/**
	 * Created in onCreate around ServiceMessageHandler and passed on to deviceLogin, so each
	 * network reply comes back to that handler.
	 */
	private DownloadNotifier requestManager;
	// 友盟分享服务
	final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Sends the user to ActivateActivity and closes this screen whenever the session check on the
	 * stored device info fails, so the check runs on every return to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!DeviceUtils.isSessionValid(database.getDeviceInfo())) {
			startActivity(new Intent(AppManagerActivity.this, ActivateActivity.class));
			finish();
		}
		com.umeng.a.f.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}

	/**
	 * The receiver is registered twice with two filters; one unregisterReceiver call removes every
	 * filter registered for that receiver object.
	 */
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(packageReceiver);
		exitTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Built with this activity; setupBanner posts its first empty message, what = 0, after 3000
	 * ms.
	 */
	Handler bannerHandler = new AutoRefreshHandler(this);

	// 设置自动轮播广告
	private void setupBanner() {
		if (bannerViews == null) {
			bannerViews = new ArrayList<ImageView>();
		}
		for (int i = 0; i < bannerDrawables.length; i++) {
			ImageView bannerImage = new ImageView(this);
			bannerImage.setBackgroundResource(bannerDrawables[i]);
			//非XYZM渠道的广告图可点击
			if (!(AppChannel.fromPackageName(getPackageName()) == ChannelType.XYZM)) {
				bannerImage.setOnClickListener(new OfficeWebClickListener(this));
			}
			bannerViews.add(bannerImage);
		}
		// Makes 6 / 2 = 3 dots; only dot 0 starts enabled, and the i == 1 and i == 2 branches both
		// disable theirs.
		for(int i=0;i<bannerDrawables.length/2;i++){
			 ImageView	point = new ImageView(this);
			 LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 layoutParams.rightMargin=20;
			 point.setLayoutParams(layoutParams);
		    point.setBackgroundResource(R.drawable.point_bg);
		    if(i==0){
		        point.setEnabled(true);
		    }else if (i == 1) {
				point.setEnabled(false);
			}else if (i == 2) {
				point.setEnabled(false);
			}
		    pointGroup.addView(point);
		}
	
		bannerPager.setAdapter(new ImagePagerAdapter(this, bannerViews));
		
		// Starts the pager at position 6 × 10 = 60 instead of 0; which image that shows depends on
		// how ImagePagerAdapter maps positions.
		bannerPager.setCurrentItem(bannerViews.size() * 10);
		
		
		bannerPager.setOnPageChangeListener(new PagerChangeListener(this));
		bannerHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Order matters below: appChannel and deviceModel are read by bindViews and computeIconSize;
	 * views must be bound before bindMenuClicks; iconSize must be final before setupBanner,
	 * setupFastKeyPages and refreshPages build their grids.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 检查不通过则结束页面
		if (!DeviceUtils.isEnabledDefault()) {
			finish();
		}
		com.umeng.a.f.e(true);
		super.onCreate(savedInstanceState);
		// Computed before bindViews because bindViews reads appChannel to pick the title text
		// color.
		appChannel = AppChannel.fromPackageName(this.getPackageName());

		database = new NetkeyDao(this);
		// Read by the layout choice just below, by computeIconSize and by the per-page app count,
		// so it must be set first.
		deviceModel = android.os.Build.MODEL;
		packageManager = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every activity that answers MAIN with the LAUNCHER category; buildLauncherPages
		// pages this list.
		launcherApps = packageManager.queryIntentActivities(mainIntent, 0);

		//对不同终端取不同的布局
				if (deviceModel.startsWith("MX4 Pro")) {
					setContentView(R.layout.app_viewpager_more_new_mx4pro);
				} else if (deviceModel.startsWith("NX60")) {
					setContentView(R.layout.app_viewpager_more_new_x6);
				} else if (deviceModel.startsWith("HUAWEI P6")) {
					setContentView(R.layout.app_viewpager_more_new_p6);
				} else if (deviceModel.startsWith("GEM-70")) {
					setContentView(R.layout.app_viewpager_more_new_huaweix2);
				} else if (deviceModel.startsWith("Coolpad8750")) {
					setContentView(R.layout.app_viewpager_more_new_coolpadnote);
				} else if (deviceModel.startsWith("MI NOTE")) {
					setContentView(R.layout.app_viewpager_more_new_minote);
				} else if (deviceModel.startsWith("X1")) {
					setContentView(R.layout.app_viewpager_more_new_huawei_x1);
				} else if (deviceModel.startsWith("NX505")) {
					setContentView(R.layout.app_viewpager_more_new_z7max);
				} else if (deviceModel.startsWith("M35")) {
					setContentView(R.layout.app_viewpager_more_new_mx3);
				} else if (deviceModel.startsWith("m1")) {
					setContentView(R.layout.app_viewpager_more_new_mx1);
				} else if (deviceModel.startsWith("L39") || deviceModel.startsWith("L50") || deviceModel.startsWith("L55")) {
					setContentView(R.layout.app_viewpager_more_new_sonyz1);
				} else {
					setContentView(R.layout.app_viewpager_more_new);
				}

		// Must come after setContentView, because every findViewById here needs the chosen layout.
		bindViews();
		
		//设置点击事件
		bindMenuClicks();
		instance=this;
		database = new NetkeyDao(this);
		// 注册应用安装、删除广播
		packageReceiver = new PackageChangeReceiver();
		// 创建filter监听包变化
		IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so the filter must name that scheme to match
		// them.
		filter.addDataScheme("package");
		// 注册广播接收者
		this.registerReceiver(packageReceiver, filter);
		// 创建filter监听外部存储上应用的可用状态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
		intentFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
		// 注册广播接收者
		this.registerReceiver(packageReceiver, intentFilter);

		// 获取窗口管理器
		windowManager = this.getWindowManager();
		// 调整应用程序图标大小
		computeIconSize();

		DeviceUtils.markFirstLaunchDone(this);
		appPackageManager = this.getPackageManager();
		// Creates pageViews, which refreshPages clears and fills, so it must run before
		// refreshPages.
		setupImageLayout();

		requestManager = new DownloadNotifier(new ServiceMessageHandler());

		//设置自动轮播广告
		setupBanner();
		//设置FastKeyPage
		setupFastKeyPages();
		// Builds the launcher-app pages from the list queried above and puts them into phonePager.
		refreshPages();
		// 完成加载标记
		ready = true;
		// 启动SuperTouch服务
		this.startService(new Intent(this, SuperTouchService.class));
		//网站相关的配置
		websitePrefs = getSharedPreferences("website", Context.MODE_PRIVATE);
	}

	SharedPreferences websitePrefs;
	// 网格项长按监听
	private OnItemLongClickListener longClickListener = new DragStartLongClickListener(this);

	/**
	 * Splits allFastKeys into pages of count keys, rounding the page total up. For 25 keys and
	 * count 12: 25 % 12 = 1, so 25 / 12 + 1 = 3 pages covering [0,12), [12,24) and [24,25). Zero
	 * keys give no pages. Both fastKeyPages and gridPages are added to, and the returned list is
	 * the gridPages field itself. count must not be zero.
	 */
	private ArrayList<View> buildFastKeyPages(int count) {
		// 获取页面总数
		if (fastKeyCount % count == 0) {
			gridPageCount = fastKeyCount / count;
		} else {
			gridPageCount = fastKeyCount / count + 1;
		}

		for (int i = 0; i < gridPageCount; i++) {
			pageStart = i * count;
			// pageEnd is clamped to the real list size, not to fastKeyCount, so a count above the list
			// size still yields valid subList bounds for all but the extra pages.
			pageEnd = (i + 1) * count > allFastKeys.size() ? allFastKeys.size() : (i + 1) * count;

			// 分页
			fastKeyPages.add(allFastKeys.subList(pageStart, pageEnd));
			// 加载页面
			gridPages.add(buildFastKeyGrid(fastKeyPages.get(i)));
		}
		return gridPages;
	};

	/**
	 * Each call replaces the gridAdapter and pageGrid fields, so after paging they refer to the
	 * last page built. The click listener and the drag items get the same page list the adapter
	 * shows.
	 */
	private DragGridView buildFastKeyGrid(List<FastKeyInfo> objects) {
		gridAdapter = new AppGridAdapter(this, objects, iconSize - 10);// 调用Adapter
		pageGrid = new DragGridView(this);
		pageGrid.setNumColumns(4); // *
		pageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		pageGrid.setVerticalSpacing(10); // 网格之间的垂直距离
		pageGrid.setPadding(0, 10, 0, 0);
		pageGrid.setAdapter(gridAdapter);
		pageGrid.setVerticalScrollBarEnabled(false);
		pageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pageGrid.setOnItemClickListener(new FastKeyClickListener(this, objects));
		pageGrid.setItems(objects);
		pageGrid.setOnItemLongClickListener(longClickListener);
		pageGrid.setDropListener(gridDragListener);
		return pageGrid;
	}

	private DragGridView pageGrid;
	private ArrayList<View> gridPages;

	// 屏幕和图标适配
	private void computeIconSize() {

		Display display = windowManager.getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		if (displayMetrics.widthPixels >= 1080
				&& displayMetrics.heightPixels >= 1920) {
			if (displayMetrics.widthPixels >= 1280) {
				iconSize = 150;
			} else {
				iconSize = 128;
			}
		} else if (displayMetrics.widthPixels >= 720
				&& displayMetrics.heightPixels >= 1280) {
			if (displayMetrics.widthPixels >= 1080) {
				iconSize = 128;
			} else {
				iconSize = 96;
			}
		}
		density = displayMetrics.density;
		if(density==3){
			iconSize = 128;
		}
		// This prefix matches none of the tests in the chain below, so its 108 is kept.
		if (deviceModel.startsWith("NX60")) {
			iconSize = 108;
		}
		// Longer prefixes come before the shorter prefixes they extend, because startsWith would
		// also match the shorter one. The "M3" test, for example, also catches models starting
		// "M35".
		if (deviceModel.startsWith("M045")) {
			iconSize = 72;
		} else if (deviceModel.startsWith("m1 note")) {
			iconSize = 110;
		} else if (deviceModel.startsWith("MX4 Pro")) {
			iconSize = 146;
		} else if (deviceModel.startsWith("HUAWEI P7")) {
			iconSize = 110;
		} else if (deviceModel.startsWith("HUAWEI MT7")) {
			iconSize = 120;
		} else if (deviceModel.startsWith("HUAWEI P6")) {
			iconSize = 78;
		} else if (deviceModel.startsWith("MX4")) {
			iconSize = 110;
		} else if (deviceModel.startsWith("M3")) {
			iconSize = 96;
		} else if (deviceModel.startsWith("vivo X5")) {
			// vivo X5 保持上面计算的尺寸
		} else {
			if (deviceModel.startsWith("m1")) {
				iconSize = 76;
			} else if (deviceModel.startsWith("SM-A300")) {
				iconSize = 72;
			} else if (deviceModel.startsWith("HUAWEI G6")) {
				iconSize = 72;
			} else if (deviceModel.startsWith("SM-G51")) {
				iconSize = 72;
			} else if (deviceModel.startsWith("L55")) {
				iconSize = 110;
			} else if (deviceModel.startsWith("L50")) {
				iconSize = 110;
			} else if (deviceModel.startsWith("L39")) {
				iconSize = 110;
			} else if (deviceModel.startsWith("SM-G53")) {
				iconSize = 72;
			} else if (deviceModel.startsWith("GEM-70")) {
				iconSize = 116;
			} else if (deviceModel.startsWith("SM-G90")) {
				iconSize = 168;
			} else if (deviceModel.startsWith("SM-N91")) {
				iconSize = 168;
			} else if (deviceModel.startsWith("SM-G92")) {
				iconSize = 172;
			}
		}
	}

	/**
	 * 设置抽屉的打开、关闭监听
	 */
	protected void bindDrawerHandle(View v, final SlidingDrawer drawer, final View drawerHandle) {
		drawer.setOnDrawerCloseListener(new DrawerCloseListener(this, drawerHandle, v));

		drawer.setOnDrawerOpenListener(new DrawerOpenedListener(this));
	}

	//绑定视图控件
	public void bindViews() {
		TextView titleView = (TextView) findViewById(R.id.text_title);
		TextView mainmenuSetting = (TextView) findViewById(R.id.appmanager_set_title);
		// Black title and settings text is used only for the base package name or the XYZM
		// channel; other builds keep the layout's colors.
		if ("com.bravavik.netkey".equals(getPackageName()) || appChannel == ChannelType.XYZM) {
			titleView.setTextColor(getResources().getColor(R.color.black));
			mainmenuSetting.setTextColor(getResources().getColor(R.color.black));
		}
		imageRow1 = (LinearLayout) findViewById(R.id.layout_image1);
		imageRow2 = (LinearLayout) findViewById(R.id.layout_image2);
		imageRow3 = (LinearLayout) findViewById(R.id.layout_image3);
		imageRow4 = (LinearLayout) findViewById(R.id.layout_image4);
		buttonContainer = (LinearLayout) findViewById(R.id.layout_images);

		//滑动的layout 自定义viewPager
		phonePager = (PagedView) findViewById(R.id.app_viewpager_phone);
		// The tag strings tell apart which pager reported a page change; this one is "phoneApp"
		// and fastPager's is "fastApp".
		phonePager.setOnPageSelectListener(this, "phoneApp");

		bannerPager = (ViewPager) findViewById(R.id.viewpager);

		pointGroup = (LinearLayout) findViewById(R.id.point_group);
		
		phonePageDots = (LinearLayout) findViewById(R.id.page_circle_num_phone);
		gridPageDots = (LinearLayout) findViewById(R.id.page_circle_yijian);
		fastPager = (PagedView) findViewById(R.id.gridview_viewpger);
		fastPager.setOnPageSelectListener(this, "fastApp");

		phoneLayout = (LinearLayout) findViewById(R.id.app_phone);
		yijianLayout = (LinearLayout) findViewById(R.id.app_yijian);

		//设置手机侧拉监听
		phoneGrid = (DragGridView) findViewById(R.id.viewstub_phone);
		phoneDrawer = (SlidingDrawer) findViewById(R.id.app_phone_slidingdrawer);
		phoneHandle = (ImageView) findViewById(R.id.phone_handle);
		
		bindDrawerHandle(phoneDrawer, phoneDrawer, phoneHandle);
		
		//设置分享侧拉监听
		shareGrid = (DragGridView) findViewById(R.id.viewstub_share);
		shareDrawer = (SlidingDrawer) findViewById(R.id.app_share_slidingdrawer);
		shareHandle = (ImageView) findViewById(R.id.share_handle);
		bindDrawerHandle(shareDrawer, shareDrawer, shareHandle);
		
		arriveGrid = (DragGridView) findViewById(R.id.viewstub_arrive);
		
		arriveDrawer = (SlidingDrawer) findViewById(R.id.app_arrive_slidingdrawer);
		arriveHandle = (ImageView) findViewById(R.id.arrive_handle);
		bindDrawerHandle(arriveDrawer, arriveDrawer, arriveHandle);
		sosGrid = (DragGridView) findViewById(R.id.viewstub_sos);
		sosDrawer = (SlidingDrawer) findViewById(R.id.app_sos_slidingdrawer);
		sosHandle = (ImageView) findViewById(R.id.sos_handle);
		sosImage=(ImageView)findViewById(R.id.sos_imageview1);
		sosImage.setBackgroundResource(R.drawable.sos_imageview);
		bindDrawerHandle(sosDrawer, sosDrawer, sosHandle);
		
		menuLayout = (LinearLayout) findViewById(R.id.menu_linearlayout);
		settingsLayout = (LinearLayout) findViewById(R.id.layout_set);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		helpLayout = (LinearLayout) findViewById(R.id.layout_help);
		aboutLayout = (LinearLayout) findViewById(R.id.layout_about);

	}
	
	private ImageView sosImage;

	/**
	 * Reloads the parent-6 keys from the database and rebinds the SOS grid. handleShortcutPick
	 * calls it after saving a picked contact.
	 */
	final void reloadSosGrid() {
		sosKeyList = database.getFastKeysByParent(6);
		sosAdapter = new AppIconAdapter(this, sosKeyList, iconSize - 10);// 调用Adapter
		sosGrid.setItems(sosKeyList);
		sosGrid.setAdapter(sosAdapter);
		sosGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		setupSosClick();
	}

	/**
	 * Reassigns the static phoneKeyList from the parent-10 keys; handleShortcutPick edits entry 0
	 * of this list, so it must have been loaded first.
	 */
	final void reloadPhoneGrid() {
		phoneKeyList = database.getFastKeysByParent(10);
		phoneAdapter = new AppIconAdapter(this, phoneKeyList, iconSize - 10);// 调用Adapter
		phoneGrid.setItems(phoneKeyList);
		phoneGrid.setOnItemLongClickListener(longClickListener);
		phoneGrid.setDropListener(gridDragListener);
		phoneGrid.setAdapter(phoneAdapter);
		phoneGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		setupPhoneClick();
	}

	/**
	 * Item clicks carry a contact-picker intent on the Contacts content URI. Long clicks get a
	 * placeholder key with the no_define label and a null intent and description.
	 */
	private void setupSosClick() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
		pickContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		sosGrid.setOnItemClickListener(new ExtendedLaunchItemClickListener(this, pickContactIntent));
		FastKeyInfo fastKey = new FastKeyInfo();
		fastKey.setFastKeyChinese(getResources().getString(R.string.no_define));
		fastKey.setIntent(null);
		fastKey.setDescription(null);
		fastKey.setDescription(null);
		sosGrid.setOnItemLongClickListener(new FastKeyLongClickListener(this, fastKey));
	}

	private void setupPhoneClick() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
		pickContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		phoneGrid.setOnItemClickListener(new LaunchItemClickListener(this, pickContactIntent));
		phoneGrid.setOnItemLongClickListener(longClickListener);
		phoneGrid.setDropListener(gridDragListener);
	}
	 /**
	  * One drop listener is shared by every draggable grid. It is a field initializer, like
	  * longClickListener, so it already exists when onCreate builds the grids.
	  */
	 private DragGridView.DropListener gridDragListener = new DragDropListener(this);

	/**
	 * Loads the parent-14 keys and removes two of them before display. The last entry goes first,
	 * so index 1 still names the original second entry; for [a,b,c,d] the result is [a,c]. The
	 * list needs at least three entries for both removals to succeed.
	 */
	final void reloadShareGrid() {
		shareKeys = database.getFastKeysByParent(14);
		shareKeys.remove(shareKeys.size()-1);
		shareKeys.remove(1);
		
		AppGridAdapter shareAdapter = new AppGridAdapter(this, shareKeys, iconSize - 10);// 调用Adapter
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		shareGrid.setOnItemClickListener(new ShareItemClickListener(this));
		// 拖拽事件
		shareGrid.setItems(shareKeys);
		shareGrid.setOnItemLongClickListener(longClickListener);
		shareGrid.setDropListener(gridDragListener);
	}

	/**
	 * Loads the parent-1 keys into the arrive drawer grid, with item clicks going to
	 * ToolItemClickListener.
	 */
	final void reloadArriveGrid() {
		arriveKeys = database.getFastKeysByParent(1);
		AppGridAdapter arriveAdapter = new AppGridAdapter(this, arriveKeys, iconSize - 10);// 调用Adapter
		arriveGrid.setVerticalSpacing(10); // 网格之间的垂直距离
		arriveGrid.setPadding(0, 10, 0, 0);
		arriveGrid.setAdapter(arriveAdapter);
		arriveGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		arriveGrid.setOnItemClickListener(new ToolItemClickListener(this));
		arriveGrid.setItems(arriveKeys);
		arriveGrid.setOnItemLongClickListener(longClickListener);
		arriveGrid.setDropListener(gridDragListener);
	}

	// 刷新常用菜单按钮
	final void refreshMenuButtons() {
		if (menuButtons == null) {
			menuButtons = new ArrayList<Button>();
		}
		menuButtons.clear();
		buttonContainer.removeAllViews();
		imageRow1.removeAllViews();
		imageRow2.removeAllViews();
		imageRow3.removeAllViews();
		imageRow4.removeAllViews();
		List<TaskInfo> packages = database.getAllShortPackages();
		for (int i = 0; i < shortcutCount; i++) {
			Button button = new Button(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.weight= 1.0f;
			button.setEllipsize(TruncateAt.END);
			button.setLayoutParams(lp);
			if (packages.size() > i) {
				Drawable icon = this.getResources().getDrawable(R.drawable.ic_launcher);
				String label = this.getString(R.string.no_define);
				TaskInfo item = packages.get(i);
				// Short type 0 holds an app package resolved to its launch activity; short type 1
				// holds a fast key id in the package name. Any other type, an unresolved app, a
				// missing key or an unparsable id keeps the default icon and label.
				if (item.getShortType() == 0) {
					ResolveInfo app = DeviceUtils.findLaunchActivity(item, this);
					if (app != null) {
						icon = app.loadIcon(appPackageManager);
						label = app.loadLabel(appPackageManager).toString();
					}
				} else if (item.getShortType() == 1) {
					int keyId = 0;
					try {
						keyId = Integer.parseInt(item.getPackageName());
						FastKeyInfo fastKey = database.getFastKeyById(keyId);

						if (fastKey != null) {
							// For short type 1 the stored key's drawable and name resource ids are
							// used.
							icon = this.getResources().getDrawable(fastKey.getDrawableResId());
							label = this.getResources().getString(fastKey.getNameResId());
						}
					} catch (Exception e) {
						// 解析失败时保留默认图标
					}
				}
				// Every slot backed by an entry gets an icon, falling back to the launcher icon
				// and the no_define label.
				applyButtonIcon(button, icon, label);
			}
			bindButtonClick(button);
			menuButtons.add(button);
			// Slot i goes into image row i + 1, and that row is then put back into the emptied
			// container.
			if (i == 0) {
				imageRow1.addView(button);
				buttonContainer.addView(imageRow1);
			} else if (i == 1) {
				imageRow2.addView(button);
				buttonContainer.addView(imageRow2);
			} else if (i == 2) {
				imageRow3.addView(button);
				buttonContainer.addView(imageRow3);
			} else if (i == 3) {
				imageRow4.addView(button);
				buttonContainer.addView(imageRow4);
			}
		}
	}

	private void bindButtonClick(Button button) {
		button.setOnClickListener(new MenuButtonClickListener(this));
	}

	// 设置菜单按钮的图标
	private void applyButtonIcon(Button button, Drawable icon, String label) {
		if (button != null && icon != null) {
			int minSize = iconSize - 30;
			icon.setBounds(new Rect(0, 0, minSize, minSize));
			button.setCompoundDrawables(null, icon, null, null);
			button.setText(label);
			button.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	//初始化页面列表并监听菜单容器的绘制
	private void setupImageLayout() {
		pageViews = new ArrayList<View>();
		buttonContainer = (LinearLayout) findViewById(R.id.layout_images);
		// 将监听加在主页需要测量的buttonContainer控件上
		buttonContainer.getViewTreeObserver().addOnPreDrawListener(new InitialDrawListener(this));
	}

	/**
	 * Reuses one dialog. The custom content view is set after show(), which replaces the dialog's
	 * default layout with custom_progressbar.
	 */
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setContentView(R.layout.custom_progressbar);
	}

	/**
	 * Does nothing if showProgress was never called.
	 */
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 按不同机型设置每页的应用个数
	private int pageSize() {
		int count = 12;
		if (deviceModel.startsWith("NX601")) {
			count = 20;
		}
		return count;
	}

	/**
	 * Rebuilds appPages, pageViews and the phone page dots from launcherApps. The page count is
	 * (size - 1) / pageSize + 1. For 30 apps and 12 per page: 29 / 12 + 1 = 3, with pages [0,12),
	 * [12,24) and [24,30). An empty list gives -1 / 12 = 0 in Java, so one empty page. If
	 * launcherApps is null, the previous count is returned and pageViews is left as it was.
	 */
	private int buildLauncherPages() {
		if (appPages == null) {
			appPages = new ArrayList<List<ResolveInfo>>();
		} else {
			appPages.clear();
		}
		if (launcherApps != null) {
			int pageSize = pageSize();
			if (pageSize == 0) {
				pageSize = 1;
			}
			int firstIndex;
			int lastIndex;
			launcherPageCount = ((launcherApps.size() - 1) / pageSize) + 1;
			pageViews.clear();
			if (phonePageDots != null) {
				phonePageDots.removeAllViews();
			}
			for (int i = 0; i < launcherPageCount; i++) {
				firstIndex = i * pageSize;
				lastIndex = (i + 1) * pageSize > launcherApps.size() ? launcherApps.size() : (i + 1) * pageSize;
				appPages.add(launcherApps.subList(firstIndex, lastIndex));

				ImageView point = new ImageView(this);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin = 20;
				point.setLayoutParams(layoutParams);
				point.setBackgroundResource(R.drawable.point_bg);
				// Only the first page's dot starts enabled; updatePhoneDots moves it later.
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				phonePageDots.addView(point);
				View view = buildAppGrid(appPages.get(i));

				pageViews.add(view);
			}
		}
		return launcherPageCount;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds one four-column draggable grid for a page of launcher apps; clicking and dragging
	 * both use the same page list.
	 */
	public View buildAppGrid(List<ResolveInfo> apps) {
		DragGridView v = new DragGridView(this);
		v.setNumColumns(4); // *
		v.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		v.setVerticalSpacing(10); // 网格之间的垂直距离
		v.setPadding(0, 10, 0, 0); // *
		v.setAdapter(new AppGridAdapter(this, apps, iconSize - 10));
		v.setVerticalScrollBarEnabled(false);
		v.setSelector(new ColorDrawable(Color.TRANSPARENT));
		v.setOnItemClickListener(new AppLaunchClickListener(this, apps));
		// 拖拽事件
		v.setItems(apps);
		v.setOnItemLongClickListener(longClickListener);
		v.setDropListener(gridDragListener);
		return v;
	}

	// 初始化一键应用的分页网格
	public void setupFastKeyPages() {
		gridPages = new ArrayList<View>();
		fastKeyPages = new ArrayList<List<FastKeyInfo>>();
		allFastKeys = database.getTopFastKeys();
		fastKeyCount = database.countTopFastKeys();

		if (deviceModel.startsWith("NX601")) {
			gridPages = buildFastKeyPages(20);
		} else {
			gridPages = buildFastKeyPages(12);
		}

		gridPageDots.removeAllViews();
		//加载点
		for (int i = 0; i < gridPages.size(); i++) {
					//添加页面到PageView
					fastPager.addView(gridPages.get(i));
					//增加页面点
					ImageView point = new ImageView(this);
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.rightMargin = 20;
					point.setLayoutParams(layoutParams);
					point.setBackgroundResource(R.drawable.point_bg_new);
					if (i == 0) {
						point.setEnabled(true);
					} else {
						point.setEnabled(false);
					}
					try {
						gridPageDots.addView(point);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
	}

	// 重新加载手机应用的页面
	public void refreshPages() {
		launcherPageCount = buildLauncherPages();
		phonePager.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			phonePager.addView(pageViews.get(i));
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
			if (backPressedOnce) {
				exitTimer.cancel();
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			} else {
				backPressedOnce = true;
				if (exitTask != null) {
					exitTask.cancel();
				}
				toast = CustomToast.makeTextFromResource(this, R.string.once_more_exit, CustomToast.Duration.SHORT);
				if (!toast.isShowing()) {
					toast.show();
				}
				exitTask = new ExitResetTask(this);
				exitTimer.schedule(exitTask, 3 * 1000);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void updatePhoneDots(int position) {
		if (position < 0 || position >= phonePageDots.getChildCount())
			return;
		for (int i = 0; i < phonePageDots.getChildCount(); i++) {
			if (position == i) {
				phonePageDots.getChildAt(i).setEnabled(true);
			} else {
				phonePageDots.getChildAt(i).setEnabled(false);
			}
		}
	}

	@Override
	public void updateGridDots(int position) {
		if (position < 0 || position >= gridPageDots.getChildCount())
			return;
		for (int i = 0; i < gridPageDots.getChildCount(); i++) {
			if (position == i) {
				gridPageDots.getChildAt(i).setEnabled(true);
			} else {
				gridPageDots.getChildAt(i).setEnabled(false);
			}
		}
	}

//选择联系人后回调方法，0-3为一键拨打，16-19为SOS
	@Override
	public void handleShortcutPick(int requestCode, int resultCode, Intent data) {
		// Request codes 0 to 3 store ids 23 to 26 on entry 0 of phoneKeyList; 16 to 19 store
		// ids 33 to 36 on entry 0 of sosKeyList and also save the number as description. The
		// RESULT_OK check comes first, so data is not read on a cancelled pick.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// getContactId returns -1 when no contact is found, and the pick is then dropped; a
			// contact with an empty name is dropped as well.
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = phoneKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setId(23);
					database.updateFastKeyInfo(fastKey);
					reloadPhoneGrid();
				}
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = phoneKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setId(24);
					database.updateFastKeyInfo(fastKey);
					reloadPhoneGrid();
				}
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = phoneKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setId(25);
					database.updateFastKeyInfo(fastKey);
					reloadPhoneGrid();
				}
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = phoneKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setId(26);
					database.updateFastKeyInfo(fastKey);
					reloadPhoneGrid();
				}
			}
		} else if (requestCode == 16 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = sosKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setDescription(phone);
					fastKey.setId(33);
					database.updateFastKeyInfo(fastKey);
					reloadSosGrid();
				}
			}
		} else if (requestCode == 17 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = sosKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setDescription(phone);
					fastKey.setId(34);
					database.updateFastKeyInfo(fastKey);
					reloadSosGrid();
				}
			}
		} else if (requestCode == 18 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = sosKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setDescription(phone);
					fastKey.setId(35);
					database.updateFastKeyInfo(fastKey);
					reloadSosGrid();
				}
			}
		} else if (requestCode == 19 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			long id = DeviceUtils.getContactId(getContentResolver(), uri);
			if (id != -1) {
				String name = DeviceUtils.getContactName(getContentResolver(), id);
				String phone = DeviceUtils.getContactPhone(getContentResolver(), id);
				if (!TextUtils.isEmpty(name)) {
					FastKeyInfo fastKey = sosKeyList.get(0);
					fastKey.setIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					fastKey.setFastKeyChinese(name);
					fastKey.setDescription(phone);
					fastKey.setId(36);
					database.updateFastKeyInfo(fastKey);
					reloadSosGrid();
				}
			}
		}
		// Runs for request codes 0 to 3 and 16 to 19 whatever the result code, so even a cancelled
		// pick resets the phone handle image and reloads that grid.
		if (requestCode == 0 || requestCode == 1
				|| requestCode == 2 || requestCode == 3) {
			phoneHandle.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_fast_close));
			reloadPhoneGrid();
		} else if (requestCode == 16 || requestCode == 17
				|| requestCode == 18 || requestCode == 19) {
            reloadSosGrid();
        }
		// The result is then passed on to onActivityResult, which forwards it to the superclass
		// and the share service.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Becomes true once onCreate has finished building every page and grid.
	 */
	boolean ready;

	//设置，反馈，帮助，关于
	private LinearLayout settingsLayout;
	private LinearLayout backLayout;
	private LinearLayout helpLayout;
	private LinearLayout aboutLayout;

	private LinearLayout shareLayout;

	/**
	 * Each message carries a DownloadState ordinal in what, an ApiAction ordinal in arg1, a result
	 * code in arg2 and the response text in obj. Messages whose ordinals fall outside either enum
	 * are ignored. A successful register starts a login through the same requestManager, so the
	 * login reply also comes back here.
	 */
	private class ServiceMessageHandler extends Handler {// 处理网络请求的结果
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 < AppConstants.ApiAction.values().length
					&& msg.what < DownloadNotifier.DownloadState.values().length) {
				DownloadNotifier.DownloadState state = DownloadNotifier.DownloadState.values()[msg.what];
				AppConstants.ApiAction stage = AppConstants.ApiAction.values()[msg.arg1];
				switch (stage) {
				case device_register:
					if (state == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int code = msg.arg2;
						DevIdParser parser = new DevIdParser();
						if (code == 0) {
							// 注册并设置编号
							String devId = parser.parseDevId((String) msg.obj);
							// The "%tF" pattern formats the current date as year-month-day joined
							// by hyphens.
							database.updateDevIdAndRegisterTime(devId, String.format("%tF", new Date()));
							// 自动登录
							NetworkHelper netHelper = new NetworkHelper(AppManagerActivity.this);
							netHelper.deviceLogin(requestManager);
						} else if (code < 0) {
							hideProgress();
							String error = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(AppManagerActivity.this, error, CustomToast.Duration.SHORT).show();
						}
					} else {
						hideProgress();
						// 网络异常，注册失败
						CustomToast.makeText(AppManagerActivity.this,
								getString(R.string.register_fail), CustomToast.Duration.SHORT).show();
					}
					break;
				case device_login:
					if (state == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int code = msg.arg2;
						LoginParser parser = new LoginParser();
						if (code == 0) {
							// 登录成功，取消进度条并保存会话ID到内存
							hideProgress();
							// The session id is read from a Header[] stored in the message data
							// under "headers"; if it is missing or of another type, the login
							// counts as failed.
							Serializable headers = msg.getData().getSerializable("headers");
							if (headers instanceof Header[]) {
								AppConstants.sessionId = parser.parseSessionId((Header[]) headers);
							} else {
								hideProgress();
								// 没有返回头信息，登录失败
								CustomToast.makeText(AppManagerActivity.this,
										getString(R.string.login_fail), CustomToast.Duration.SHORT).show();
							}
						} else if (code < 0) {
							hideProgress();
							String error = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(AppManagerActivity.this, error, CustomToast.Duration.SHORT).show();
						}
					} else {
						hideProgress();
						// 网络异常，登录失败
						CustomToast.makeText(AppManagerActivity.this,
								getString(R.string.login_fail), CustomToast.Duration.SHORT).show();
					}
					break;
				case app_checkUpdate:
					// The update check hides the progress dialog for every state. A state other
					// than complete or fail shows nothing.
					hideProgress();
					if (state == DownloadNotifier.DownloadState.DOWNLOAD_COMPLETE) {
						int code = msg.arg2;
						CheckUpdateParser parser = new CheckUpdateParser();
						if (code == 0) {
							CheckUpdateInfo info = parser.parseCheckUpdate((String) msg.obj);
							try {
								// 跟当前版本进行比较，有新版本时提示更新
								int curVersion = AppManagerActivity.this.getPackageManager()
										.getPackageInfo(
												AppManagerActivity.this.getPackageName(), PackageManager.GET_ACTIVITIES)
										.versionCode;
								// A notice is shown only when the server's version is strictly
								// greater than the installed versionCode.
								if (info.getNewVersion() > curVersion) {
									NetworkHelper netHelper = new NetworkHelper(AppManagerActivity.this);
									netHelper.showUpdateNotification(info);
								}
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						} else if (code < 0) {
							String error = parser.parseErrorMessage((String) msg.obj);
							CustomToast.makeText(AppManagerActivity.this, error, CustomToast.Duration.SHORT).show();
						} else if (code == 1) {
							// 暂无更新内容
							CustomToast.makeText(AppManagerActivity.this,
									getString(R.string.latestinfo), CustomToast.Duration.SHORT).show();
						}
					} else if (state == DownloadNotifier.DownloadState.DOWNLOAD_FAIL) {
						// 网络异常，检查更新失败
						CustomToast.makeText(AppManagerActivity.this,
								getString(R.string.neteeror), CustomToast.Duration.SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/** 包变化的广播，如果变化。需要处理应用更新 */
	private class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri data = intent.getData();
				String packageName = data.getSchemeSpecificPart();
				// Broadcasts with no package name after the "package:" scheme are ignored before
				// any reload.
				if (packageName == null || packageName.length() == 0) {
					return;
				}
				// 重新加载应用程序列表并确定是否更新页
				launcherApps = packageManager.queryIntentActivities(
						new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), 0);
				refreshPages();
				// 应用被卸载后，需要重置常用菜单
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					List<TaskInfo> items = database.getShortPackagesByPackageName(packageName);
					if (items != null && items.size() > 0) {
						for (TaskInfo item : items) {
							// getPosition() is used as the menu button slot, so it must lie in
							// 0..shortcutCount-1 (0..3) and menuButtons must already be filled by
							// refreshMenuButtons.
							Button btn = menuButtons.get(item.getPosition());
							applyButtonIcon(btn, getResources().getDrawable(R.drawable.ic_launcher), getString(R.string.no_define));
						}
					}
				}
				// 应用被安装后，需要重新设置常用菜单
				else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					// On install, every slot stored for the package gets the app's icon and label
					// if its launch activity resolves, or the default icon and label if not.
					List<TaskInfo> items = database.getShortPackagesByPackageName(packageName);
					if (items != null && items.size() > 0) {
						for (TaskInfo item : items) {
							Button btn = menuButtons.get(item.getPosition());
							ResolveInfo resolve = DeviceUtils.findLaunchActivity(item, AppManagerActivity.this);
							if (resolve != null) {
								applyButtonIcon(btn, resolve.loadIcon(appPackageManager), resolve.loadLabel(appPackageManager).toString());
							} else {
								applyButtonIcon(btn, getResources().getDrawable(R.drawable.ic_launcher), getString(R.string.no_define));
							}
						}
					}
				}
			}
		}
	}

	// 到时后没有第二次按返回键就重置为false
	private static class ExitResetTask extends TimerTask {
		private WeakReference<AppManagerActivity> activityRef;

		public ExitResetTask(AppManagerActivity activity) {
			activityRef = new WeakReference<AppManagerActivity>(activity);
		}

		@Override
		public void run() {
			if (activityRef.get() != null) {
				activityRef.get().backPressedOnce = false;
			}
		}
	}

	/** 友盟SSO授权回调 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.umeng.socialize.sso.v ssoHandler = shareService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Set from the package name at the start of onCreate; bindViews and setupBanner both read it.
	 */
	ChannelType appChannel;

	
	//初始化点击事件
	private void bindMenuClicks() {
		settingsLayout.setOnClickListener(new ModeSettingClickListener(this));
		backLayout.setOnClickListener(new HelpClickListener(this));
		helpLayout.setOnClickListener(new FeedBackClickListener(this));
		aboutLayout.setOnClickListener(new AboutClickListener(this));
	}	
}
