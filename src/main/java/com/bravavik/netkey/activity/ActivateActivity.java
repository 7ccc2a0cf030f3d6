/*
 * Activates the app from a scanned code. onActivityResult reduces the scan result to an activation
 * code, stores it through NetkeyDao, and sends it with NetworkHelper.activateApp while a progress
 * dialog shows. The reply comes back through a DownloadNotifier to ActivateHandler. The handler
 * hides the progress, stores the returned active id on success, and then checks the stored device
 * info before reporting success and closing. Server errors and request failures are shown as
 * toasts.
 */
package com.bravavik.netkey.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.channel.AppChannel.ChannelType;

import com.bravavik.netkey.AppConstants.ApiAction;
import com.bravavik.netkey.R;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.DownloadNotifier.DownloadState;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.http.SkinInfoParser;
import com.bravavik.netkey.utils.AppUtils;
import com.bravavik.netkey.utils.DeviceUtils;
import com.bravavik.netkey.utils.CustomToast;

/**
 * Description：App激活页
 */

public class ActivateActivity extends BaseActivity {

    /**
     * Built in onCreate around activateHandler, so an activation request sent with it is answered
     * in ActivateHandler.
     */
    private DownloadNotifier activateTask;
    private ChannelType appType;

    Handler resultHandler;
    public boolean isScanning = false;
    private ActivateHandler activateHandler;

    private ProgressDialog progressDialog;
    public static boolean isActivating = false;

    /**
     * Description：显示progress
     */
    public void showProgress() {
        // One ProgressDialog is created lazily and reused across calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The custom layout is set after show(), and the activating text is then looked up inside
        // the dialog's own view.
        progressDialog.setContentView(R.layout.custom_progressbar);
        TextView tv = (TextView) progressDialog
                .findViewById(R.id.oaprogresstitle);
        tv.setText(R.string.activating);
    }

    /**
     * Description：隐藏progress
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate);

        // initTitleColor reads this, so it is resolved first.
        appType = AppChannel.fromPackageName(getPackageName());

        initTitleColor();

        activateHandler = new ActivateHandler();
        resultHandler = new ActivateTimeoutHandler(this);
        activateTask = new DownloadNotifier(activateHandler);

        Button scanButton = (Button) findViewById(R.id.btn_scanbarcode);
        scanButton.setOnClickListener(new ScanClickListener(this));

    }

    private void initTitleColor() {
        // 设置标题栏的颜色
        if ("com.bravavik.netkey".equalsIgnoreCase(getPackageName())
                || appType == ChannelType.XYZM) {
            TextView titleBar = (TextView) findViewById(R.id.about_title);
            titleBar.setTextColor(Color.BLACK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the stored code untouched and sends nothing.
        if (resultCode == RESULT_OK) {
            String activeCode;
            // The scan result is lowercased, so the stored code is lowercase as well.
            String resultString = data.getExtras().getString("result")
                    .toLowerCase();

            if (resultString.startsWith("http")) {
                int index = resultString.indexOf("apk");
                if (index >= 0) {
                    activeCode = resultString.substring(index + 4).replace(
                            ".wht", "");
                } else {
                    activeCode = "";
                }
            } else {
                activeCode = resultString;
            }

            NetkeyDao store = new NetkeyDao(this);
            // The code is stored before the network check, so it is kept even when offline and
            // activation does not start.
            store.updateActiveCode(activeCode);

            NetworkHelper helper = new NetworkHelper(this);
            if (!helper.hasNetworkConnection()) {
                CustomToast.makeText(this, getString(R.string.neteeror),
                        2000).show();
            } else {
                // The request is sent before the progress shows; the handler hides the progress
                // when the reply arrives.
                helper.activateApp(activateTask);
                showProgress();
            }
        }
    }

    /**
     * Description：处理二维码激活结果
     */
    private class ActivateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Uses the same ordinal encoding: what is a DownloadState index and arg1 an ApiAction
            // index; out-of-range values are dropped.
            if (msg.arg1 < ApiAction.values().length
                    && msg.what < DownloadState.values().length) {
                DownloadState state = DownloadState.values()[msg.what];
                ApiAction type = ApiAction.values()[msg.arg1];

                if (type == ApiAction.app_active) {
                    // Progress is hidden for every state of an app_active reply.
                    hideProgress();
                    if (state == DownloadState.DOWNLOAD_COMPLETE) {
                        int resultCode = msg.arg2;

                        SkinInfoParser parser = new SkinInfoParser();

                        // On 0, the returned id is stored first. Success then depends on
                        // DeviceUtils.isSessionValid for the device info read back from the store.
                        // Positive codes other than 0 show nothing.
                        if (resultCode == 0) {
                            String activeId = parser
                                    .getActiveInfo((String) msg.obj);
                            NetkeyDao store = new NetkeyDao(
                                    ActivateActivity.this);
                            store.updateActiveId(activeId);
                            if (DeviceUtils.isSessionValid(store.getDeviceInfo())) {
                                CustomToast
                                        .makeTextFromResource(
                                                ActivateActivity.this,
                                                R.string.activate_success,
                                                2000).show();

                                // After the success toast, AppUtils.openMeizuSafe is called and
                                // this screen finishes.
                                AppUtils.openMeizuSafe(ActivateActivity.this);
                                finish();
                            } else {
                                CustomToast.makeTextFromResource(ActivateActivity.this, R.string.activate_fail,
                                        2000).show();
                            }

                        } else if (resultCode < 0) {
                            String result = parser.parseErrorMessage((String) msg.obj);
                            CustomToast.makeText(ActivateActivity.this, result,
                                    2000).show();
                        }
                    } else if (state == DownloadState.DOWNLOAD_FAIL) {
                        // A failed request shows activate_fail, the same message as a rejected
                        // session check.
                        CustomToast.makeTextFromResource(ActivateActivity.this,
                                R.string.activate_fail, 2000)
                                .show();
                    }

                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matched by the companion call in onPause.
        com.umeng.a.f.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.f.a(this);
    }

}
