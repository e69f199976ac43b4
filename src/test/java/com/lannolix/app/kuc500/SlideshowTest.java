package com.lannolix.app.kuc500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** Starts the slideshow as the list's menu Slideshow does. */
	private static FAT007Act show(FAT001Act l) throws Exception {
		TestEnv.menu(l, 5);
		FAT007Act a = Robolectric.buildActivity(FAT007Act.class, shadowOf(l).getNextStartedActivity()).setup().get();
		step(0);
		return a;
	}

	private static void step(long ms) throws Exception {
		TestEnv.idleFor(ms);
		TestEnv.settle(5, () -> true);
	}

	/**
	 * From the upcoming list, whose page 2 is prefetched, menu Slideshow shows picture 1, then
	 * each next photo of the three pages once, in page order, with its title every 30 s (first
	 * after 10 s), then "Complete, Slide-show".
	 */
	@Test
	public void slideshowShowsEachPhotoOnceAtTimerPace() throws Exception {
		Prefs.get(ctx).edit().putString(K.KEY_TM_VAL, "30").commit();
		FAT001Act l = SearchTest.explore();
		l.m_BTN_Categ.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<String> t = TestEnv.served("feature=upcoming", "name");
		TestEnv.settle(100, () -> t.get(0).equals(((ItemPT) l.getListAdapter().getItem(0)).getName().toString()));
		t.set(0, "Slide mode Starting.., total=3");
		t.addAll(TestEnv.served("feature=upcoming&page=2", "name"));
		t.addAll(TestEnv.served("feature=upcoming&page=3", "name"));
		FAT007Act a = show(l);
		assertEquals(160, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_fat003)).getDrawable()).getBitmap().getWidth());
		assertEquals(40, a.get_countItem(0));
		for (int i = 1; i < t.size(); i++) {
			step((i == 1 ? 10000 : 30000) - 500);
			assertEquals(t.get(i - 1), ShadowToast.getTextOfLatestToast());
			step(500);
			assertEquals(t.get(i), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(52, a.get_countItem(0));
		step(30000);
		assertEquals(DONE, TestEnv.dialogMessage());
	}

	/** When the first picture fails to load, the next photo still shows after 10 s, with its title. */
	@Test
	public void failedFirstPictureStillShowsNext() throws Exception {
		ComFunc2 f = new ComFunc2();
		ArrayList<ItemPT> rows = f.get_photo(K.STR_FM001_STAT_Normal, 1, "", "", "", "", "");
		rows.get(0).setImageURL(rows.get(0).getImageURL() + "x");
		f.proc_regByTran(rows, ctx, 1, 1);
		Intent i = new Intent(ctx, FAT007Act.class).putExtra(K.STR_FM001_PT_ID, rows.get(0).getId().toString())
				.putExtra(K.STR_FM001_PT_Total, "1").putExtra(K.STR_FM001_PT_TYP, "popular");
		FAT007Act a = Robolectric.buildActivity(FAT007Act.class, i).setup().get();
		step(0);
		step(10000);
		assertEquals(rows.get(1).getName().toString(), ShadowToast.getTextOfLatestToast());
		assertEquals(160, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_fat003)).getDrawable()).getBitmap().getWidth());
	}

	/** With no timer setting the next step comes after 110 s; with "2" (minutes) after 120 s. */
	@Test
	public void timerSettingSetsStepTime() throws Exception {
		FAT001Act l = SearchTest.explore();
		SearchTest.search(l, "keyword", "night");
		for (long ms : new long[] {110000, 120000}) {
			show(l);
			step(10000);
			step(ms - 500);
			assertNotEquals(DONE, TestEnv.dialogMessage());
			step(500);
			assertEquals(DONE, TestEnv.dialogMessage());
			ShadowAlertDialog.reset();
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
