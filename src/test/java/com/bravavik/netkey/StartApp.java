/*
 * Runs the app for a person to look at rather than to assert anything. main runs the nested Launch
 * test through JUnitCore. Launch prepares the device, starts the ServerStandIn, launches
 * MainActivity and follows each screen it starts. The final screen is drawn into a PNG.
 */
package com.bravavik.netkey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravavik.netkey.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ServerStandIn;

/**
 * Starts the app outside mvn test: mvn -q test-compile exec:java. The server stand-in runs on this
 * machine, MainActivity starts as the launcher would and follows its own flow; the screen it
 * reaches is printed and saved as a screenshot.
 */
public final class StartApp {

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Host.device();
			ServerStandIn server = Host.server();
			try {
				Activity screen = Host.launch(MainActivity.class, null);
				// Each screen the app starts is started in turn, until one starts no other.
				for (int i = 0; i < 10; i++) {
					// Each screen gets 3 s of idle time to start its successor before the next
					// intent is read.
					Host.idleUntil(() -> false, 3000);
					Intent next = Host.nextStarted();
					// An intent without a component, or no intent at all, ends the walk, and ten
					// hops is the most it takes, so screens that keep starting others can't loop
					// forever.
					if (next == null || next.getComponent() == null) {
						break;
					}
					screen = Host.start(next);
				}
				File png = screenshot(screen, new File("target/screenshots/app.png"));
				System.out.println("Reached " + screen.getClass().getSimpleName() + ", screenshot " + png.getAbsolutePath());
			} finally {
				// The server is stopped even when the launch throws, so it isn't left running.
				server.stop();
			}
		}
	}

	static File screenshot(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, which a screen not yet laid out would report, so width
		// and height are raised to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/screenshots when it doesn't exist yet.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure f : result.getFailures()) {
			// Only the traces are printed; the exit code below carries the pass or fail.
			System.err.println(f.getTrace());
		}
		// Robolectric's non-daemon main thread would keep exec:java waiting.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
