/*
 * Checks avatar handling from start to finish. The popular feed is fetched and parsed, and the
 * first item is given user id 9 with a hostless avatar URL. AvatorDownloadTask then runs over the
 * list. The good users must get saved files and completed AvatorDB rows, while user 9 gets no row.
 * Two views are then driven through download messages to see one picture shown and one not-found.
 */
package com.lannolix.app.kuc500;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.app.kuc500.network.AvatorDownloadTask;
import com.lannolix.app.kuc500.view.AvatorImageView;
import com.lannolix.fw.*;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	final Context ctx = RuntimeEnvironment.getApplication();
	int notFound;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	private static boolean has(Cursor c) {
		boolean b = c.moveToFirst();
		c.close();
		return b;
	}

	private AvatorImageView show(ItemPT it) {
		// Counting setImageNotFound calls in notFound, and silencing the loading image, lets the
		// test observe the outcome without real placeholder drawables.
		AvatorImageView v = new AvatorImageView(ctx) {
			public void setImageNotFound() { notFound++; }
			public void setImageNowLoading() {}
		};
		// Queues an IMG_DOWNLOADING message carrying the item as obj, the same path the view's
		// handler takes for a real row.
		v.mHandler.sendMessage(v.mHandler.obtainMessage(AvatorImageView.IMG_DOWNLOADING, 0, 0, it));
		return v;
	}

	/** Each user's picture is saved and its row marked done; the view shows it, or not-found after its retries. */
	@Test
	public void downloadsAndShowsAvatars() throws Exception {
		AppConst k = new AppConst();
		String res = new String(new HttpUtil().getBmpFromURL(k.URL_PHOTO + "?feature=popular"), "UTF-8");
		ArrayList<ItemPT> list = new ComFunc2().parse_post(res, 1);
		ItemPT bad = list.get(0);
		bad.setUsrId("9");
		bad.setUsrAvator("http:///userpic/9.png");
		// Blocks until the task finishes, or throws TimeoutException after 20 seconds.
		new AvatorDownloadTask(ctx).execute(list).get(20, TimeUnit.SECONDS);
		AvatorDB db = AvatorDB.getInstance(ctx);
		for (String u : new String[] {"1", "2", "3"}) {
			assertTrue(ctx.getFileStreamPath(k.STR_HD_AVA + u + ".jpg").length() > 0);
			assertTrue(has(db.Is_complete_byId(u)));
		}
		assertFalse(has(db.exists_byId("9")));
		AvatorImageView ok = show(list.get(1));
		AvatorImageView no = show(bad);
		// After 15 s of looper time the good view must show its 48-pixel picture and the bad one
		// must not yet be marked not-found; one more second must bring exactly one not-found.
		TestEnv.idleFor(15000);
		assertEquals(48, ok.getDrawable().getIntrinsicWidth());
		assertEquals(0, notFound);
		TestEnv.idleFor(1000);
		assertEquals(1, notFound);
		assertNull(no.getDrawable());
	}
}
