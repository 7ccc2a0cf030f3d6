package com.bravavik.netkey.utils;

import android.app.Activity;

/**
 * Base of the plain screens in utils (AboutActivity); FinishClickListener closes one.
 */
public class CommonActivity extends Activity {
}
