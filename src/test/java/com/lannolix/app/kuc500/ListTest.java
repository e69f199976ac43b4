package com.lannolix.app.kuc500;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolix.app.kuc500.view.ListImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	private FAT001Act open() throws Exception {
		LoginAct l = LoginTest.launch();
		FAT001Act a = Robolectric.buildActivity(FAT001Act.class).setup().get();
		TestEnv.until(() -> a.getListAdapter() != null && TestEnv.downloaded(l) == 40);
		return a;
	}

	private static List<String> names(FAT001Act a) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			r.add(((ItemPT) a.getListAdapter().getItem(i)).getName().toString());
		}
		return r;
	}

	private void reload(FAT001Act a, Runnable pick, List<String> want) throws Exception {
		pick.run();
		TestEnv.settle(500, () -> names(a).equals(want));
	}

	private static View row(FAT001Act a) {
		TestEnv.idleFor(10);
		return a.getListView().getChildAt(0);
	}

	private static int dp(FAT001Act a, int dp) {
		return (int) (dp * a.getResources().getDisplayMetrics().density);
	}

	private static View button(FAT001Act a, int i) {
		return ((ViewGroup) a.m_BTN_Categ.getParent()).getChildAt(i);
	}

	/** Rows show the photo's title and, once downloaded, its picture, in the normal row. */
	@Test
	public void rowsShowTitleAndPicture() throws Exception {
		FAT001Act a = open();
		List<String> want = TestEnv.served("feature=popular", "name");
		assertEquals(want, names(a));
		View row = row(a);
		assertEquals(want.get(0), ((TextView) row.findViewById(R.id.lbl_title)).getText().toString());
		ListImageView iv = row.findViewById(R.id.image_pt);
		assertEquals(160, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals(dp(a, 200), iv.getLayoutParams().height);
	}

	/** A screen 600 dp or wider inflates the 600 dp row. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void wideScreenUsesRow600() throws Exception {
		FAT001Act a = open();
		assertEquals(dp(a, 400), row(a).findViewById(R.id.image_pt).getLayoutParams().height);
	}

	/** Scrolling to the footer appends the prefetched page 2 with toast "page=2"; a layout while it loads does not throw. */
	@Test
	public void scrollToEndAppendsNextPage() throws Exception {
		FAT001Act a = open();
		List<String> want = TestEnv.served("feature=popular", "name");
		want.addAll(TestEnv.served("feature=popular&page=2", "name"));
		ShadowToast.reset();
		a.onScroll(a.getListView(), 15, 6, 21);
		Thread.sleep(200);
		a.getListView().layout(0, 0, a.getListView().getWidth(), a.getListView().getHeight() - 1);
		TestEnv.until(() -> "page=2".equals(ShadowToast.getTextOfLatestToast()) && TestEnv.downloaded(a) == 52);
		assertEquals(want, names(a));
	}

	/** When the fetch of page 3 fails, a further scroll does not append page 2 again. */
	@Test
	public void failedNextPageIsNotAppendedAgain() throws Exception {
		FAT001Act a = open();
		List<String> want = TestEnv.served("feature=popular", "name");
		want.addAll(TestEnv.served("feature=popular&page=2", "name"));
		TestEnv.offline(true);
		a.onScroll(a.getListView(), 15, 6, 21);
		TestEnv.settle(100, () -> names(a).size() == 40);
		a.onScroll(a.getListView(), 35, 6, 41);
		TestEnv.settle(100, () -> true);
		assertEquals(want, names(a));
	}

	/** Select photos → editors and Select Photo → upcoming toast the choice and reload page 1 of that feature. */
	@Test
	public void photoTypeReloadsList() throws Exception {
		FAT001Act a = open();
		List<String> editors = TestEnv.served("feature=editors", "name");
		List<String> upcoming = TestEnv.served("feature=upcoming", "name");
		a.m_BTN_Categ.performClick();
		reload(a, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1), editors);
		assertTrue(ShadowToast.showedToast("editors  selected."));
		assertEquals("editors", a.m_BTN_Categ.getText().toString());
		button(a, 2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Photo", shadowOf(d).getTitle().toString());
		reload(a, () -> shadowOf(d).clickOnItem(2), upcoming);
		assertTrue(ShadowToast.showedToast("upcoming  selected."));
	}

	/** The menu button opens the slide menu and, pressed again, keeps it shown while it slides out and then hides it; a tap on the shade closes it too. */
	@Test
	public void slideMenuOpensAndCloses() throws Exception {
		FAT001Act a = open();
		View shade = a.findViewById(R.id.lay_base);
		assertEquals(View.INVISIBLE, shade.getVisibility());
		button(a, 0).performClick();
		assertEquals(View.VISIBLE, shade.getVisibility());
		button(a, 0).performClick();
		assertEquals(View.VISIBLE, shade.getVisibility());
		TestEnv.idleFor(300);
		assertEquals(View.INVISIBLE, shade.getVisibility());
		button(a, 0).performClick();
		TestEnv.idleFor(300);
		assertEquals(View.VISIBLE, shade.getVisibility());
		shade.performClick();
		TestEnv.idleFor(300);
		assertEquals(View.INVISIBLE, shade.getVisibility());
	}

	/** Menu Categories → Landscapes closes the menu and reloads the list with only that category. */
	@Test
	public void menuCategoryReloadsWithCategory() throws Exception {
		FAT001Act a = open();
		List<String> want = TestEnv.served("feature=popular&only=Landscapes", "name");
		button(a, 0).performClick();
		ListView menu = (ListView) a.mSlideView.getChildAt(0);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Landscapes", d.getListView().getAdapter().getItem(4));
		reload(a, () -> shadowOf(d).clickOnItem(4), want);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lay_base).getVisibility());
	}
}
