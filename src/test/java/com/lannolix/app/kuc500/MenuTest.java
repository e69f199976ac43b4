/*
 * Tests FAT001Act's slide-menu entries by position: 3 My photos, 4 Favorites, 5 Slideshow, 6
 * Settings and 7 About. The list is reached through SearchTest.explore and the entries are picked
 * with TestEnv.menu. signIn writes the sign-in state these entries read into Prefs: status OK, the
 * access token and secret for mika_h, and user id 1. started picks a position and asserts which
 * activity it launched.
 */
package com.lannolix.app.kuc500;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lannolix.fw.AppConst;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private AppConst K;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		K = new AppConst();
	}

	private String signIn() throws Exception {
		// The returned array holds the access token at index 0 and its secret at index 1.
		String[] t = TestEnv.signIn("mika_h");
		Prefs.get(RuntimeEnvironment.getApplication()).edit().putString(K.KEY_status500, K.STR_FM001_STAT_OK)
				.putString(K.KEY_Oauth_token500, t[0]).putString(K.KEY_Oauth_token_secret500, t[1])
				.putString(K.KEY_USER_ID, "1").commit();
		// Returned so assertions compare against the same id stored under KEY_USER_ID.
		return "1";
	}

	private static Intent started(FAT001Act a, int pos, Class<?> c) {
		TestEnv.menu(a, pos);
		// getNextStartedActivity consumes the intent, so each call to started checks only the
		// launch its own menu pick caused.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Signed in, My photos lists the user's 18 photos and Favorites the user's favorites, newest first. */
	@Test
	public void myPhotosAndFavoritesListSignedInUsersPhotos() throws Exception {
		String uid = signIn();
		FAT001Act a = SearchTest.explore();
		TestEnv.menu(a, 3);
		List<ItemPT> l = SearchTest.shown(a);
		assertEquals(18, l.size());
		for (ItemPT p : l) {
			assertEquals(uid, p.getUsrId().toString());
		}
		TestEnv.menu(a, 4);
		// Favorites are expected newest first, as three ids in descending order.
		assertEquals(Arrays.asList("130", "125", "108"),
				SearchTest.shown(a).stream().map(p -> p.getId().toString()).collect(Collectors.toList()));
	}

	/** My photos and Favorites ask to sign in first (err_msg_02) when nobody is signed in. */
	@Test
	public void myPhotosAndFavoritesNeedSignIn() throws Exception {
		FAT001Act a = SearchTest.explore();
		TestEnv.menu(a, 3);
		assertEquals("Please sign in first.", TestEnv.dialogMessage());
		// Clearing recorded dialogs makes the second check read the dialog Favorites opens, not
		// the one left by My photos.
		ShadowAlertDialog.reset();
		TestEnv.menu(a, 4);
		assertEquals("Please sign in first.", TestEnv.dialogMessage());
	}

	/** Slideshow starts FAT007Act on the first listed photo with the list's total, search and mode. */
	@Test
	public void slideshowStartsWithListExtras() throws Exception {
		FAT001Act a = SearchTest.explore();
		SearchTest.search(a, "person", "night");
		Intent i = started(a, 5, FAT007Act.class);
		// Expected extras for the single search result: photo id 140, total 1, search key night,
		// type keyword and URL type search. Photo type and category stay empty.
		assertEquals(Arrays.asList("140", "1", "night", "keyword", "search", "", ""),
				Arrays.asList(i.getStringExtra(K.STR_FM001_PT_ID), i.getStringExtra(K.STR_FM001_PT_Total),
						i.getStringExtra(K.STR_FM001_SC_KEY), i.getStringExtra(K.STR_FM001_SC_TYP),
						i.getStringExtra(K.STR_FM001_URL_TYP), i.getStringExtra(K.STR_FM001_PT_TYP),
						i.getStringExtra(K.STR_FM001_PT_CAT)));
	}

	/** Settings opens FAT004Activity; Timer Setting stores 30 sec, 1, 2, 5 min as "30", "1", "2", "5". */
	@Test
	public void settingsTimerStoresChoice() throws Exception {
		// The intent from the Settings pick builds FAT004Activity directly, because Robolectric
		// does not launch started activities by itself.
		FAT004Activity s = Robolectric.buildActivity(FAT004Activity.class, started(SearchTest.explore(), 6, FAT004Activity.class)).setup().get();
		String[] want = {"30", "1", "2", "5"};
		for (int i = 0; i < 4; i++) {
			// Position 1 opens the timer dialog. Dialog item i must store want[i], so 30 seconds
			// is saved as 30 and the minute choices as their minute counts.
			s.getListView().performItemClick(null, 1, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(want[i], Prefs.get(s).getString(K.KEY_TM_VAL, null));
		}
	}

	/** About opens FAT005Activity showing the app name, "version 1.92.1" and the about text. */
	@Test
	public void aboutShowsNameVersionAndText() throws Exception {
		FAT005Activity s = Robolectric.buildActivity(FAT005Activity.class, started(SearchTest.explore(), 7, FAT005Activity.class)).setup().get();
		// Expects the app name, a line break, "version " with the versionName, a blank line, then
		// the about text.
		assertEquals("kuc500\nversion 1.92.1\n\n" + s.getString(R.string.about_text),
				((TextView) s.findViewById(R.id.about)).getText().toString());
	}
}
