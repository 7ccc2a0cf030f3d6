/*
 * Web page screen like WebViewActivity, but with no saved-address override. It always loads a
 * fixed site chosen by the channel type, found from the package name. Back walks the page history
 * before closing the activity. Its table differs in sending DKZM and MKLZM to DKZM_OFFICE_SITE and
 * MSZM to SHOP_WEIDIAN.
 */
package com.bravavik.netkey.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.channel.AppChannel;

import java.util.Timer;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewOfficeActivity extends Activity {
    private WebView webView;
    protected boolean pageLoaded = false;
    protected Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.baidu_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);              // 开启 DOM storage API 功能
        webView.getSettings().setGeolocationEnabled(true);             // 开启 Geolocation 功能
        webView.setWebChromeClient(new WebChromeClient());
        // The WebViewClient keeps navigation inside this view, so goBack in onKeyDown has a
        // history to walk.
        webView.setWebViewClient(new WebViewClient());

        // type is compared with ==, so null or any unlisted channel reaches DEFAULT_SITE.
        AppChannel.ChannelType type = AppChannel.fromPackageName(this.getPackageName());
        if (type == AppChannel.ChannelType.ADPZM) {
            webView.loadUrl(AppConstants.ADPZM_SITE);
        } else if (type == AppChannel.ChannelType.ADPVIPZM) {
            webView.loadUrl(AppConstants.ADPVIPZM_SITE);
        } else if (type == AppChannel.ChannelType.DKZM || type == AppChannel.ChannelType.MKLZM) {
            webView.loadUrl(AppConstants.DKZM_OFFICE_SITE);
        } else if (type == AppChannel.ChannelType.KPDZM) {
            webView.loadUrl(AppConstants.KPDZM_SITE);
        } else if (type == AppChannel.ChannelType.FRDZM) {
            webView.loadUrl(AppConstants.FRDZM_SITE);
        } else if (type == AppChannel.ChannelType.DMZM) {
            webView.loadUrl(AppConstants.DMZM_SITE);
        } else if (type == AppChannel.ChannelType.NLTZM) {
            webView.loadUrl(AppConstants.NLTZM_SITE);
        } else if (type == AppChannel.ChannelType.CYXZM) {
            webView.loadUrl(AppConstants.CYXZM_SITE);
        } else if (type == AppChannel.ChannelType.OCCZM) {
            webView.loadUrl(AppConstants.OCCZM_SITE);
        } else if (type == AppChannel.ChannelType.NLMZM) {
            webView.loadUrl(AppConstants.NLMZM_SITE);
        } else if (type == AppChannel.ChannelType.JTZM) {
            webView.loadUrl(AppConstants.JTZM_SITE);
        } else if (type == AppChannel.ChannelType.YFZM) {
            webView.loadUrl(AppConstants.YFZM_SITE);
        } else if (type == AppChannel.ChannelType.MSZM) {
            // MSZM opens SHOP_WEIDIAN here, where WebViewActivity opens SHOP_TMALL.
            webView.loadUrl(AppConstants.SHOP_WEIDIAN);
        }  else if (type == AppChannel.ChannelType.OCOZM) {
            webView.loadUrl(AppConstants.OCOZM_SITE);
        } else if (type == AppChannel.ChannelType.CMZM) {
            webView.loadUrl(AppConstants.CMZM_SITE);
        } else if (type == AppChannel.ChannelType.ZCZM) {
            webView.loadUrl(AppConstants.ZCZM_SITE);
        } else if (type == AppChannel.ChannelType.YMZM) {
            webView.loadUrl(AppConstants.YMZM_SITE);
        } else {
            webView.loadUrl(AppConstants.DEFAULT_SITE);
        }
        // The scale is a percentage: pages start at 228 percent, the same as in WebViewActivity.
        webView.setInitialScale(228);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the history first and finishes the activity when none is left. Any other key
        // gets the default handling, so the page can use it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the background thread that the Timer started when this activity was created.
        timer.cancel();
        super.onDestroy();
    }
}
