/*
 * Tests the search path: menu item 2 of FAT001Act starts FAT006Activity for a result, and the key
 * and kind it hands back in the extras TextResult and TextType decide what the list loads.
 * FAT006Activity keeps a history of keys in the ms_key table, one list per kind and newest first.
 * Typed keys are trimmed and blank ones are ignored.
 */
package com.lannolix.app.kuc500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	/**
	 * settle with an always-true condition just waits until AsyncTask's pool has stayed idle for
	 * three 100 ms steps, so the first page has loaded.
	 */
	static FAT001Act explore() throws Exception {
		FAT001Act a = Robolectric.buildActivity(FAT001Act.class).setup().get();
		TestEnv.settle(100, () -> true);
		return a;
	}

	/**
	 * The cast is unchecked, so callers choose T through an explicit type argument, as keys does
	 * with ItemSearch.
	 */
	static <T> List<T> items(ListAdapter ad) {
		List<T> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add((T) ad.getItem(i));
		}
		return l;
	}

	/**
	 * Waits for at least one row. An empty result makes until fail with "timed out".
	 */
	static List<ItemPT> shown(FAT001Act a) throws Exception {
		TestEnv.settle(100, () -> a.getListAdapter().getCount() > 0);
		return items(a.getListAdapter());
	}

	/**
	 * Opens FAT006Activity from the menu, checks that it was started for a result, then delivers
	 * RESULT_OK with the extras FAT006Activity returns. It gives the ids the list then shows, in
	 * order.
	 */
	static List<String> search(FAT001Act a, String type, String key) throws Exception {
		TestEnv.menu(a, 2);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FAT006Activity.class.getName(), r.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("TextResult", key).putExtra("TextType", type));
		return shown(a).stream().map(p -> p.getId().toString()).collect(Collectors.toList());
	}

	private static List<String> keys(FAT006Activity s) {
		return SearchTest.<ItemSearch>items(s.getListAdapter()).stream().map(i -> i.getKey().toString()).collect(Collectors.toList());
	}

	private static FAT006Activity open() {
		return Robolectric.buildActivity(FAT006Activity.class).setup().get();
	}

	private static void type(FAT006Activity s, String key) {
		((EditText) s.findViewById(R.id.txt_sc)).setText(key);
		s.findViewById(R.id.btn_sc).performClick();
	}

	/**
	 * Compares the four values as one list, so a failure shows all of them together.
	 */
	private static void assertResult(FAT006Activity s, String type, String key) {
		Intent i = shadowOf(s).getResultIntent();
		assertEquals(Arrays.asList(true, Activity.RESULT_OK, key, type), Arrays.asList(s.isFinishing(),
				shadowOf(s).getResultCode(), i.getStringExtra("TextResult"), i.getStringExtra("TextType")));
	}

	/** Menu Search lists the results of the returned kind (person as keyword); cancelled, it toasts "Keyword is Nothing.". */
	@Test
	public void searchListsResultsOfTheReturnedKind() throws Exception {
		FAT001Act a = explore();
		assertEquals(Arrays.asList("140", "109"), search(a, "keyword", "night"));
		assertEquals(Arrays.asList("125", "140", "107", "109", "113"), search(a, "tag", "night"));
		// A "person" search gives the same ids as a "keyword" search, and m_SC_TYPE reads
		// "keyword" afterwards.
		assertEquals(Arrays.asList("140", "109"), search(a, "person", "night"));
		assertEquals("keyword", a.m_SC_TYPE);
		TestEnv.menu(a, 2);
		// A cancelled search with no extras reaches the list as an empty key and shows the toast.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Keyword is Nothing.", ShadowToast.getTextOfLatestToast());
	}

	/** A fresh history holds the two seeded keywords; each kind shows and saves only its own keys. */
	@Test
	public void historyIsSeededAndKeptPerKind() {
		FAT006Activity s = open();
		// Compared as sets because the order of the two seeded keys is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("sunset", "mountain")), new HashSet<>(keys(s)));
		s.findViewById(R.id.btn_typ_ps).performClick();
		assertFalse(s.findViewById(R.id.btn_typ_ps).isEnabled());
		assertEquals(0, keys(s).size());
		// Under btn_typ_ps the padded key comes back trimmed, with kind "tag".
		type(s, " sunset ");
		assertResult(s, "tag", "sunset");
		// After reopening, the keyword kind still has its two keys and the tag kind holds only the
		// saved "sunset".
		s = open();
		assertEquals(2, keys(s).size());
		s.findViewById(R.id.btn_typ_person).performClick();
		assertEquals(0, keys(s).size());
		s.findViewById(R.id.btn_typ_ps).performClick();
		assertEquals(Arrays.asList("sunset"), keys(s));
	}

	/** At most 20 keys show, newest first; a clicked row is returned and moves to the top. */
	@Test
	public void clickedRowIsReturnedAndMovesToTop() {
		// Adds 25 keyword rows k10 to k34 whose create_at seconds match the number, so k34 is the
		// newest. Only the 20 newest, k34 down to k15, should show.
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (int i = 10; i < 35; i++) {
			db.execSQL("insert into ms_key(s_key, k_typ, create_at, s_uid) values (?, 'keyword', ?, '')",
					new Object[] {"k" + i, "2020-01-01 00:00:" + i});
		}
		db.close();
		FAT006Activity s = open();
		List<String> k = keys(s);
		assertEquals(Arrays.asList(20, "k34", "k15"), Arrays.asList(k.size(), k.get(0), k.get(19)));
		// Row 19 is the oldest one shown, k15. Clicking it makes it the newest, so it leads the
		// next list and k34 follows.
		s.getListView().performItemClick(null, 19, 19);
		assertResult(s, "keyword", "k15");
		k = keys(open());
		assertEquals(Arrays.asList(20, "k15", "k34"), Arrays.asList(k.size(), k.get(0), k.get(1)));
	}

	/** A blank typed key does nothing: the screen stays, and leaving reports RESULT_CANCELED. */
	@Test
	public void blankKeyIsIgnored() {
		FAT006Activity s = open();
		type(s, "   ");
		assertFalse(s.isFinishing());
		// Finishing without a chosen key leaves the default result, RESULT_CANCELED.
		s.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}
}
