/*
 * Click listener that finishes the given CommonActivity on every click.
 */
package com.bravavik.netkey.utils;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
    final CommonActivity activity;

    FinishClickListener(CommonActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
	 	activity.finish();
    }
}
