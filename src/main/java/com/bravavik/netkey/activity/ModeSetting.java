/*
 * Settings screen with two check boxes, one for touch feedback and one for a game mode. onCreate
 * reads the current SettingMode and feedback flag, then sets checks, texts and the title color to
 * match. Only after that does it attach the change listeners, each given the mode read at
 * creation.
 */
package com.bravavik.netkey.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.DeviceUtils.SettingMode;

public class ModeSetting extends BaseActivity {
	AppChannel.ChannelType appMode ; 
	String closeZmText, openZmText, vibrateOnTitle, vibrateOffTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		appMode = AppChannel.fromPackageName(getPackageName()); 
		TextView settingTitle = (TextView)findViewById(R.id.setting_title);
		// The title turns black for the base package or the XYZM channel.
		if("com.bravavik.netkey".equals(this.getPackageName()) || appMode == AppChannel.ChannelType.XYZM)
     	{
 			settingTitle.setTextColor(getResources().getColor(R.color.black));
     	}
		vibrateToggle = (CheckBox)findViewById(R.id.cb_status);
		gameModeToggle = (CheckBox)findViewById(R.id.cb_gamestatus);
		descText = (TextView)findViewById(R.id.tv_desc);
		titleText = (TextView)findViewById(R.id.tv_title);
		gameDescText = (TextView)findViewById(R.id.tv_gamedesc);
		backImage = (ImageView)findViewById(R.id.image_back);
		vibrateOnTitle = this.getResources().getString(R.string.ovibtitle);
		vibrateOffTitle = this.getResources().getString(R.string.novibtitle);
		closeZmText = this.getResources().getString(R.string.closezm);
		openZmText = this.getResources().getString(R.string.openzm);
		bindBackButton();
		
		SettingMode mode = DeviceUtils.getSettingMode(this);
		// Normal mode mirrors the stored feedback flag, while Game mode unchecks the vibration
		// box, makes it unclickable and greys its title.
		if(mode == SettingMode.Normal) {
			titleText.setTextColor(Color.BLACK);
			vibrateToggle.setClickable(true);
			gameModeToggle.setChecked(false);
			if(DeviceUtils.isFeedbackEnabled(this)) {
				descText.setText(vibrateOnTitle);
				vibrateToggle.setChecked(true);
			}else {
				descText.setText(vibrateOffTitle);
				vibrateToggle.setChecked(false);
			}
			gameDescText.setText(openZmText);
		}else if (mode == SettingMode.Game) {
			int grayColor = this.getResources().getColor(R.color.graycolor);
			titleText.setTextColor(grayColor); 
			gameModeToggle.setChecked(true);
			vibrateToggle.setClickable(false);
			vibrateToggle.setChecked(false);
			descText.setText(vibrateOffTitle);
			gameDescText.setText(closeZmText);
		}
		
		// Listeners are attached after the initial setChecked calls, so those calls do not trigger
		// them.
		vibrateToggle.setOnCheckedChangeListener(new ModeSettingSwitchListener(this,mode)); 
         gameModeToggle.setOnCheckedChangeListener(new ModeGameSwitchListener(this,mode)); 

	}
	
	private void bindBackButton(){
		backImage.setOnClickListener(new ModeSettingFinishListener(this));
	} 
	private ImageView backImage;
	CheckBox vibrateToggle,gameModeToggle;
	boolean feedbackWasEnabled =false;
	TextView descText,  gameDescText,titleText;
}
