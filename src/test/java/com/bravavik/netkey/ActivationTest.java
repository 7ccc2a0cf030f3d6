/*
 * Tests ActivateActivity, the screen that takes an activation code, and CaptureActivity, the QR
 * scanner it starts. setUp stores one device row that is not activated, and the tests read that
 * row back through the same NetkeyDao. A scan is simulated by clicking the scan button and feeding
 * a result back for the CaptureActivity intent. The code is stored in normalised form, then either
 * sent to the licence server, whose refusal is checked, or held back when there is no network. The
 * last test drives the scanner itself with blank and QR-bearing preview frames.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bravavik.netkey.activity.ActivateActivity;
import com.bravavik.netkey.activity.CaptureActivity;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import server.ServerStandIn;

/**
 * Activation: ActivateActivity as MainActivity leaves it, the scan button and a scanned
 * code delivered as the scanner's result; the licence stand-in refuses. The scanner itself decodes
 * a preview frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	private Application app;
	private ServerStandIn server;
	/**
	 * Shared with the tests so they can read back what the activity writes to the device row.
	 */
	private NetkeyDao dao;

	@Before
	public void setUp() throws Exception {
		Host.fresh();
		app = RuntimeEnvironment.getApplication();
		server = Host.server();
		// The device row the first launch stored, not activated.
		dao = new NetkeyDao(app);
		AppConfig config = new AppConfig();
		config.setDeviceType("mobile");
		config.setOsType("android");
		config.setDevId("dev-1");
		// Only the device fields are set here, so neither an active code nor an active id exists
		// before a scan.
		dao.insertDeviceInfo(config);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Clicks the scan button, checks that CaptureActivity was started for a result, then delivers
	 * the given result code with the text under the "result" extra, the way the scanner returns
	 * it.
	 */
	private static void scanned(ActivateActivity activity, int resultCode, String text) {
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.btn_scanbarcode).performClick();
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadow.receiveResult(scan.intent, resultCode, new Intent().putExtra("result", text));
	}

	@Test
	public void scannedCodeIsStoredSentAndRefused() throws Exception {
		ActivateActivity activity = Host.launch(ActivateActivity.class, null);
		scanned(activity, Activity.RESULT_OK, "HTTP://Example.com/Netkey.APK/AbC123.WHT");

		// The expected value keeps only the segment after "APK/", drops its suffix and lowercases
		// it, so "AbC123.WHT" becomes "abc123".
		assertEquals("abc123", dao.getDeviceInfo().getActiveCode());
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue("activating...", progress.isShowing());
		// The progress dialog must close and the refusal toast must appear within 5000; the screen
		// stays open so the user can scan again.
		assertTrue("the licence server's refusal is shown",
				Host.idleUntil(() -> "激活失败".equals(Host.toastText()), 5000));
		assertFalse(progress.isShowing());
		assertFalse("the screen stays for another scan", activity.isFinishing());
		// After the refusal no active id is stored, so DeviceUtils still reports the session as
		// not valid.
		assertNull(dao.getDeviceInfo().getActiveId());
		assertFalse(com.bravavik.netkey.utils.DeviceUtils.isSessionValid(dao.getDeviceInfo()));
	}

	@Test
	public void codeFormsAndNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline for the whole test.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivateActivity activity = Host.launch(ActivateActivity.class, null);

		scanned(activity, Activity.RESULT_OK, "XyZ-789");
		assertEquals("a plain code is kept, lowercased", "xyz-789", dao.getDeviceInfo().getActiveCode());
		// Offline, the code is still stored, but the network-error toast shows and no request is
		// made.
		assertEquals("no network: no request", app.getString(R.string.neteeror), Host.toastText());

		scanned(activity, Activity.RESULT_OK, "http://example.com/page");
		// A link without the apk segment stores an empty code, not the link.
		assertEquals("a link without apk gives an empty code", "", dao.getDeviceInfo().getActiveCode());

		scanned(activity, Activity.RESULT_CANCELED, "ignored");
		// The empty code from the previous scan is still there, which shows a cancelled result is
		// ignored.
		assertEquals("a cancelled scan changes nothing", "", dao.getDeviceInfo().getActiveCode());
		assertFalse(activity.isFinishing());
	}

	/** The scanner decodes camera preview frames until one holds a QR code and returns its text. */
	@Test
	public void scannerReturnsTheCodeOfAPreviewFrame() throws Exception {
		Host.backCamera();
		CaptureActivity scanner = Host.launch(CaptureActivity.class, null);
		// The scanner's content view holds the preview SurfaceView as its first child; its surface
		// is created before the private camera field is read.
		SurfaceView view = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		CameraAndRecorderTest.createSurface(view);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview buffer in the camera's default NV21 layout holds width*height luminance bytes
		// followed by half as many chroma bytes; for a 640x480 preview that is 460800 bytes.
		// Filling it with 255 gives an all-white frame with no code in it.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		scanner.onPreviewFrame(frame, camera);
		assertFalse("a blank frame: the next frame is asked for", scanner.isFinishing());

		// The code is drawn as a square with side size.height, so it fits inside the frame in both
		// directions.
		BitMatrix code = new QRCodeWriter().encode("AbC123", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the luminance plane is written, row by row with stride size.width: dark
				// modules become 0 and light ones 255, while the chroma bytes stay 255.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		scanner.onPreviewFrame(frame, camera);
		// One decodable frame is enough: the scanner finishes with RESULT_OK and returns the
		// decoded text unchanged, case included.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("AbC123", shadowOf(scanner).getResultIntent().getStringExtra("result"));
	}
}
