/*
 * Launch screen that decides where the app goes next. onCreate runs an environment check and a
 * competing-channel check, copies two bundled executables into private storage, records device
 * info once and rewrites a stored package name for some models. On window focus it opens home if
 * the stored session is valid; otherwise it starts an activation check through NetworkHelper with
 * a DownloadNotifier. Replies come back as Messages to DownloadHandler, which stores the returned
 * active id, retries through channel activation, or falls back to the delayed navigation runnable.
 */
package com.bravavik.netkey.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.R;
import com.bravavik.netkey.AppConstants.ApiAction;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.DownloadNotifier.DownloadState;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.http.SkinInfoParser;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.DeviceUtils;

public class MainActivity extends BaseActivity {
	private NetkeyDao store;
	private DownloadNotifier updater; 
	/**
	 * Reads each message as what = DownloadState ordinal, arg1 = ApiAction ordinal, arg2 = status
	 * and obj = response text; ordinals out of range are ignored, never used as an index.
	 */
	private class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 < ApiAction.values().length
					&& msg.what < DownloadState.values().length) {
				DownloadState state = DownloadState.values()[msg.what];
				ApiAction apiAction = ApiAction.values()[msg.arg1];
				// For the check-active reply, status 0 stores the id and opens home, a negative
				// status or a state other than complete tries channel activation, and a positive
				// status does nothing.
				if (apiAction == ApiAction.dev_checkactive) {
					if (state == DownloadState.DOWNLOAD_COMPLETE) {
						int syncStatus = msg.arg2;
						if (syncStatus == 0) {
							SkinInfoParser sp = new SkinInfoParser();
							String activeId = sp.getActiveInfo((String) msg.obj);
							store.updateActiveId(activeId);
							DeviceUtils.openHome(MainActivity.this);
						} else if (syncStatus < 0) {
							resumeOrDownload();
						}
					} else {
						resumeOrDownload();
					}
				} else if (apiAction == ApiAction.app_active) {
					// For the activation reply the activity finishes once a status of 0 or below,
					// or a failure, is handled; a positive status or any other state leaves it
					// open.
					if (state == DownloadState.DOWNLOAD_COMPLETE) {
						int syncStatus = msg.arg2;
						SkinInfoParser sp = new SkinInfoParser();
						if (syncStatus == 0) {
							String activeId = sp.getActiveInfo((String) msg.obj);
							NetkeyDao store = new NetkeyDao(MainActivity.this);
							store.updateActiveId(activeId);
							if(DeviceUtils.isSessionValid(store.getDeviceInfo())){
								DeviceUtils.openHome(MainActivity.this);
								MainActivity.this.finish();
							}else{
								navigateAfterDelay();
								MainActivity.this.finish();
							}
						} else if (syncStatus < 0) {
							navigateAfterDelay();
							MainActivity.this.finish();
						}
					} else if (state == DownloadState.DOWNLOAD_FAIL)
					{
						navigateAfterDelay();
		 				MainActivity.this.finish();
					}
				}
			}
		}
	}

	/**
	 * Also assigns the store field that onCreate and onWindowFocusChanged use afterwards. The row
	 * is inserted only while the table is empty, so values from the first launch are kept.
	 */
	private void saveDeviceInfo() {
		store = new NetkeyDao(this);
		if (store.getDeviceInfoCount() == 0) {
			NetworkHelper helper = new NetworkHelper(this);
			AppConfig ac = new AppConfig();
			ac.setDeviceType(getDeviceType());
			ac.setOsType("android");
			ac.setDevId(helper.getDeviceId2(this));
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The shorter side always goes to screenWidth and the longer side to screenHeight. A
			// 1080x1920 screen gives 1080 and 1920 in either rotation.
			if (metric.widthPixels <= metric.heightPixels) {
				ac.setScreenWidth(metric.widthPixels);
				ac.setScreenHeight(metric.heightPixels);
			} else {
				ac.setScreenWidth(metric.heightPixels);
				ac.setScreenHeight(metric.widthPixels);
			}
			ac.setDevModel(Build.MODEL);
			store.insertDeviceInfo(ac);
		}

	}

	/**
	 * Posting with a 1 ms delay on the main looper runs the runnable after the current message
	 * returns, so a caller's following finish() runs first.
	 */
	private void navigateAfterDelay() {
		final Handler handler = new Handler();
		final Runnable navigate = new MainToActivateRunnable(this);
		handler.postDelayed(navigate, 1);
	}

	/**
	 * The channel string read from the APK becomes the activation code, and the reply arrives in
	 * DownloadHandler as app_active; an empty channel goes straight to delayed navigation.
	 */
	private void resumeOrDownload() {
		String channelInfo = DeviceUtils.readChannelFromApk(this);
		if (!TextUtils.isEmpty(channelInfo)) {
			NetkeyDao s = new NetkeyDao(this);
			s.updateActiveCode(channelInfo);
			NetworkHelper helper = new NetworkHelper(this);
			helper.activateApp(updater);
		} else {
			navigateAfterDelay();
		}
	}

	private String getDeviceType() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Diagonal in inches from pixels over dpi per axis: 1200x1920 at 213 dpi gives 5.63 and
		// 9.01 inches, about 10.6 in all, so "Pad"; 6.0 or more counts as a tablet.
		return Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2)) >= 6.0 ? "Pad"
				: "mobile";
	}

	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
         
 		com.umeng.a.f.e(true);
 		// Only the last branch sets up content, the notifier and the store; the first two branches
 		// just close the activity.
 		if(!DeviceUtils.isEnvironmentReady()) {
			 finish();
 		}else if (AppChannel.ChannelType.QUICLICK != AppChannel.fromPackageName(getPackageName())
				&& AppChannel.isOtherAppActive(this)) {
			CustomToast.makeTextFromResource(this, R.string.stop_becauseof_zhimo, CustomToast.Duration.LONG)
					.show();
			finish();
		} else {
 			ready = true;
 			DeviceUtils.setRunState(this, 0);
 		    setContentView(R.layout.splash);
 			// updater must exist before onWindowFocusChanged hands it to checkActive.
 			updater = new DownloadNotifier(new DownloadHandler()); 
 			String 	assetPath = getFilesDir().getAbsolutePath() + "/zmkj_guard";
     	    // Each bundled file is copied into the files directory, then given mode 755 (owner
     	    // rwx, others r-x).
     	    DeviceUtils.copyAsset(this,"zmkj_guard",assetPath);
     	    DeviceUtils.runCommand(" chmod 755 " +  assetPath);
  			assetPath = getFilesDir().getAbsolutePath() + "/busybox";
      	    DeviceUtils.copyAsset(this,"busybox",assetPath);
      	    DeviceUtils.runCommand(" chmod 755 " +  assetPath);
			saveDeviceInfo(); 
			String curModel = android.os.Build.MODEL;
			// Each check is independent, so a model string containing several of these substrings
			// is updated once per match and the last match wins.
			if (curModel.contains("Lenovo") ) {
				store.updateShortPackageName("com.android.contacts",
						"com.lenovo.ideafriend");
			}
			if(curModel.contains("MX4"))
			{
				store.updateShortPackageName("com.android.contacts","com.meizu.mzsnssyncservice");
			}
			if(curModel.contains("Coolpad")) {
				store.updateShortPackageName("com.android.contacts","com.yulong.android.contacts");
			}
			if(curModel.contains("m1")) {
				store.updateShortPackageName("com.android.contacts","com.meizu.mzsnssyncservice");
			} 
			if(curModel.contains("m1 note")) {
				store.updateShortPackageName("com.android.contacts","com.meizu.mzsnssyncservice");
			} 
			if(curModel.contains("M35")) {
				store.updateShortPackageName("com.android.contacts","com.meizu.mzsnssyncservice");
			}
			if(curModel.contains("L55")) {
				store.updateShortPackageName("com.android.contacts","com.sonyericsson.android.socialphonebook");
			}
			if(curModel.contains("L50")) {
				store.updateShortPackageName("com.android.contacts","com.sonyericsson.android.socialphonebook");
			}
			if(curModel.contains("L39")) {
				store.updateShortPackageName("com.android.contacts","com.sonyericsson.android.socialphonebook");
			}
			if(curModel.contains("P7")) {
				store.updateShortPackageName("com.android.contacts","com.yunos.alicontacts");
			}
 			 
 			    showConflictDialog();
 		}
    }
    
    static public	boolean ready = true;

    private void showConflictDialog()
	{ 
  		// Shown only for channels other than QUICLICK when a conflicting app is found; touching
  		// outside does not close it, leaving the button listener as the way out.
  		if (AppChannel.ChannelType.QUICLICK != AppChannel.fromPackageName(getPackageName())
				&& AppChannel.hasConflictApp(this)) {
  			
  			
  		 final Dialog dialog = new Dialog(this);
  		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		  dialog.setContentView(R.layout.conflict_dialog_app);
  		 ImageView image = (ImageView)(dialog.findViewById(R.id.conflict_tip));
  		 Button btn = (Button)(dialog.findViewById(R.id.conflict_confirm));
  		 
  		if (DeviceUtils.isChineseLocale(this)) {
 	   	    image.setBackgroundResource(R.drawable.conflict_tip);
			btn.setBackgroundResource(R.drawable.btn_conflict_selector);
          } else {
   	   		image.setBackgroundResource(R.drawable.conflict_tip_en);
   			btn.setBackgroundResource(R.drawable.btn_conflict_selector_en);
          }   
  		
  		 btn.setOnClickListener(new ConflictDialogListener(this));
  		   dialog.setCanceledOnTouchOutside(false);
  		 dialog.show();
  			 
  		}
	}
	
	 
	@Override
	protected void onResume() {
		
		if(DeviceUtils.isServiceRunning(this,"com.znm.zclick.SuperTouchService"))
    	{
 			AppChannel.onConflictServiceRunning(this);
    	}
		      // Under the QUICLICK channel with another channel active, sends the let_me_out
		      // broadcast with no required permission.
		      if (AppChannel.ChannelType.QUICLICK == AppChannel.fromPackageName(getPackageName())
				&& AppChannel.isOtherAppActive(this)) {
 		      Intent intent = new Intent();
 		       intent.setAction("com.bravavik.zhimo.let_me_out");
 		         this.sendBroadcast(intent, null);
 		}
		super.onResume();
		
 		 com.umeng.a.f.b(this);
 	}
	 @Override
	 public void onPause() { 
		 super.onPause();
		  com.umeng.a.f.a(this);
	 }

 
	@Override
	protected void onStart() {
 		super.onStart(); 
		  
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The visible frame's width and top offset are stored only while none has been saved
			// yet.
			if (!DeviceUtils.hasDisplayFrame(this)) {
				Rect outRect = new Rect();
				this.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(outRect);
				int top = outRect.top;
				DeviceUtils.saveDisplayFrame(this,outRect.width(),top );
			}
			// This runs on every focus gain, so the session check and network calls can repeat.
			// With no connection it navigates after a delay, and if checkActive throws, channel
			// activation is tried instead.
			if (DeviceUtils.isSessionValid(store.getDeviceInfo())) {
			 	DeviceUtils.openHome(this); 
			} else {
				NetworkHelper helper = new NetworkHelper(this);
				boolean isConnected = helper.hasNetworkConnection();
				if (!isConnected) {
					navigateAfterDelay();
				} else {
					try {
						NetworkHelper nh = new NetworkHelper(this);
						nh.checkActive(updater);
					} catch (Exception e) {
						resumeOrDownload();
					}
				}
			}
		}
	}
}
