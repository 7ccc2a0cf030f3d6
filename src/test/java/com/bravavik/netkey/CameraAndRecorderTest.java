/*
 * Tests the capture features on a simulated device that reports a camera feature and has one back
 * camera. Each test creates the preview surface itself through createSurface, because
 * Robolectric's fake holder never does it. After that, a focus callback, a button click or a
 * service start is what triggers the capture. Results are checked on disk under the netkey
 * directory, on the shadows of the MediaRecorder and camera, and through toasts and dialogs. A
 * custom shadow makes stop() fail so the test can check the cleanup path when back is pressed
 * right after recording starts.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.netkey.activity.RecordActivity;
import com.bravavik.netkey.view.MediaRecorderSurface;
import com.bravavik.netkey.yijianfenxiang.CameraActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Snapshot (CameraActivity takes, saves and shares a picture), video (RecordActivity records
 * to a file with a running timer and offers the save dialog) and audio (AudioServices started
 * with "record" records to a file, the next start stops it), on a
 * device with a mounted card and one back camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndRecorderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.fresh();
		Host.device();
		// Both the camera feature flag and the back camera are set up here; the no-camera test
		// turns the flag off again.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Host.backCamera();
	}

	/** Lets the toast shown time out, so that no later test meets it. */
	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void snapshotTakesSavesAndSharesThePicture() {
		// The platform's app takes shared pictures.
		ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weibo);
		try {
			IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
			send.addCategory(Intent.CATEGORY_DEFAULT);
			send.addDataType("image/*");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(weibo, send);
		} catch (Exception e) {
			// Adding the filter declares a checked exception; it is rethrown as an assertion
			// failure so that a setup problem fails the test.
			throw new AssertionError(e);
		}
		// With "mbShare" set and the SINA platform chosen, the activity is expected to share the
		// saved picture with that package after saving it.
		Intent intent = new Intent(app, CameraActivity.class).putExtra("mbShare", true)
				.putExtra("platform", AppConstants.SharePlatform.SINA);
		CameraActivity snap = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) ((ViewGroup) snap.findViewById(android.R.id.content)).getChildAt(0);
		// The surface must exist before the focus callback, or the activity has no open camera;
		// camera 0 is the back camera added in setUp.
		createSurface(preview);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		snap.onAutoFocus(true, null); // the camera reports focus; the picture follows
		File dir = new File(Environment.getExternalStorageDirectory(), "netkey");
		File[] saved = dir.listFiles();
		// One picture leaves exactly one .jpg in the netkey directory on external storage.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().endsWith(".jpg"));
		// The share intent is aimed at the weibo package registered above, with the picture as
		// EXTRA_STREAM and the app name as EXTRA_TEXT.
		Intent share = Host.nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.sina.weibo", share.getPackage());
		assertEquals("image/*", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(snap.isFinishing());

		// Without "mbShare" the picture is only saved.
		CameraActivity plain = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
		createSurface((SurfaceView) ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0));
		plain.onAutoFocus(true, null);
		// The second picture only adds a file; no activity is started this time.
		assertEquals(2, dir.listFiles().length);
		assertNull(Host.nextStarted());
	}

	@Test
	public void videoRecordsToAFileWithTimerAndSaveDialog() throws Exception {
		// A low-quality profile for camera 0 is registered so that the recorder can be configured
		// from it; the same call is repeated in the back-button test.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(10, 1, 2, 3, 15, 128000, 176, 144, 2, 12200, 8000, 1));
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		MediaRecorderSurface surface = record.findViewById(R.id.surfaceViewCamera);
		createSurface(surface);
		TextView times = record.findViewById(R.id.recordTimes);
		// Before recording, the timer shows minutes and seconds at zero.
		assertEquals("00:00", times.getText().toString());

		record.findViewById(R.id.btn_record).performClick();
		// The recorder lives in a private field of the surface, so it is read by reflection to
		// reach its shadow.
		MediaRecorder recorder = ReflectionHelpers.getField(surface, "recorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		File file = surface.getOutputFile();
		// The recorder writes to the canonical path of the file that the surface reports, which
		// sits in the netkey directory with an .mp4 suffix.
		assertEquals(file.getCanonicalPath(), shadow.getOutputPath());
		assertTrue(file.getPath(), file.getPath().matches(".*/netkey/[^/]+\\.mp4"));
		// Once recording runs, the timer text is expected to become "01" within 3000 on the
		// looper.
		assertTrue(Host.idleUntil(() -> "01".equals(times.getText().toString()), 3000));
		assertEquals("开始录制", Host.toastText()); // still shown a second on

		record.findViewById(R.id.btn_record).performClick();
		// A second click on the same button stops and releases the recorder and opens the save
		// dialog.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.rtip), shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		// The message is expected to name the file's absolute path and, on the next line, its
		// size, here 0M.
		assertTrue(message, message.contains(file.getAbsolutePath() + "\n0M"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's work run before the dialog and the
		// media scanner are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Confirming hands the file's absolute path to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
	}

	@Test
	public void audioServiceRecordsToAFileAndStops() {
		Intent start = new Intent(app, AudioServices.class).putExtra("record", 768);
		// create() and then startCommand with start id 1 begin the recording; the service keeps
		// running while it records.
		ServiceController<AudioServices> service = Robolectric.buildService(AudioServices.class, start).create().startCommand(0, 1);
		MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(".*/netkey/[^/]+\\.mp4"));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		assertEquals("开始录制", Host.toastText());

		// Sending the same intent again, with start id 2, stops the recording: a stop toast, a
		// released recorder and the service stopping itself.
		service.withIntent(start).startCommand(0, 2);
		assertEquals("停止录制", Host.toastText());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** The window system creates the view's surface. */
	static void createSurface(SurfaceView view) {
		// Every callback registered on the fake holder gets surfaceCreated, so this must run after
		// the activity has set up its views.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void failedStartLeavesTheSurfaceNotRecording() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no file to record to
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		MediaRecorderSurface surface = record.findViewById(R.id.surfaceViewCamera);
		createSurface(surface);
		record.findViewById(R.id.btn_record).performClick();
		// With no mounted storage the start fails, and the surface's private recording flag stays
		// false.
		assertFalse((Boolean) ReflectionHelpers.getField(surface, "recording"));
	}

	@Test
	public void surfaceMadeAgainPreviewsOnAnOpenCamera() {
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		MediaRecorderSurface surface = record.findViewById(R.id.surfaceViewCamera);
		createSurface(surface);
		// The app goes to the background and comes back.
		surface.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
		createSurface(surface);
		assertFalse(shadowOf(surface.getCamera()).isReleased());
		assertTrue(shadowOf(surface.getCamera()).isPreviewing());
	}

	@Test
	public void withoutACameraTheSurfaceShowsTheFailure() {
		// Turning off the camera feature makes surface creation fail, which shows the
		// camera-init-failure toast.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		createSurface(record.findViewById(R.id.surfaceViewCamera));
		assertEquals(app.getString(R.string.camera_init_failed), Host.toastText());
	}

	/** A device's recorder that has had no data yet: stop throws, as Android says it does. */
	@Implements(MediaRecorder.class)
	public static class ShadowNoDataRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = ShadowNoDataRecorder.class)
	public void backRightAfterStartReleasesTheRecorder() {
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(10, 1, 2, 3, 15, 128000, 176, 144, 2, 12200, 8000, 1));
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		MediaRecorderSurface surface = record.findViewById(R.id.surfaceViewCamera);
		createSurface(surface);
		record.findViewById(R.id.btn_record).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(surface, "recorder");
		// Back is pressed right after start, so stop() throws in this shadow; the recorder must
		// still end up released and the activity must finish.
		record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertTrue(record.isFinishing());
	}
}
