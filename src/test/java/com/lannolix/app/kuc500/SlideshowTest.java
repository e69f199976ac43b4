package com.lannolix.app.kuc500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
	private static final String DONE = "Complete, Slide-show";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private AppConst K;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		K = new AppConst();
		ShadowChoreographer.setPaused(true);
	}

	private ArrayList<ItemPT> page(String key, int page) throws Exception {
		return new ComFunc2().get_photo(K.STR_FM001_STAT_SC, page, K.STR_FM006_TYP_KeySearch, key, "", "", "");
	}

	private FAT007Act start(String key, String total) throws Exception {
		ArrayList<ItemPT> l = page(key, 1);
		new ComFunc2().proc_regByTran(l, ctx, K.NUM_FM110_TypNormal, 1);
		Intent i = new Intent(ctx, FAT007Act.class).putExtra(K.STR_FM001_PT_ID, l.get(0).getId().toString())
				.putExtra(K.STR_FM001_PT_Total, total).putExtra(K.STR_FM001_SC_KEY, key)
				.putExtra(K.STR_FM001_PT_TYP, "").putExtra(K.STR_FM001_PT_CAT, "")
				.putExtra(K.STR_FM001_URL_TYP, K.STR_FM001_STAT_SC).putExtra(K.STR_FM001_SC_TYP, K.STR_FM006_TYP_KeySearch);
		FAT007Act a = Robolectric.buildActivity(FAT007Act.class, i).setup().get();
		step(0);
		return a;
	}

	private static void step(long ms) throws Exception {
		TestEnv.idleFor(ms);
		TestEnv.settle(5, () -> true);
	}

	/** Shows picture 1, then each next one with its title every 30 s (first after 10 s), adds page 2 to SlideDB, then "Complete, Slide-show". */
	@Test
	public void slideshowRunsThroughAllPagesAtTimerPace() throws Exception {
		Prefs.get(ctx).edit().putString(K.KEY_TM_VAL, "30").commit();
		FAT007Act a = start("ing", "2");
		assertEquals(160, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_fat003)).getDrawable()).getBitmap().getWidth());
		assertEquals(20, a.get_countItem(0));
		List<String> t = new ArrayList<>();
		t.add("Slide mode Starting.., total=2");
		page("ing", 1).stream().skip(1).forEach(p -> t.add(p.getName().toString()));
		page("ing", 2).forEach(p -> t.add(p.getName().toString()));
		for (int i = 1; i < t.size(); i++) {
			step((i == 1 ? 10000 : 30000) - 500);
			assertEquals(t.get(i - 1), ShadowToast.getTextOfLatestToast());
			step(500);
			assertEquals(t.get(i), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(22, a.get_countItem(0));
		step(30000);
		assertEquals(DONE, TestEnv.dialogMessage());
	}

	/** With no timer setting the next step comes after 110 s; with "2" (minutes) after 120 s. */
	@Test
	public void timerSettingSetsStepTime() throws Exception {
		for (long ms : new long[] {110000, 120000}) {
			start("night", "1");
			step(10000);
			step(ms - 500);
			assertNotEquals(DONE, TestEnv.dialogMessage());
			step(500);
			assertEquals(DONE, TestEnv.dialogMessage());
			SlideDB.getInstance(ctx).delete_all();
			Prefs.get(ctx).edit().putString(K.KEY_TM_VAL, "2").commit();
		}
	}

	/** A missing total or feature extra shows "Error: Total num." or "Error: feature nothing.". */
	@Test
	public void missingExtrasShowErrors() {
		Intent i = new Intent(ctx, FAT007Act.class).putExtra(K.STR_FM001_PT_ID, "140");
		Robolectric.buildActivity(FAT007Act.class, i).setup();
		assertEquals("Error: Total num.", TestEnv.dialogMessage());
		Robolectric.buildActivity(FAT007Act.class, i.putExtra(K.STR_FM001_PT_Total, "1")).setup();
		assertEquals("Error: feature nothing.", TestEnv.dialogMessage());
	}
}
