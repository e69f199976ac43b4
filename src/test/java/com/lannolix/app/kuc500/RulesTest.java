/*
 * Checks the rules behind the app's helpers directly against the photo service: StringUtil's text
 * check, how ComFunc2.get_photo builds its request, the fields parse_post maps, and SlideDB,
 * HscDB2 and ImageCacheDB queries. The helpers ids, pids and first turn results into plain lists
 * or ints. pids and first close the cursor they read. get fixes page 1 and an empty sixth argument
 * so each case varies only status, search type, key, photo type and category.
 */
package com.lannolix.app.kuc500;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import com.lannolix.app.kuc500.db.*;
import com.lannolix.fw.*;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	final Context ctx = RuntimeEnvironment.getApplication();
	final ComFunc2 f = new ComFunc2();

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	static List<String> ids(List<ItemPT> l) {
		return l.stream().map(i -> i.getId().toString()).collect(Collectors.toList());
	}

	private List<String> pids(Cursor c, String... col) {
		List<String> l = new ArrayList<>();
		while (c.moveToNext()) l.add(c.getString(c.getColumnIndex(col.length > 0 ? col[0] : "pid")));
		c.close();
		return l;
	}

	private int first(Cursor c) {
		c.moveToFirst();
		int i = c.getInt(0);
		c.close();
		return i;
	}

	private ArrayList<ItemPT> get(String stat, String scType, String key, String pt, String cat) throws Exception {
		return f.get_photo(stat, 1, scType, key, pt, "", cat);
	}

	/** Is_nullOrEmpty is true only for text, as every caller reads it. */
	@Test
	public void isNullOrEmptyMeansHasText() {
		StringUtil s = new StringUtil();
		assertTrue(s.Is_nullOrEmpty("a"));
		assertFalse(s.Is_nullOrEmpty(""));
		assertFalse(s.Is_nullOrEmpty(null));
	}

	/** get_photo: keyword vs tag search, popular by default, only= for a chosen category but not for "all". */
	@Test
	public void getPhotoBuildsTheRequest() throws Exception {
		// The Activity is created but not started, and it is passed before the category cases
		// below run.
		DatArray.init_cat(Robolectric.buildActivity(Activity.class).get());
		assertEquals(asList("127", "113"), ids(get("search", "keyword", "sunset", "", "")));
		assertEquals(asList("106", "127"), ids(get("search", "tag", "sunset", "", "")));
		// An empty photo type must return the same ids as popular, the default feature.
		assertEquals(ids(get("normal", "", "", "popular", "")), ids(get("normal", "", "", "", "")));
		assertEquals("106", get("normal", "", "", "upcoming", "").get(0).getId().toString());
		ArrayList<ItemPT> food = get("normal", "", "", "", "Food");
		assertEquals(6, food.size());
		assertTrue(food.stream().allMatch(i -> i.getCateg().toString().equals("Food")));
		// "All" adds no only= filter, so the full 20-item page comes back.
		assertEquals(20, get("normal", "", "", "", "All").size());
	}

	/** parse_post maps the ids, size 3 / size 4 image URLs and the user; getTotalPage gives total_pages. */
	@Test
	public void parsePostReadsFields() throws Exception {
		AppConst k = new AppConst();
		ArrayList<ItemPT> l = f.parse_post(new String(new HttpUtil().getBmpFromURL(k.URL_PHOTO + "?feature=popular"), "UTF-8"), 1);
		// Image and avatar URLs are built on the API address with its trailing /v1 removed.
		String base = k.URL_API.replace("/v1", "");
		ItemPT i = l.get(0);
		assertEquals(3, f.getTotalPage());
		assertEquals(20, l.size());
		assertEquals("130", i.getId().toString());
		assertEquals(base + "/img/130/3.png", i.getUrl_img_t().toString());
		assertEquals(base + "/img/130/4.png", i.getImageURL().toString());
		assertEquals("3", i.getUsrId().toString());
		assertEquals("Lena Kovač", i.getUsr_fullName().toString());
		assertEquals(base + "/userpic/3.png", i.getUsrAvator().toString());
	}

	/** SlideDB next row and rows after; HscDB2.find_showItem start, limit and kind; ImageCacheDB empty until downloaded. */
	@Test
	public void dbQueries() throws Exception {
		ArrayList<ItemPT> l = get("normal", "", "", "", "");
		List<String> p = ids(l);
		SlideDB sl = SlideDB.getInstance(ctx);
		// insert_byItem returns the new row id, used below as the point after which rows are
		// counted.
		int first = (int) sl.insert_byItem(l.get(0));
		sl.insert_byItem(l.get(1));
		sl.insert_byItem(l.get(2));
		// Of the three rows inserted, one follows first directly, and two lie after it in all.
		assertEquals(p.subList(1, 2), pids(sl.find_nextItem(first)));
		assertEquals(2, first(sl.count_lastItem(first)));
		HscDB2 db = HscDB2.getInstance(ctx);
		// Four items are stored as kind 1 and two as kind 2, so each query below can be checked
		// against a known slice of ids.
		db.insert_byTran(new ArrayList<>(l.subList(0, 4)), 1, 1);
		db.insert_byTran(new ArrayList<>(l.subList(4, 6)), 2, 1);
		int id1 = first(db.find_tblId(p.get(1)));
		// find_showItem reads from the given row id inclusive, within one kind: from p[1] it
		// yields p[1] to p[3], and a limit of 2 stops at p[2].
		assertEquals(p.subList(1, 4), pids(db.find_showItem(id1, 20, 1)));
		assertEquals(p.subList(1, 3), pids(db.find_showItem(id1, 2, 1)));
		assertEquals(p.subList(4, 6), pids(db.find_showItem(0, 20, 2)));
		ImageCacheDB ic = ImageCacheDB.getInstance(ctx);
		ic.insert_byTran(l);
		// insert_byTran registers items without a file name, so existsFile_byId finds nothing
		// until update_byFile records one.
		assertTrue(pids(ic.existsFile_byId(p.get(0)), "fileName").isEmpty());
		ic.update_byFile(p.get(0), "img_x.jpg", "image/png");
		assertEquals(asList("img_x.jpg"), pids(ic.existsFile_byId(p.get(0)), "fileName"));
	}
}
