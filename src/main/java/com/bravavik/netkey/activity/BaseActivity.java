package com.bravavik.netkey.activity;

import android.app.Activity;

/**
 * Base of the app's screens; BaseFinishClickListener closes one.
 */
public class BaseActivity extends Activity {
}
