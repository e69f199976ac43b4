/*
 * Tests sharing a photo on Twitter. TweetCheckAct reads KEY_status from Prefs and, when it is
 * STR_FM001_STAT_OK, forwards the message straight to TweetAct. Otherwise it gets a request token,
 * starts OauthLogin for a result with auth_url, and trades the returned verifier for an access
 * token before opening TweetAct. TweetAct checks the length and posts the status to PhotoServer. A
 * failure at any step shows its cause in a dialog and opens nothing further.
 */
package com.lannolix.app.kuc500;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.widget.EditText;
import com.lannolix.fw.AppConst;
import com.lannolix.stub.PhotoServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TweetTest {
	final AppConst k = new AppConst();
	final Context ctx = RuntimeEnvironment.getApplication();
	PhotoServer server;

	@Before
	public void setUp() throws Exception {
		// The server is kept so that the posted statuses can be read back.
		server = TestEnv.setUp();
	}

	private void assertTweetAct(Intent i, String msg) {
		assertEquals(TweetAct.class.getName(), i.getComponent().getClassName());
		assertEquals(msg, i.getStringExtra(k.STR_FM002_MSG_SNS));
	}

	/** The viewer's tweet opens TweetCheckAct with the message; authorised, it goes on to TweetAct. */
	@Test
	public void viewerTweetWhenAuthorised() throws Exception {
		FAT010Act v = ViewerTest.open(2);
		ViewerTest.press(v, "Tweet");
		Intent i = shadowOf(v).getNextStartedActivity();
		// The expected message is row 2's photo URL followed by " #500px".
		String msg = "http://500px.com/photo/" + ViewerTest.rows.get(2).getId() + " #500px";
		assertEquals(TweetCheckAct.class.getName(), i.getComponent().getClassName());
		assertEquals(msg, i.getStringExtra(k.STR_FM002_MSG_SNS));
		// Marking the status OK makes TweetCheckAct skip sign-in, open TweetAct at once and
		// finish.
		Prefs.get(ctx).edit().putString(k.KEY_status, k.STR_FM001_STAT_OK).commit();
		TweetCheckAct c = Robolectric.buildActivity(TweetCheckAct.class, i).setup().get();
		assertTweetAct(shadowOf(c).getNextStartedActivity(), msg);
		assertTrue(c.isFinishing());
	}

	/** Not authorised, TweetCheckAct signs in via OauthLogin, stores the access token, opens TweetAct. */
	@Test
	public void checkSignsInWhenNotAuthorised() throws Exception {
		Intent i = new Intent(ctx, TweetCheckAct.class).putExtra(k.STR_FM002_MSG_SNS, "m");
		TweetCheckAct c = Robolectric.buildActivity(TweetCheckAct.class, i).setup().get();
		// The request token is fetched in the background, so the test waits for the
		// start-for-result to appear.
		TestEnv.until(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
		String auth = r.intent.getStringExtra("auth_url");
		// The same start also sits on the plain started list; reading it there checks its target.
		assertEquals(OauthLogin.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		OauthLogin l = Robolectric.buildActivity(OauthLogin.class, r.intent).setup().get();
		// location gives the callback URL the sign-in page redirects to, carrying oauth_verifier.
		// Passing it to the WebViewClient makes OauthLogin set RESULT_OK with the verifier and
		// finish, so it returns true.
		assertTrue(shadowOf(l.mWebView).getWebViewClient().shouldOverrideUrlLoading(l.mWebView, TestEnv.location(auth)));
		// Hands OauthLogin's result back to TweetCheckAct in the way the system would.
		shadowOf(c).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		TestEnv.until(() -> shadowOf(c).peekNextStartedActivity() != null);
		SharedPreferences p = Prefs.get(ctx);
		assertEquals(k.STR_FM001_STAT_OK, p.getString(k.KEY_status, ""));
		String token = p.getString(k.KEY_Oauth_token, "");
		// The stored token is non-empty and differs from the request token in auth_url, which
		// shows the exchange stored the access token.
		assertFalse(token.isEmpty() || token.equals(Uri.parse(auth).getQueryParameter("oauth_token")));
		assertTweetAct(shadowOf(c).getNextStartedActivity(), "m");
	}

	/** A request token out of reach, or a wrong verifier, shows its cause and opens no TweetAct. */
	@Test
	public void checkShowsCauseOfFailedSignIn() throws Exception {
		Intent i = new Intent(ctx, TweetCheckAct.class).putExtra(k.STR_FM002_MSG_SNS, "m");
		// With the network gone the request token can't be fetched, so a dialog mentioning
		// "Connect" shows.
		TestEnv.offline(true);
		TweetCheckAct c = Robolectric.buildActivity(TweetCheckAct.class, i).setup().get();
		TestEnv.until(() -> String.valueOf(TestEnv.dialogMessage()).contains("Connect"));
		assertNull(shadowOf(c).getNextStartedActivity());
		TestEnv.offline(false);
		TweetCheckAct c2 = Robolectric.buildActivity(TweetCheckAct.class, i).setup().get();
		TestEnv.until(() -> shadowOf(c2).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadowOf(c2).getNextStartedActivityForResult();
		// Drains the plain started list, so the later assertNull sees only starts made after
		// sign-in.
		shadowOf(c2).getNextStartedActivity();
		OauthLogin l = Robolectric.buildActivity(OauthLogin.class, r.intent).setup().get();
		// A verifier of "bad" makes the server reject the exchange, and the dialog reports "wrong
		// verifier".
		String loc = TestEnv.location(r.intent.getStringExtra("auth_url")).replaceAll("oauth_verifier=[^&]*", "oauth_verifier=bad");
		shadowOf(l.mWebView).getWebViewClient().shouldOverrideUrlLoading(l.mWebView, loc);
		shadowOf(c2).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		TestEnv.until(() -> String.valueOf(TestEnv.dialogMessage()).contains("wrong verifier"));
		assertNull(shadowOf(c2).getNextStartedActivity());
	}

	/** TweetAct prefills " " + URL, takes 1..140 chars, posts the status and closes; a failed post shows its error and stays. */
	@Test
	public void tweetActChecksLengthAndPosts() throws Exception {
		String[] t = TestEnv.signIn("tom.reeve");
		// Real access tokens from signIn let TweetAct's post succeed.
		Prefs.get(ctx).edit().putString(k.KEY_Oauth_token, t[0]).putString(k.KEY_Oauth_token_secret, t[1]).commit();
		Intent i = new Intent(ctx, TweetAct.class).putExtra(k.STR_FM002_MSG_SNS, "http://500px.com/photo/7 #500px");
		TweetAct a = Robolectric.buildActivity(TweetAct.class, i).setup().get();
		EditText e = a.findViewById(R.id.txt_fm03_text);
		assertEquals(" http://500px.com/photo/7 #500px", e.getText().toString());
		e.setText("");
		a.findViewById(R.id.btn_fm03_tweet).performClick();
		assertEquals("[Text] Required input", TestEnv.dialogMessage());
		// "TweetTest " has 10 chars, so 14 copies make exactly 140. Adding "!" gives 141, one past
		// the limit.
		String s = "TweetTest ".repeat(14);
		e.setText(s + "!");
		a.findViewById(R.id.btn_fm03_tweet).performClick();
		assertEquals("max len=140", TestEnv.dialogMessage());
		e.setText(s);
		a.findViewById(R.id.btn_fm03_tweet).performClick();
		TestEnv.until(a::isFinishing);
		// statuses holds the texts the server received, so this proves the post was sent.
		assertTrue(server.statuses().contains(s));
		// Without access tokens the post fails: the error shows and the screen stays open.
		Prefs.get(ctx).edit().clear().commit();
		TweetAct b = Robolectric.buildActivity(TweetAct.class, i).setup().get();
		b.findViewById(R.id.btn_fm03_tweet).performClick();
		TestEnv.until(() -> String.valueOf(TestEnv.dialogMessage()).contains("401"));
		assertFalse(b.isFinishing());
	}
}
