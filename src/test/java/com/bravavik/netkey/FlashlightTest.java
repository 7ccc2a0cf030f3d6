/*
 * Checks how LightActivity handles the camera under Robolectric's camera shadows. setUp sets the
 * static flashReady flag, resets the app singletons and registers a back camera. Each test then
 * drives the lifecycle through an ActivityController and reads the activity's private camera field
 * by reflection. Because flashReady is static and shared between tests, setUp restores it to true
 * before each one.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.bravavik.netkey.activity.LightActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The flashlight: LightActivity turns the torch on when it resumes, off (camera released)
 * when it pauses, and the button's second tap turns it off and closes the screen. Rule: a device
 * without a camera closes the screen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	@Before
	public void setUp() throws Exception {
		// The tests see this flag go false while the torch is held and true again after pause, so
		// a value left by an earlier test would change where they start.
		LightActivity.flashReady = true;
		Host.fresh();
		Host.backCamera();
	}

	/** Lets the toast shown time out, so that no later test meets it. */
	@After
	public void tearDown() {
		// Advances only the main looper's scheduled clock, not real time, so the wait costs
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void torchOnAtResumeOffAtPauseAndOnSecondTap() {
		// Declares FEATURE_CAMERA; without it the activity finishes at once, as the second test
		// shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
		LightActivity light = controller.get();
		Camera first = torch(light);
		assertTrue(shadowOf(first).isPreviewing());
		assertFalse(LightActivity.flashReady);

		controller.pause();
		// Pause must clear the field as well as release the camera, so that resume opens a new
		// Camera and second is a different instance from first.
		assertNull(ReflectionHelpers.getField(light, "camera"));
		assertTrue(shadowOf(first).isReleased());
		assertTrue(LightActivity.flashReady);

		controller.resume();
		Camera second = torch(light);
		// The torch is already on after resume, so this single click acts as the second tap.
		light.findViewById(R.id.btn_light).performClick();
		assertTrue(shadowOf(second).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, second.getParameters().getFlashMode());
		assertTrue(light.isFinishing());
	}

	@Test
	public void withoutACameraTheScreenCloses() {
		// Only create() runs and no camera feature is declared, even though setUp added a back
		// camera, so the finish happens inside onCreate.
		LightActivity light = Robolectric.buildActivity(LightActivity.class).create().get();
		assertTrue(light.isFinishing());
	}

	/** The camera the screen holds, with its flash in torch mode. */
	private static Camera torch(LightActivity light) {
		// The field is private, hence reflection; renaming it in LightActivity breaks this helper.
		Camera camera = ReflectionHelpers.getField(light, "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		return camera;
	}
}
