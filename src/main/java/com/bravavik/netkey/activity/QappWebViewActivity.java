/*
 * Shows one fixed web page in a full-screen WebView with JavaScript, DOM storage and geolocation
 * turned on. The Back key walks the WebView history before it closes the activity, and onDestroy
 * cancels the timer field.
 */
package com.bravavik.netkey.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.netkey.R;

import java.util.Timer;

@SuppressLint("SetJavaScriptEnabled")
public class QappWebViewActivity extends Activity {
    private WebView webView;
    protected boolean loaded = false;
    protected Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.qapp_webview);
        webView = (WebView) this.findViewById(R.id.qapp_webview);
        // Back steps through WebView history while there is any. Back on the first page closes
        // the activity. Other keys get the default handling.
        webView.getSettings().setJavaScriptEnabled(true); //设置启用或禁用浏览器的JavaScript执行，默认是false
        webView.getSettings().setDomStorageEnabled(true); //用来启用或禁用DOM Storage Android API的WebView内。默认值是false
        webView.getSettings().setGeolocationEnabled(true);  //设置是否启用地理定位
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing the
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://m.baidu.com/lightapp/3540006?bd_at=1&from_id=zhidahao&sub_page=odp&wd=%40%E6%96%B0%E4%B8%9C%E6%96%B9%E5%9C%A8%E7%BA");
        // The value is a percentage, so 228 starts the page at 2.28 times its size.
        webView.setInitialScale(228); //初始页面缩放比，来控制内容默认尺寸
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both Back branches fall through to return true, consuming the key so the default Back
        // handling does not also run.
        if(( keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack()){
            webView.goBack();
        }else if ( keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
        }else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy so its thread does not outlive the
        // activity.
        timer.cancel();
        super.onDestroy();
    }
}
