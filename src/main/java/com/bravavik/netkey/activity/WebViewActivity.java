/*
 * Web page screen that loads the address saved under webSite in the website preferences when that
 * value is longer than ten characters. Otherwise it loads a fixed site picked by the app's
 * channel, found from the package name. JavaScript, DOM storage and geolocation are on, and Back
 * steps through the page history before closing. The channel table matches WebViewOfficeActivity
 * except that DKZM and MKLZM load SHOP_JD here and MSZM loads SHOP_TMALL.
 */
package com.bravavik.netkey.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;
import com.bravavik.netkey.channel.AppChannel;

import java.util.Timer;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
    private WebView webView;
    private SharedPreferences preferences;
    private String siteUrl;
    protected boolean pageLoaded = false;
    protected Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        preferences = getSharedPreferences("website", MODE_PRIVATE);
        // The value is null when nothing was saved; TextUtils.isEmpty below covers both null and
        // an empty string.
        siteUrl = preferences.getString("webSite", null);

        webView = (WebView) findViewById(R.id.baidu_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Setting a WebViewClient keeps links opening inside this WebView instead of another app,
        // which gives canGoBack and goBack a history to walk.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // A saved value needs at least 11 characters, e.g. a 10-character string falls back to the
        // channel table.
        if (!TextUtils.isEmpty(siteUrl) && siteUrl.length() > 10) {
            webView.loadUrl(siteUrl);
        } else {
            // Each branch compares with ==, so a null type matches none of them and ends at
            // DEFAULT_SITE, as does any channel not listed.
            AppChannel.ChannelType type = AppChannel.fromPackageName(this.getPackageName());
            if (type == AppChannel.ChannelType.ADPZM) {
                webView.loadUrl(AppConstants.ADPZM_SITE);
            } else if (type == AppChannel.ChannelType.ADPVIPZM) {
                webView.loadUrl(AppConstants.ADPVIPZM_SITE);
            } else if (type == AppChannel.ChannelType.KPDZM) {
                webView.loadUrl(AppConstants.KPDZM_SITE);
            } else if (type == AppChannel.ChannelType.DKZM || type == AppChannel.ChannelType.MKLZM) {
                webView.loadUrl(AppConstants.SHOP_JD);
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
                webView.loadUrl(AppConstants.SHOP_TMALL);
            } else if (type == AppChannel.ChannelType.OCOZM) {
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
        }
        // setInitialScale takes a percentage, so pages open at 228 percent.
        webView.setInitialScale(228);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. Once there is none, the activity finishes. Any
        // other key reaches the default handling, so the page can use it.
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
        // Cancelling the Timer created with this activity ends its background thread.
        timer.cancel();
        super.onDestroy();
    }
}
