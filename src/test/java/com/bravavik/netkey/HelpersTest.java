/*
 * Calls the app's standalone helpers directly under Robolectric, so Android classes such as
 * Base64, Settings, PowerManager and Bitmap behave. Each test builds its inputs, calls one helper
 * and asserts on what Android or the JDK recorded. The RSA test decrypts with the JDK's own
 * Cipher, and the airplane test reads Settings.Global. The image test loads a PNG written to a
 * temp file, and the wake-lock test reads ShadowPowerManager's latest lock.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.bravavik.netkey.http.ImageLoader;
import com.bravavik.netkey.http.NetworkHelper;
import com.bravavik.netkey.utils.QuickActions;
import com.bravavik.netkey.utils.RsaCipher;
import com.bravavik.netkey.utils.RsaKeyPair;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Public helpers: RsaCipher with RsaKeyPair, the airplane-mode setters, ImageLoader,
 * AppLabelComparator and WakeLockManager each do what their comments say. The http/ parsers and
 * builders: ParsersTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * JUnit creates a new instance for each test method, so this field always holds that test's
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rsaRoundTrips() throws Exception {
		RsaKeyPair pair = RsaKeyPair.generate();
		// Non-ASCII text checks that the UTF-8 bytes survive the round trip.
		byte[] data = "{\"devSn\":\"设备\"}".getBytes("utf-8");

		// Private key encrypts, public key decrypts (bytes and Base64 text).
		byte[] signed = RsaCipher.encryptByPrivateKey(data, pair.getPrivateKeyBase64());
		assertArrayEquals(data, RsaCipher.decryptByPublicKey(signed, pair.getPublicKeyBase64()));
		// The same signed bytes, passed as Base64 text, show that decryptByPublicKey also accepts
		// an encoded String.
		assertArrayEquals(data, RsaCipher.decryptByPublicKey(Base64.encodeToString(signed, Base64.DEFAULT),
				pair.getPublicKeyBase64()));

		// Public key encrypts text as UTF-8 in one 256-byte block (a 2048-bit key); the private half reads it.
		byte[] sealed = RsaCipher.encryptByPublicKey("{\"devSn\":\"设备\"}", pair.getPublicKeyBase64());
		// A 2048-bit modulus is 256 bytes, and PKCS#1 v1.5 output is always that length whatever
		// the input size.
		assertEquals(256, sealed.length);
		// Decrypting with the JDK's own cipher rather than RsaCipher catches a padding or
		// key-format mismatch between the two sides.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivateKey())));
		assertArrayEquals(data, cipher.doFinal(sealed));

		// The app's public key (the licence request's) is a usable 2048-bit X.509 key.
		assertEquals(256, RsaCipher.encryptByPublicKey("{}", AppConstants.RSA_PUBLIC_KEY).length);
	}

	@Test
	public void airplaneModeIsWrittenWhereTheDeviceKeepsIt() {
		new NetworkHelper(app).setAirplaneMode(true);
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		QuickActions.setAirplaneMode(app, false);
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
	}

	@Test
	public void imageLoaderDownloadsOnceThenServesTheCache() throws Exception {
		// A real 3x2 PNG on disk, addressed by a file: URI, lets the loader fetch without a
		// network.
		File png = File.createTempFile("icon", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toString();
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		ImageLoader loader = new ImageLoader();

		// On a cache miss the callback does not run inside loadImage, so the main looper is pumped
		// while the download thread works.
		loader.loadImage(url, loaded::add);
		assertTrue("downloaded on its thread, delivered here", Host.idleUntil(() -> loaded.size() == 1, 5000));
		assertEquals(3, loaded.get(0).getWidth());
		loader.loadImage(url, loaded::add);
		// A cache hit calls back during loadImage itself, so the count reaches 2 without pumping,
		// and assertSame shows the same Bitmap object comes back.
		assertEquals("from the cache at once", 2, loaded.size());
		assertSame(loaded.get(0), loaded.get(1));

		// A file: URI to a file that does not exist makes the download fail; pumping for 500 ms
		// then shows that no callback arrived.
		loader.loadImage(new File(png.getParentFile(), "missing-icon.png").toURI().toString(), loaded::add);
		Host.idleUntil(() -> false, 500);
		assertEquals("a failed download is not reported", 2, loaded.size());
	}

	/**
	 * ResolveInfo.loadLabel returns nonLocalizedLabel when it is set, so no package needs to be
	 * installed.
	 */
	private static ResolveInfo app(String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		return info;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appLabelsSortByPinyinInitial() {
		AppLabelComparator comparator = new AppLabelComparator(app.getPackageManager());
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>(
				Arrays.asList(app("支付宝"), app("微信"), app("alipay"), app("360卫士"), app("@家")));
		Collections.sort(apps, comparator);
		List<String> labels = new ArrayList<String>();
		for (ResolveInfo info : apps) {
			labels.add(info.nonLocalizedLabel.toString());
		}
		// Expected order: the symbol, then the digit, then Latin, then Chinese by pinyin initial,
		// so 微信 (W) comes before 支付宝 (Z).
		assertEquals(Arrays.asList("@家", "360卫士", "alipay", "微信", "支付宝"), labels);
		assertEquals("W", comparator.getInitial(app("微信")));
		// compare returns 0 for two labels that share the initial W, so the rest of the label does
		// not break the tie.
		assertEquals("same initial", 0, comparator.compare(app("微信"), app("Wallet")));
	}

	@Test
	public void wakeLocksAreHeldOnceAndReleased() {
		// The manager's locks are static, so any left from before are released first.
		WakeLockManager.releaseAllWakeLocks();

		WakeLockManager.acquireWakeLock(app);
		PowerManager.WakeLock full = ShadowPowerManager.getLatestWakeLock();
		assertTrue(full.isHeld());
		WakeLockManager.acquireWakeLock(app);
		// A second acquire while the lock is held creates no new lock, so the latest lock is still
		// the same object.
		assertSame("already held: no second lock", full, ShadowPowerManager.getLatestWakeLock());
		WakeLockManager.releaseWakeLock(app);
		assertFalse(full.isHeld());
		WakeLockManager.acquireWakeLock(app);
		PowerManager.WakeLock fresh = ShadowPowerManager.getLatestWakeLock();
		// Acquiring after release creates a new WakeLock object.
		assertNotSame("a fresh lock after release", full, fresh);

		WakeLockManager.acquirePartialWakeLock(app);
		WakeLockManager.acquirePartialWakeLock(app);
		PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
		// Two partial acquires hold the lock only once, so getTimesHeld is 1.
		assertEquals(1, shadowOf(partial).getTimesHeld());
		// One call releases both the full and the partial lock.
		WakeLockManager.releaseAllWakeLocks();
		assertFalse(partial.isHeld());
		assertFalse(fresh.isHeld());
	}
}
