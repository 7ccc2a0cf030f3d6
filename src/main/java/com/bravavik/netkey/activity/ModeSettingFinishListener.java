/*
 * Closes the ModeSetting screen by finishing the activity it holds whenever the view is clicked.
 */
package com.bravavik.netkey.activity;

import android.view.View;

	class ModeSettingFinishListener implements View.OnClickListener {
         final ModeSetting setting;
         ModeSettingFinishListener(ModeSetting setting){
        	 this.setting = setting;
         }
         
		@Override
		public void onClick(View v) {
			setting.finish();
		}

	   
	}
