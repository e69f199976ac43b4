package com.lannolix.app.kuc500;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.stub.PhotoServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: the photo-service stand-in, fresh databases for each test, and the paused main looper. */
final class TestEnv {
	private static PhotoServer s_Server;

	/**
	 * Starts the stand-in once (it points kuc500.api and twitter4j at itself) and drops the
	 * database singletons, which would otherwise keep an earlier test's files.
	 */
	static PhotoServer setUp() throws Exception {
		if (s_Server == null) {
			s_Server = PhotoServer.start();
		}
		for (Class<?> c : new Class<?>[] {HscDB2.class, SlideDB.class, ImageCacheDB.class, AvatorDB.class}) {
			Field f = c.getDeclaredField("m_Instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		return s_Server;
	}

	/** Runs the main looper while the AsyncTasks work on their threads, until cond holds. */
	static void until(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Moves the main looper's clock on, running what falls due (postDelayed). */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The message of the latest dialog shown, or null. */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
