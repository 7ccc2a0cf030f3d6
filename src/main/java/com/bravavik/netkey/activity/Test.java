/*
 * Screen that shows over the lock screen and turns the screen on. On each resume it shows a modal
 * dialog whose tip and button images follow the device locale. Tapping the button runs
 * TestCloseListener, and touches outside the dialog do not cancel it.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.DeviceUtils;

public class Test extends Activity {
    private Dialog inMainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.test);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inMainDialog = new Dialog(Test.this);
        inMainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inMainDialog.setContentView(R.layout.flyme_dialog_app);
        ImageView tip = (ImageView) inMainDialog.findViewById(R.id.flyme_tip);
        Button ok = (Button) inMainDialog.findViewById(R.id.mybt_ok);
        // Chinese locales get the ftip and ok images; every other locale gets the _en pair.
        if (DeviceUtils.isChineseLocale(this)) {
            tip.setBackgroundResource(R.drawable.ftip);
            ok.setBackgroundResource(R.drawable.ok);
        } else {
            tip.setBackgroundResource(R.drawable.ftip_en);
            ok.setBackgroundResource(R.drawable.ok_en);
        }
        ok.setOnClickListener(new TestCloseListener(this));

        // Only outside touches are ignored; Back can still cancel the dialog.
        inMainDialog.setCanceledOnTouchOutside(false);
        inMainDialog.show();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // If the screen is still off, a wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released
        // at once. Acquiring it turns the screen on, and the immediate release means the lock does
        // not hold the screen on afterwards.
        if (!pm.isScreenOn()) {
            WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();
        }
    }

    @Override
    protected void onPause() {
        // onResume shows a new dialog, so this one goes with the pause.
        inMainDialog.dismiss();
        super.onPause();
    }

}
