/*
 * Handles the vibrate toggle on ModeSetting. Checking it shows the on text, unchecks game mode,
 * and saves Normal mode and feedback 1; unchecking it shows the off text and saves feedback 0.
 */
package com.bravavik.netkey.activity;

import android.widget.CompoundButton;

import com.bravavik.netkey.utils.DeviceUtils;

	class ModeSettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
         final ModeSetting setting; 
         final DeviceUtils.SettingMode mode;
         
         /**
          * Starts as the constructor mode's ordinal and becomes Normal's ordinal each time the
          * toggle is checked.
          */
         int selectedMode;
         ModeSettingSwitchListener(ModeSetting setting, DeviceUtils.SettingMode mode){
        	 this.setting = setting;
        	 this.mode = mode;
        	 this.selectedMode = mode.ordinal(); 
         }
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
	            if (isChecked) {
	            	setting.descText.setText(setting.vibrateOnTitle);
	    			// Vibration and game mode are kept exclusive; unchecking gameModeToggle can
	    			// fire its own listener before Normal mode and feedback 1 are saved here.
	    			setting.gameModeToggle.setChecked(false);
	    			selectedMode = DeviceUtils.SettingMode.Normal.ordinal();
	    			DeviceUtils.saveSettingMode(setting,
	    					DeviceUtils.SettingMode.values()[selectedMode]);
	    			DeviceUtils.saveFeedbackMode(setting, 1);
	    		
	            } else {
	            	setting.descText.setText(setting.vibrateOffTitle);
	    			DeviceUtils.saveFeedbackMode(setting, 0);
	            }
	            
	
	        }
	    }
