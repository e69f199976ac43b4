// The app's start under Robolectric, its host here: it starts the photo-service stand-in
// (stubs/server), launches LoginAct as the launcher would, lets its background load and its
// 5-second timer run, and prints what the screen then shows. Not part of the normal test run;
// run it with `mvn -q test -Dtest=Start`.
package com.lannolix.app.kuc500;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lannolix.stub.PhotoServer;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final long SCREEN_MS = 6000;	// past LoginAct's 5-second timer
	private static final int MAX_STEPS = 3000;	// at least 30 s of real time for the background work

	@Test
	public void start() throws Exception {
		PhotoServer server = PhotoServer.start();
		try {
			LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
			// The looper is paused: step its clock while the AsyncTasks (the photo load, then
			// the image downloads) run on their real threads, until the timer has fired and
			// the tasks' pool has stayed idle for two checks.
			// Steps are counted rather than timed: System.nanoTime follows the looper's clock here.
			long looperMs = 0;
			int quiet = 0;
			for (int step = 0; (looperMs < SCREEN_MS || quiet < 2) && step < MAX_STEPS; step++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				looperMs += 100;
				Thread.sleep(10);
				quiet = tasksIdle() ? quiet + 1 : 0;
			}
			shadowOf(Looper.getMainLooper()).idle();

			View root = act.getWindow().getDecorView();
			View progress = root.findViewById(R.id.progress1);
			System.out.println("== LoginAct after " + looperMs + " ms of looper time"
					+ (quiet < 2 ? " (background tasks still running)" : ""));
			System.out.println("progress view: " + (progress == null ? "absent"
					: progress.isShown() ? "shown" : "hidden (" + visibility(progress) + ")"));
			printButton("Sign in", root.findViewById(R.id.btn_sign));
			printButton("Explore", root.findViewById(R.id.btn_explore));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + (dialog == null ? "none"
					: (dialog.isShowing() ? "showing, " : "dismissed, ")
					+ "message \"" + shadowOf(dialog).getMessage() + "\""));
		} finally {
			server.stop();
		}
	}

	/** True when AsyncTask's pool has nothing running or queued. */
	private static boolean tasksIdle() {
		Executor e = AsyncTask.THREAD_POOL_EXECUTOR;
		if (!(e instanceof ThreadPoolExecutor)) return true;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static void printButton(String label, View v) {
		if (v == null) {
			System.out.println(label + " button: absent");
			return;
		}
		String text = v instanceof Button ? ((Button) v).getText().toString() : "";
		System.out.println(label + " button: " + visibility(v) + ", text \"" + text + "\"");
	}

	private static String visibility(View v) {
		switch (v.getVisibility()) {
			case View.VISIBLE: return "visible";
			case View.INVISIBLE: return "invisible";
			default: return "gone";
		}
	}
}
