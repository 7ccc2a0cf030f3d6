/*
 * Launches each web screen and reads the URL its WebView last loaded from the ShadowWebView, and
 * checks that asset URLs really open a file among the app's assets. The back-key test fills each
 * page's history through the shadow. It then checks that back first goes back a page and, once no
 * history is left, closes the screen. The saved site is the webSite key of the website
 * preferences, written before launching.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bravavik.netkey.activity.Help;
import com.bravavik.netkey.activity.QappWebViewActivity;
import com.bravavik.netkey.activity.WebViewActivity;
import com.bravavik.netkey.activity.WebViewOfficeActivity;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Help (the help page for the locale from assets) and web pages (WebViewActivity,
 * WebViewOfficeActivity and QappWebViewActivity load their page; back walks the history).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the shadow of the WebView with that id, which records loaded URLs, goBack calls and
	 * a history that can be pushed to.
	 */
	private static ShadowWebView web(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	/** The page a file:///android_asset/ url names is one of the app's assets. */
	private void assertAsset(String url) throws Exception {
		String prefix = "file:///android_asset/";
		assertTrue(url, url.startsWith(prefix));
		// Opening the rest of the path through AssetManager fails if the asset is missing, and
		// reading one byte also requires it to be non-empty.
		try (InputStream page = app.getAssets().open(url.substring(prefix.length()))) {
			assertTrue(url, page.read() >= 0);
		}
	}

	@Test
	public void helpLoadsThePageForTheLocale() throws Exception {
		String english = web(Host.launch(Help.class, null), R.id.wv_help).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/eng/quiclick-EN.htm", english);
		assertAsset(english);

		// Switching the qualifiers to zh-rCN changes the locale for the next launch, which must
		// then pick the chs page.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		String chinese = web(Host.launch(Help.class, null), R.id.wv_help).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/chs/quiclick.htm", chinese);
		assertAsset(chinese);
	}

	@Test
	public void webPagesLoadTheirPageAndBackWalksHistory() throws Exception {
		// No saved site: the channel's page (the app's own package has the default page).
		Activity site = Host.launch(WebViewActivity.class, null);
		assertEquals(AppConstants.DEFAULT_SITE, web(site, R.id.baidu_webview).getLastLoadedUrl());
		assertAsset(AppConstants.DEFAULT_SITE);

		// A saved site is used only by WebViewActivity; the office screen still loads DEFAULT_SITE
		// and the qapp screen a URL under its own lightapp prefix.
		app.getSharedPreferences("website", Context.MODE_PRIVATE).edit()
				.putString("webSite", "https://m.example.com/").commit();
		site = Host.launch(WebViewActivity.class, null);
		Activity office = Host.launch(WebViewOfficeActivity.class, null);
		Activity qapp = Host.launch(QappWebViewActivity.class, null);
		assertEquals("https://m.example.com/", web(site, R.id.baidu_webview).getLastLoadedUrl());
		assertEquals(AppConstants.DEFAULT_SITE, web(office, R.id.baidu_webview).getLastLoadedUrl());
		assertTrue(web(qapp, R.id.qapp_webview).getLastLoadedUrl().startsWith("http://m.baidu.com/lightapp/"));

		Activity[] pages = { site, office, qapp };
		int[] views = { R.id.baidu_webview, R.id.baidu_webview, R.id.qapp_webview };
		for (int i = 0; i < pages.length; i++) {
			ShadowWebView view = web(pages[i], views[i]);
			// With two entries pushed, the first back goes back once; after that no history is
			// left, so the second back closes the screen.
			view.pushEntryToHistory("https://m.example.com/a");
			view.pushEntryToHistory("https://m.example.com/b");
			// Volume-down must be passed on to the page and not handled as back.
			pages[i].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertFalse("another key is the page's", pages[i].isFinishing());
			back(pages[i]);
			assertEquals(1, view.getGoBackInvocations());
			assertFalse("a page back, still open", pages[i].isFinishing());
			back(pages[i]);
			assertTrue("no history left: closes", pages[i].isFinishing());
		}
	}

	@Test
	public void savedSiteIsUsedOnlyWhenLongerThanTenCharacters() throws Exception {
		String[] saved = { "http://a.b", "http://a.bc" };
		String[] loaded = { AppConstants.DEFAULT_SITE, "http://a.bc" };
		for (int i = 0; i < saved.length; i++) {
			app.getSharedPreferences("website", Context.MODE_PRIVATE).edit().putString("webSite", saved[i]).commit();
			assertEquals("saved '" + saved[i] + "'", loaded[i],
					web(Host.launch(WebViewActivity.class, null), R.id.baidu_webview).getLastLoadedUrl());
		}
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
