package com.lannolix.app.kuc500;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;
import com.lannolix.fw.*;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	final AppConst k = new AppConst();
	static ArrayList<ItemPT> rows;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	/** Stores page 1 (row 3 without image URL) as LoginAct does, lets FAT001Act prefetch page 2, clicks row. */
	static FAT010Act open(int row) throws Exception {
		ComFunc2 f = new ComFunc2();
		rows = f.get_photo("normal", 1, "", "", "", "", "");
		rows.get(3).setImageURL("");
		f.proc_regByTran(rows, RuntimeEnvironment.getApplication(), 1, 1);
		FAT001Act list = Robolectric.buildActivity(FAT001Act.class).setup().get();
		TestEnv.until(() -> TestEnv.downloaded(list) == 20);
		list.getListView().performItemClick(null, row, row);
		return Robolectric.buildActivity(FAT010Act.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static void press(FAT010Act a, String label) {
		ArrayList<View> out = new ArrayList<>();
		a.mViewInfo.findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
	}

	static ShowH_ScrollView pager(FAT010Act a) {
		return (ShowH_ScrollView) ((ViewGroup) a.findViewById(R.id.layer)).getChildAt(0);
	}

	static void touch(View v, float from, float to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 50, 0));
	}

	/** Up to 20 pages starting at the clicked photo; a tap shows its title and "by " owner. */
	@Test
	public void pagesFromClickedPhotoAndTapShowsInfo() throws Exception {
		FAT010Act a = open(2);
		ShowH_ScrollView h = pager(a);
		assertEquals(20, ((ViewGroup) h.getChildAt(0)).getChildCount());
		assertEquals(rows.get(2).getId().toString(), h.m_LIST.get(0).getId().toString());
		touch(h, 100, 100);
		assertEquals(View.VISIBLE, a.mViewInfo.getVisibility());
		assertEquals(rows.get(2).getName().toString(), ((TextView) a.mViewInfo.findViewById(R.id.lbl_title)).getText().toString());
		assertEquals("by " + rows.get(2).getUsr_fullName(), ((TextView) a.mViewInfo.findViewById(R.id.lbl_person)).getText().toString());
	}

	/** A swipe moves the position to 1 and share sends that photo's page URL. */
	@Test
	public void swipeThenShare() throws Exception {
		FAT010Act a = open(2);
		touch(pager(a), 600, 100);
		assertEquals(1, DatArray.getPositonHsv_kbn(1));
		press(a, "Share");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("http://500px.com/photo/" + rows.get(3).getId(), i.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Tumblr views the share URL; a photo without image URL gives the error dialog. */
	@Test
	public void tumblr() throws Exception {
		FAT010Act a = open(2);
		press(a, "Tumblr");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://500px.com/photo/" + rows.get(2).getId(), i.getData().getQueryParameter("click_thru"));
		touch(pager(a), 600, 100);
		press(a, "Tumblr");
		assertEquals("SystemError.[URL is Nothing.]", TestEnv.dialogMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Like needs sign-in; a failed post shows its error; signed in, "Yes" posts the favorite to the service. */
	@Test
	public void like() throws Exception {
		FAT010Act a = open(2);
		press(a, "Like");
		assertEquals(a.getString(R.string.err_msg_02), TestEnv.dialogMessage());
		Prefs.get(a).edit().putString(k.KEY_status500, k.STR_FM001_STAT_OK).commit();
		a = Robolectric.buildActivity(FAT010Act.class, a.getIntent()).setup().get();
		press(a, "Like");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.until(() -> "java.lang.Exception: SystemError.[like is not posted.]".equals(TestEnv.dialogMessage()));
		assertFalse(ShadowToast.showedToast("Successful posted."));
		String[] t = TestEnv.signIn("lena_k");
		Prefs.get(a).edit().putString(k.KEY_status500, k.STR_FM001_STAT_OK).putString(k.KEY_Oauth_token500, t[0])
				.putString(k.KEY_Oauth_token_secret500, t[1]).putString(k.KEY_USER_ID, "3").commit();
		a = Robolectric.buildActivity(FAT010Act.class, a.getIntent()).setup().get();
		press(a, "Like");
		assertEquals(a.getString(R.string.msg_01), TestEnv.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.until(() -> "Successful posted.".equals(ShadowToast.getTextOfLatestToast()));
		String res = new String(new HttpUtil().getBmpFromURL(k.URL_PHOTO + "?feature=user_favorites&user_id=3"), "UTF-8");
		assertTrue(RulesTest.ids(new ComFunc2().parse_post(res, 1)).contains(rows.get(2).getId().toString()));
	}
}
