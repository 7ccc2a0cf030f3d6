/*
 * Builds the About screen: it picks a layout and click wiring by package name, hides entries by
 * distribution channel, and shows the installed version name. Update-check replies come back
 * through a DownloadNotifier to UpdateHandler. The handler decodes each Message into a
 * DownloadState and an ApiAction, hides the loading dialog, and then offers the newer version,
 * shows a server error, says the app is current, or reports a network failure. showLoading and
 * hideLoading share the single loadingDialog field, so one dialog is reused across checks.
 */
package com.bravavik.netkey.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.channel.AppChannel.ChannelType;

import com.bravavik.netkey.AppConstants.ApiAction;
import com.bravavik.netkey.R;
import com.bravavik.netkey.http.CheckUpdateParser;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.DownloadNotifier.DownloadState;
import com.bravavik.netkey.model.CheckUpdateInfo;
import com.bravavik.netkey.utils.CustomToast;

public class AboutActivity extends com.bravavik.netkey.utils.CommonActivity {
    private ImageView backButton;

    /**
     * Resolved from the package name in onCreate; initTitleBar and initViews both branch on it, so
     * it must be set before they run.
     */
    private ChannelType appType;
    private Dialog loadingDialog;
    private Button updateButton;
    private LinearLayout sinaLayout;
    private LinearLayout weixinLayout;
    private TextView websiteLabel;
    private TextView versionText;
    private TextView websiteText;
    /**
     * Created in onCreate around an UpdateHandler, so replies to requests sent through it arrive
     * as Messages handled below.
     */
    DownloadNotifier updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base package uses its own layout, where the update entry is a clickable LinearLayout
        // row; every other package uses the layout with a Button. Each layout has its own view id,
        // so the binding must match the layout just set.
        if ("com.bravavik.netkey".equals(getPackageName())) {
            setContentView(R.layout.about_activity_netkey);
            // 绑定点击事件
            bindUpdateLayout();
        } else {
            setContentView(R.layout.about_activity);
            // 绑定点击事件
            bindUpdateButton();
        }

        appType = AppChannel.fromPackageName(getPackageName());

        updater = new DownloadNotifier(new UpdateHandler());

        initTitleBar();

        initViews();
    }

    private void bindUpdateButton() {
        updateButton = (Button) findViewById(R.id.btn_about_update);
        updateButton.setOnClickListener(new UpdateCheckListener(this));
    }

    private void bindUpdateLayout() {
        LinearLayout submit = (LinearLayout) findViewById(R.id.linear_about_update);
        submit.setOnClickListener(new AboutSubmitListener(this));

    }

    private void initTitleBar() {
        TextView titleBar = (TextView) findViewById(R.id.about_title);

        // 设置标题栏的颜色
        if ("com.bravavik.netkey".equals(getPackageName())
                || appType == ChannelType.XYZM) {
            titleBar.setTextColor(getResources().getColor(R.color.black));
        }


        backButton = (ImageView) findViewById(R.id.image_back_about);
        backButton.setOnClickListener(new AboutCloseListener(this));
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_version);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_about_weixin);
        sinaLayout = (LinearLayout) findViewById(R.id.ll_about_sina);
        websiteLabel = (TextView) findViewById(R.id.about_website);
        websiteText = (TextView) findViewById(R.id.tv_website);

        // 这些渠道隐藏网址和微博入口
        if (appType == ChannelType.SHDS || appType == ChannelType.NKPDZM
                || appType == ChannelType.XYZM) {
            websiteLabel.setVisibility(View.GONE);
            sinaLayout.setVisibility(View.GONE);
            websiteText.setVisibility(View.GONE);
        } else if (appType == ChannelType.FRDZM) {
            sinaLayout.setVisibility(View.GONE);
        }

        weixinLayout.setOnClickListener(new AboutCopyListener(this));
        sinaLayout.setOnClickListener(new AboutLinkListener(this));

        // Fills the app_version format string with the installed versionName; if the package
        // lookup fails, the stack trace is printed and the text keeps its layout value.
        try {
            versionText.setText(String.format(getString(R.string.app_version),
                    getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_ACTIVITIES).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Description：显示等待对话框
     */
    public void showLoading() {
        // Creates the dialog only on the first call; later calls show the same instance.
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /**
     * Description：隐藏等待对话框
     */
    public void hideLoading() {
        // Does nothing when no dialog has been created yet, which lets the result handler call it
        // unconditionally.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Description：创建加载对话框
     */
    public Dialog createLoadingDialog(Context context, String msg) {

        // Inflates loading_dialog, starts the loading animation on its image and sets the ischeck
        // text at 12sp; Back can cancel the resulting dialog.
        LayoutInflater inflater = LayoutInflater.from(context);
        // 得到加载view
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // 设置背景
        v.setBackground(getResources().getDrawable(
                R.drawable.loading_progress_bg));
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading);
        TextView info = (TextView) v.findViewById(R.id.tv_load_detail);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        info.setText(R.string.ischeck);
        info.setTextSize(12);

        // 创建自定义样式的Dialog
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        return loadingDialog;

    }

    /**
     * Description：检查更新结果处理
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a DownloadState ordinal and msg.arg1 an ApiAction ordinal; a value
            // at or past either enum's length is ignored rather than used as an index.
            if (msg.arg1 < ApiAction.values().length
                    && msg.what < DownloadState.values().length) {
                DownloadState state = DownloadState.values()[msg.what];
                ApiAction type = ApiAction.values()[msg.arg1];

                switch (type) {
                    case app_checkUpdate:
                        // Loading is hidden for every state of a check reply, before the result is
                        // examined.
                        hideLoading();
                        if (state == DownloadState.DOWNLOAD_COMPLETE) {
                            // arg2 is the server result code: 0 means update data is in msg.obj, a
                            // negative value means msg.obj holds an error message, and 1 means
                            // already current; other positive codes show nothing.
                            int resultCode = msg.arg2;
                            CheckUpdateParser parser = new CheckUpdateParser();
                            if (resultCode == 0) {
                                CheckUpdateInfo vInfo = parser
                                        .parseCheckUpdate((String) msg.obj);
                                try {
                                    // Compares the server's newVersion with the installed
                                    // versionCode; for example, newVersion 12 against versionCode
                                    // 11 shows the update notification, while 11 or lower shows
                                    // nothing.
                                    if (vInfo.getNewVersion() > getPackageManager()
                                            .getPackageInfo(getPackageName(),
                                                    PackageManager.GET_ACTIVITIES).versionCode) {
                                        new com.bravavik.netkey.http.NetworkHelper(
                                                AboutActivity.this).showUpdateNotification(vInfo);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (resultCode < 0) {
                                String errorMessage = parser
                                        .parseErrorMessage((String) msg.obj);
                                CustomToast.makeText(AboutActivity.this,
                                        errorMessage, CustomToast.Duration.SHORT)
                                        .show();
                            } else if (resultCode == 1) {
                                CustomToast.makeText(AboutActivity.this,
                                        getString(R.string.latestinfo),
                                        CustomToast.Duration.SHORT).show();

                            }
                        } else if (state == DownloadState.DOWNLOAD_FAIL) {
                            // A failed request shows the neteeror string; any other state only
                            // hides the loading dialog.
                            CustomToast.makeText(AboutActivity.this,
                                    getString(R.string.neteeror),
                                    CustomToast.Duration.SHORT).show();

                        }
                        break;
                }

            }
        }

    }

}
