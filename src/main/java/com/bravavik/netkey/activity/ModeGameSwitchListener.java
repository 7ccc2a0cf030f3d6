/*
 * Reacts to the game-mode toggle on the ModeSetting screen. Switching it on records whether
 * feedback was enabled, unchecks and locks the vibrate toggle, saves Game mode, greys the title
 * and swaps the description text. Switching it off saves Normal mode, unlocks the vibrate toggle,
 * restores the title colour and description, and turns feedback back on only if it was on before.
 */
package com.bravavik.netkey.activity;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;

	class ModeGameSwitchListener implements CompoundButton.OnCheckedChangeListener {
         final ModeSetting setting; 
         final DeviceUtils.SettingMode mode;
	        ModeGameSwitchListener(ModeSetting setting, DeviceUtils.SettingMode mode){
        	 this.setting = setting;
        	 this.mode = mode;
         }
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {	      
	        	// default_mode starts from the constructor's mode, but both branches overwrite it,
	        	// so the saved mode depends only on isChecked.
	        	int default_mode =mode.ordinal();
	            if (isChecked) { 
	            	if(DeviceUtils.isFeedbackEnabled(setting)){
	    			  setting.feedbackWasEnabled = true;
	            	}else{
	            		setting.feedbackWasEnabled = false;
	            	}
	            	// Unchecking vibrateToggle can fire any listener attached to it;
	            	// feedbackWasEnabled is captured above, before this, so the earlier feedback
	            	// state survives.
	            	setting.vibrateToggle.setChecked(false);
	            	setting.vibrateToggle.setClickable(false);
	            	default_mode = DeviceUtils.SettingMode.Game
	    						.ordinal();
	    				DeviceUtils.saveSettingMode(setting,
	    						DeviceUtils.SettingMode.values()
	    								[default_mode]);
	    			
	    			int graycolor = setting.getResources().getColor(R.color.graycolor);
	    			setting.titleText.setTextColor(graycolor);
	    			setting.gameDescText.setText(setting.closeZmText);  		   
	            	
	            } else {
	            	default_mode = DeviceUtils.SettingMode.Normal
	    						.ordinal();
	    				DeviceUtils.saveSettingMode(setting,
	    						DeviceUtils.SettingMode.values()
	    								[default_mode]);
	    			setting.vibrateToggle.setClickable(true);
	            	setting.titleText.setTextColor(Color.BLACK);
	            	setting.gameDescText.setText(setting.openZmText);
	            	// Feedback is restored only when it was on as game mode began; otherwise the
	            	// vibrate toggle stays unchecked but becomes clickable again.
	            	if(setting.feedbackWasEnabled){
	              	  setting.descText.setText(setting.vibrateOnTitle);
	      			  setting.vibrateToggle.setChecked(true);
	      			  DeviceUtils.saveFeedbackMode(setting, 1);
	              }
	            	
	            }
	        }
	    }
