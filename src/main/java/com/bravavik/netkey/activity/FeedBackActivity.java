/*
 * Collects a contact and feedback text and submits them, and also handles the device registration
 * and login replies that lead up to the submission. All three requests go through the one
 * feedbackTask, so FeedbackHandler tells them apart by the ApiAction in msg.arg1. A successful
 * device_register stores the device id and date, then starts device_login. A successful login
 * stores the session id from the response headers, then submits contactInfo and feedbackText. A
 * successful submit shows a thanks toast and closes the screen; server errors are toasted, and
 * other outcomes end the chain silently.
 */
package com.bravavik.netkey.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.channel.AppChannel.ChannelType;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.AppConstants.ApiAction;
import com.bravavik.netkey.R;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.http.DevIdParser;
import com.bravavik.netkey.http.DownloadNotifier;
import com.bravavik.netkey.http.DownloadNotifier.DownloadState;
import com.bravavik.netkey.http.LoginParser;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.http.ResultParser;
import com.bravavik.netkey.utils.AppUtils;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.Header;

public class FeedBackActivity extends BaseActivity {

    EditText contactInput;
    EditText contentInput;
    private Button commitButton;
    private TextView contentLabel;

    ChannelType appType;
    DownloadNotifier feedbackTask;
    private FeedbackHandler feedbackHandler;
    NetkeyDao store;
    /**
     * Passed together with feedbackText to submitFeedback after a successful login; both start as
     * empty strings.
     */
    String contactInfo = "";
    private ImageView backButton;
    String feedbackText = "";

    /**
     * One watcher is attached to both inputs, so edits in either field reach the same
     * FeedBackTextWatcher.
     */
    private final TextWatcher textWatcher = new FeedBackTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appType = AppChannel.fromPackageName(getPackageName());

        // NX601J机型使用单独的布局
        if (android.os.Build.MODEL.startsWith("NX601J")) {
            setContentView(R.layout.feedback_x6);
        } else {
            setContentView(R.layout.feedback);
        }

        // Created before any request goes out, so the registration step can write the device id.
        store = new NetkeyDao(this);

        initBackButton();

        initViews();

        feedbackHandler = new FeedbackHandler();
        // Shared by the register, login and submit requests; each reply is routed by its
        // ApiAction.
        feedbackTask = new DownloadNotifier(feedbackHandler);

    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.feedback_title);

        // 设置标题栏的颜色
        if ("com.bravavik.netkey".equals(getPackageName())
                || appType == ChannelType.XYZM) {
            titleBar.setTextColor(getResources().getColor(R.color.black));
        }

        commitButton = (Button) findViewById(R.id.bt_feedback_commit);
        contentLabel = (TextView) findViewById(R.id.tv_feedback_content);
        contactInput = (EditText) findViewById(R.id.et_feedback_contact);
        contentInput = (EditText) findViewById(R.id.et_feedback);

        contactInput.addTextChangedListener(textWatcher);
        contentInput.addTextChangedListener(textWatcher);

        // Highlights feedBack_contact_text inside the feedback_user_contact text, using
        // feedback_content_color.
        AppUtils.highlightText(contentLabel, getString(R.string.feedback_user_contact),
                getString(R.string.feedBack_contact_text),
                getResources().getColor(R.color.feedback_content_color));

        commitButton.setOnClickListener(new FeedBackSubmitClickListener(this));

    }

    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.image_back_feedback);
        backButton.setOnClickListener(new FeedBackFinishClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Description：反馈结果
     */
    private class FeedbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < ApiAction.values().length
                    && msg.what < DownloadState.values().length) {
                DownloadState state = DownloadState.values()[msg.what];
                ApiAction type = ApiAction.values()[msg.arg1];

                if (type == ApiAction.feedback_submit) {

                    if (state == DownloadState.DOWNLOAD_COMPLETE) {

                        int resultCode = msg.arg2;
                        ResultParser parser = new ResultParser();
                        if (resultCode == 0) {
                            Toast.makeText(FeedBackActivity.this,
                                    R.string.feedbackInfo, Toast.LENGTH_SHORT)
                                    .show();
                            // The screen closes only after a successful submit; errors leave it
                            // open.
                            FeedBackActivity.this.finish();
                        } else if (resultCode < 0) {
                            String errorMessage = parser
                                    .parseErrorMessage((String) msg.obj);
                            Toast.makeText(FeedBackActivity.this, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (state == DownloadState.DOWNLOAD_FAIL) {

                        // A failed submit request shows feedback_fail.
                        Toast.makeText(FeedBackActivity.this,
                                R.string.feedback_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (type == ApiAction.device_login) {
                    if (state == DownloadState.DOWNLOAD_COMPLETE) {
                        int resultCode = msg.arg2;
                        LoginParser loginParser = new LoginParser();
                        // Login codes other than 0, and failed login requests, show nothing.
                        if (resultCode == 0) {
                            // 登录成功
                            Serializable serializable = msg.getData()
                                    .getSerializable("headers");
                            if (serializable instanceof Header[]) {
                                Header[] headers = (Header[]) serializable;
                                // The parsed session id is written to the shared
                                // AppConstants.sessionId before submitFeedback is called.
                                AppConstants.sessionId = loginParser
                                        .parseSessionId(headers);

                                NetworkHelper helper = new NetworkHelper(
                                        FeedBackActivity.this);
                                helper.submitFeedback(feedbackTask, contactInfo,
                                        feedbackText);
                            } else {
                                Toast.makeText(FeedBackActivity.this,
                                        R.string.login_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                } else if (type == ApiAction.device_register) {
                    if (state == DownloadState.DOWNLOAD_COMPLETE) {

                        int resultCode = msg.arg2;
                        DevIdParser devIdParser = new DevIdParser();
                        // 设备注册成功
                        if (resultCode == 0) {

                            // Saves the parsed device id with the current date, formatted by %tF
                            // as year-month-day, then logs in with the same task.
                            store.updateDevIdAndRegisterTime(
                                    devIdParser.parseDevId((String) msg.obj),
                                    String.format("%tF", new Date()));

                            NetworkHelper helper = new NetworkHelper(
                                    FeedBackActivity.this);
                            helper.deviceLogin(feedbackTask);
                        } else if (resultCode < 0) {
                            String errorMessage = devIdParser
                                    .parseErrorMessage((String) msg.obj);
                            Toast.makeText(FeedBackActivity.this, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

    }

}
