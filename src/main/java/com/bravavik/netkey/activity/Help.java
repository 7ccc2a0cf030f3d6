/*
 * Shows the help page in a full-window WebView. The URL defaults to the help_url string resource,
 * but a Chinese locale switches to a bundled asset page: Hong Kong gets the English page and other
 * Chinese regions get the Chinese page.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.bravavik.netkey.R;

import java.util.Locale;

/**
 * Description：帮助文档页
 */

public class Help extends Activity {

    private WebView webView = null;

    private String helpUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);

        webView = (WebView) findViewById(R.id.wv_help);
        helpUrl = getResources().getString(R.string.help_url);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        System.out.println("==========="+ locale.getCountry());
        System.out.println("～～～～～～"+language);

        // Languages other than Chinese keep the help_url resource value.
        if(language.equals("zh")){
            if(country.equals("HK")){
                helpUrl = "file:///android_asset/help/eng/quiclick-EN.htm";

            }else{
                helpUrl = "file:///android_asset/help/chs/quiclick.htm";
            }
        }

        webView.loadUrl(helpUrl);
    }

}
