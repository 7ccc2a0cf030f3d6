/*
 * Checks on each resume whether the app has the setup it needs: a ROM-specific permission check,
 * whether the ROM needs manual steps, and whether the accessibility service is on. When all three
 * hold it starts ManagerActivity and finishes; otherwise updateViews shows only the sections still
 * missing, with instruction text chosen by ROM name. romModel is set once in onCreate and read by
 * both checks and by updateViews. onResume also marks the first launch done, which makes
 * isRomSupported report true on every later visit.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.channel.AppChannel;

/**
 * App重启提示
 */
public class RebootActivity extends Activity {

	private Button openButton, thirdOpenButton, rebootButton;
	private TextView rebootContentText, flowContentText, smallTitle1, smallTitle2, smallTitle3;
	private ImageView rebootImage, flowImage, assImage;
	/**
	 * Taken from the package name and used only to pick black title text.
	 */
	AppChannel.ChannelType brandType;
	/**
	 * Starts empty so that the startsWith and equalsIgnoreCase calls have a non-null value before
	 * onCreate replaces it.
	 */
	String romModel = "";
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		 brandType = AppChannel.fromPackageName(getPackageName());
		 // Two model names get a separate layout; it must still hold every id that updateViews
		 // looks up, or the later setVisibility calls throw.
		 if (Build.MODEL.equals("X1") || Build.MODEL.equals("GEM-703L")) {
            setContentView(R.layout.rebootself_x1);
		}else {
			setContentView(R.layout.rebootself);
		}
		romModel = DeviceUtils.getRomVersion();
	}
	
	/**
	 * Runs on every resume that does not hand off to ManagerActivity, so the sections are
	 * re-evaluated after the user comes back from a settings screen; lookups and listeners are
	 * redone on each call.
	 */
	public void updateViews(boolean checkRomPermission, boolean romSupported, boolean isAssisant){
		TextView title = (TextView) findViewById(R.id.tv_title1);
		TextView titleDesc = (TextView) findViewById(R.id.tv_title1_desc);
		if ("com.bravavik.netkey".equals(getPackageName())||brandType == AppChannel.ChannelType.XYZM) {
			title.setTextColor(Color.BLACK);
			titleDesc.setTextColor(Color.BLACK);
		}
		// init
		flowContentText = (TextView) findViewById(R.id.tv_content_flow);
		rebootContentText = (TextView) findViewById(R.id.tv_content_reboot);
		smallTitle1= (TextView) findViewById(R.id.reboot_small_title1);
		smallTitle2= (TextView) findViewById(R.id.reboot_small_title2);
		smallTitle3= (TextView) findViewById(R.id.reboot_small_title3);
		openButton = (Button) findViewById(R.id.bt_open);
		rebootButton = (Button) findViewById(R.id.bt_reboot);
		thirdOpenButton = (Button) findViewById(R.id.bt_open3);
		flowImage = (ImageView) findViewById(R.id.iv_flow);
		rebootImage = (ImageView) findViewById(R.id.iv_reboot);
		assImage = (ImageView) findViewById(R.id.iv_ass);

		// add text
		if(!checkRomPermission){
			// Only the listed ROM names replace the flow text; any other ROM keeps whatever text
			// the layout defines.
			if (romModel.equalsIgnoreCase("Xiaomi_V5")) {
				flowContentText.setText(R.string.reboot_homi1s_flow);
			}else if(romModel.equalsIgnoreCase("Xiaomi_V6")||romModel.equalsIgnoreCase("alps_V6")){
				flowContentText.setText(R.string.reboot_miui_flow);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_2.3")) {
				flowContentText.setText(R.string.reboot_huawei_flow_6x);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_3.0")) {
				flowContentText.setText(R.string.reboot_huawei_flow_mote7);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_3.0.5")||romModel.equalsIgnoreCase("_EmotionUI_3.1")) {
				flowContentText.setText(R.string.reboot_huawei_flow_x2);
			}
		}else{
			smallTitle1.setVisibility(View.GONE);
			flowContentText.setVisibility(View.GONE);
			flowImage.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
		}
		
		// The two name chains below match disjoint ROM names, so at most one of them sets the
		// reboot text.
		if (!romSupported) {
			smallTitle2.setText(R.string.reboot_small_title2);
			rebootImage.setBackgroundResource(R.drawable.reboot_image_2);
			if (romModel.equalsIgnoreCase("_EmotionUI_2.0")) {
				rebootContentText.setText(R.string.reboot_huawei_reboot_p6);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_1.6")) {
				rebootContentText.setText(R.string.reboot_huawei_reboot_3);
			}else if (romModel.equalsIgnoreCase("Coolpad_KTU84P")) {
				rebootContentText.setText(R.string.reboot_coolpad_reboot_f2);
			}else if (romModel.equalsIgnoreCase("Coolpad_JDQ39")) {
				rebootContentText.setText(R.string.reboot_coolpad_reboot_f1);
			}else if (romModel.equalsIgnoreCase("vivo_KTU84P")) {
				rebootContentText.setText(R.string.reboot_vivo_max);
			}else if (romModel.equalsIgnoreCase("OPPO_JLS36C")) {
				rebootContentText.setText(R.string.reboot_oppo_find);
			}else if (romModel.equalsIgnoreCase("Meizu_KOT49H")||romModel.equalsIgnoreCase("Meizu_KTU84P")) {
				rebootContentText.setText(R.string.reboot_Meizu);
			}
			if (romModel.equalsIgnoreCase("Xiaomi_V5")) {
				rebootContentText.setText(R.string.reboot_homi_reboot);
			}else if(romModel.equalsIgnoreCase("Xiaomi_V6")||romModel.equalsIgnoreCase("alps_V6")){
				rebootContentText.setText(R.string.reboot_miui_reboot);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_2.3")) {
				rebootContentText.setText(R.string.reboot_huawei_reboot_6x);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_3.0")) {
				rebootContentText.setText(R.string.reboot_huawei_reboot_mote7);
			}else if (romModel.equalsIgnoreCase("_EmotionUI_3.0.5")||romModel.equalsIgnoreCase("_EmotionUI_3.1")) {
				rebootContentText.setText(R.string.reboot_huawei_reboot_mote7);
			}else if(romModel.equalsIgnoreCase("ONEPLUS_JLS36C")){
				rebootContentText.setText(R.string.reboot_yijia);
			}
		}else{
			smallTitle2.setVisibility(View.GONE);
			rebootContentText.setVisibility(View.GONE);
			rebootImage.setVisibility(View.GONE);
		}
		// An enabled accessibility service hides the third section together with its button.
		if (isAssisant) {
			smallTitle3.setVisibility(View.GONE);
			assImage.setVisibility(View.GONE);
			thirdOpenButton.setVisibility(View.GONE);
		}
		
		// Both checks pass here only while the accessibility service is off, because onResume
		// leaves for ManagerActivity when all three are true.
		if (checkRomPermission && romSupported) {
			rebootButton.setVisibility(View.VISIBLE);
		}else{
			rebootButton.setVisibility(View.GONE);
		}
		
		openButton.setOnClickListener(new RebootClickListener(this));
		rebootButton.setOnClickListener(new RebootToManagerListener(this));
		thirdOpenButton.setOnClickListener(new RebootAccessibilityListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		boolean checkRomPermission = checkRomPermission();
		boolean romSupported = isRomSupported();
		boolean isAssisant = DeviceUtils.isAccessibilityServiceEnabled(this);
		
		// All three checks are computed before the branch and passed on, so updateViews reuses
		// them without checking again.
		if (checkRomPermission && romSupported && isAssisant) {
			Intent rebootIntent = new Intent(
					this, ManagerActivity.class);
			startActivity(rebootIntent);
			this.finish();
			
		}else{
			updateViews(checkRomPermission, romSupported, isAssisant);
		}
		
		// Runs after isRomSupported has been evaluated, so the first visit is judged by the ROM
		// list and later resumes are not; it runs even when the activity has just finished.
		DeviceUtils.markFirstLaunchDone(RebootActivity.this);
	}
	private boolean checkRomPermission() {
    	// The three names are matched case-insensitively and use the auto-start check; every other
    	// ROM, including an empty name, goes through DeviceUtils.checkAppOp.
    	if(null != romModel && !romModel.isEmpty() && 
    		(romModel.equalsIgnoreCase("Xiaomi_v5")||romModel.equalsIgnoreCase("Xiaomi_v6")||romModel.equalsIgnoreCase("alps_V6"))){
	        return DeviceUtils.isAutoStartAllowed(this);
    	} else {
    		return DeviceUtils.checkAppOp(this, 24);
    	}
    }
	
	private boolean isRomSupported(){
		// After the first launch every ROM counts as supported, whatever its name.
		if (!DeviceUtils.isFirstLaunch(RebootActivity.this) ) {
			return true;
		}
		// 列表中的ROM需要按提示手动设置
		if (null != romModel && !romModel.isEmpty() && 
			!((!romModel.startsWith("_EmotionUI_2.0") && !romModel.startsWith("_EmotionUI_1.6") && 
			 !romModel.startsWith("Flyme OS 4.0")) && !romModel.startsWith("Coolpad_KTU84P") 
			 && !romModel.startsWith("Coolpad_JDQ39") && !romModel.startsWith("vivo_KTU84P")
			 && !romModel.startsWith("OPPO_JLS36C") && !romModel.startsWith("Meizu_KOT49H")
			 && !romModel.startsWith("Meizu_KTU84P") && !romModel.equalsIgnoreCase("Coolpad")
			 &&!romModel.startsWith("Lanmei")&&!romModel.equalsIgnoreCase("Xiaomi_V5")
			 &&!romModel.equalsIgnoreCase("Xiaomi_V6")&&!romModel.equalsIgnoreCase("alps_V6")
			 &&!romModel.equalsIgnoreCase("_EmotionUI_2.3")&&!romModel.equalsIgnoreCase("_EmotionUI_3.0")
			 &&!romModel.equalsIgnoreCase("_EmotionUI_3.0.5")&&!romModel.equalsIgnoreCase("_EmotionUI_3.1")
			 &&!romModel.equalsIgnoreCase("ONEPLUS_JLS36C")		
		    )) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and opens the home screen instead of returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键，回到主屏
			finish();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
