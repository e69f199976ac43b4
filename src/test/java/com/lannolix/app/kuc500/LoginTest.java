/*
 * Robolectric tests of LoginAct's launch and sign-in flow, each starting from TestEnv.setUp.
 * launch builds the activity and waits for its first 20 image downloads, and ListTest also uses
 * it. Tests idle 5000 ms of looper time to pass the screen's timer before the buttons are used.
 * signIn drives the OAuth round trip. It clicks Sign, takes the started OauthLogin intent and
 * follows its auth_url to the callback location. That location goes into OauthLogin's
 * WebViewClient, and the resulting code and intent are handed back to LoginAct as an activity
 * result.
 */
package com.lannolix.app.kuc500;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.fw.AppConst;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final AppConst k = new AppConst();

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	/**
	 * Package-visible so other tests share the same start. It returns only once TestEnv.downloaded
	 * reports 20 images, the number of page-1 rows checked below.
	 */
	static LoginAct launch() throws Exception {
		LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		TestEnv.until(() -> TestEnv.downloaded(a) == 20);
		return a;
	}

	/** Launch: "Now Loading" over a stale-free page 1 in HscDB2, SlideDB and the image cache, then both buttons after 5 s. */
	@Test
	public void launchLoadsFirstPageThenShowsButtons() throws Exception {
		// Plants a kind-1 row with pid 999 before launch. The later check that the listed ids
		// equal exactly the served ones shows that launch drops rows already present.
		HscDB2.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("insert into tb_show (pid, kbn) values ('999', 1)");
		LoginAct a = launch();
		View p = a.findViewById(R.id.progress1);
		assertEquals(View.VISIBLE, p.getVisibility());
		// Child 1 of the progress group is the label that holds the loading text.
		assertEquals("Now Loading...", ((TextView) ((ViewGroup) p).getChildAt(1)).getText().toString());
		assertEquals(View.INVISIBLE, a.mBtn_Explore.getVisibility());
		// Start 0 and limit 100 exceed the 20 rows, so the cursor holds every kind-1 row stored.
		Cursor c = HscDB2.getInstance(a).find_showItem(0, 100, 1);
		assertEquals(20, c.getCount());
		List<String> ids = new ArrayList<>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("pid")));
		}
		c.close();
		assertEquals(TestEnv.served("feature=popular", "id"), ids);
		// count_lastItem counts rows after the given id, as the RulesTest case shows, so passing 0
		// counts them all.
		c = SlideDB.getInstance(a).count_lastItem(0);
		c.moveToFirst();
		assertEquals(20, c.getInt(0));
		c.close();
		assertTrue(ShadowLog.getLogsForTag("LogAdListener").stream().anyMatch(l -> l.msg.contains("onAdFailedToLoad")));
		// Advances the looper past the 5-second timer that hides the progress view and reveals the
		// buttons.
		TestEnv.idleFor(5000);
		assertEquals(View.GONE, p.getVisibility());
		assertEquals(View.VISIBLE, a.mBtn_Sign.getVisibility());
		assertEquals(View.VISIBLE, a.mBtn_Explore.getVisibility());
	}

	/** A failed page-1 load shows err_msg_01. */
	@Test
	public void failedLoadShowsError() throws Exception {
		String api = System.getProperty("kuc500.api");
		LoginAct a;
		try {
			// Port 1 on the loopback address makes the page-1 load fail. The finally block puts
			// the old value back so later tests use the normal API address again.
			System.setProperty("kuc500.api", "http://127.0.0.1:1/v1");
			a = Robolectric.buildActivity(LoginAct.class).setup().get();
		} finally {
			System.setProperty("kuc500.api", api);
		}
		String msg = a.getString(R.string.err_msg_01);
		// Polls until the dialog shown carries exactly the err_msg_01 text.
		TestEnv.until(() -> msg.equals(TestEnv.dialogMessage()));
	}

	/** Sign with the service out of reach shows the failure and opens no sign-in page. */
	@Test
	public void signOfflineShowsError() throws Exception {
		LoginAct a = launch();
		TestEnv.idleFor(5000);
		// Going offline only after launch and the timer lets page 1 load, so only the Sign request
		// fails.
		TestEnv.offline(true);
		a.mBtn_Sign.performClick();
		TestEnv.until(() -> String.valueOf(TestEnv.dialogMessage()).contains("Connect"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Explore opens the photo list and closes the login screen. */
	@Test
	public void exploreOpensList() throws Exception {
		LoginAct a = launch();
		TestEnv.idleFor(5000);
		a.mBtn_Explore.performClick();
		assertEquals(FAT001Act.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns LoginAct's shadow once the OAuth result has been delivered, so callers can wait for
	 * what LoginAct starts next. A non-null verifier replaces the oauth_verifier value in the
	 * callback URL.
	 */
	private static ShadowActivity signIn(LoginAct a, String verifier) throws Exception {
		TestEnv.idleFor(5000);
		a.mBtn_Sign.performClick();
		ShadowActivity s = shadowOf(a);
		TestEnv.until(() -> s.peekNextStartedActivity() != null);
		Intent in = s.getNextStartedActivity();
		assertEquals(OauthLogin.class.getName(), in.getComponent().getClassName());
		String loc = TestEnv.location(in.getStringExtra("auth_url"));
		if (verifier != null) {
			// The pattern swaps the value up to the next ampersand or the end, leaving other query
			// parameters as they were.
			loc = loc.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
		}
		OauthLogin o = Robolectric.buildActivity(OauthLogin.class, in).setup().get();
		// True means OauthLogin took over the callback URL, and it must then have finished with a
		// result to return.
		assertTrue(shadowOf(o.mWebView).getWebViewClient().shouldOverrideUrlLoading(o.mWebView, loc));
		assertTrue(o.isFinishing());
		s.receiveResult(in, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		return s;
	}

	/** Sign in stores the access token, STAT_OK and the user id and opens the list. */
	@Test
	public void signInStoresTokenAndOpensList() throws Exception {
		LoginAct a = launch();
		ShadowActivity s = signIn(a, null);
		// The access-token exchange runs after the result is received, so FAT001Act only starts
		// later and has to be polled for.
		TestEnv.until(() -> s.peekNextStartedActivity() != null);
		assertEquals(FAT001Act.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		SharedPreferences p = Prefs.get(a);
		assertEquals(k.STR_FM001_STAT_OK, p.getString(k.KEY_status500, ""));
		assertFalse(p.getString(k.KEY_Oauth_token500, "").isEmpty());
		assertFalse(p.getString(k.KEY_Oauth_token_secret500, "").isEmpty());
		assertEquals("1", p.getString(k.KEY_USER_ID, ""));
	}

	/** A launch with STAT_OK stored hides Sign but shows Explore. */
	@Test
	public void signedInLaunchHidesSign() throws Exception {
		// commit writes synchronously, so the status is in place before the activity reads it
		// during setup.
		Prefs.get(RuntimeEnvironment.getApplication()).edit().putString(k.KEY_status500, k.STR_FM001_STAT_OK).commit();
		LoginAct a = launch();
		TestEnv.idleFor(5000);
		assertEquals(View.GONE, a.mBtn_Sign.getVisibility());
		assertEquals(View.VISIBLE, a.mBtn_Explore.getVisibility());
	}

	/** A wrong verifier leaves the user signed out with the access-token error dialog. */
	@Test
	public void wrongVerifierShowsError() throws Exception {
		LoginAct a = launch();
		signIn(a, "bad");
		// With a wrong verifier the exchange fails, and the status stays at the "" default, so the
		// user remains signed out.
		TestEnv.until(() -> "system error, fail get AccessToken .".equals(TestEnv.dialogMessage()));
		assertEquals("", Prefs.get(a).getString(k.KEY_status500, ""));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
