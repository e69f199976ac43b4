package com.lannolix.app.kuc500;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.OauthClient;
import com.lannolix.stub.PhotoServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: the photo-service stand-in, fresh databases for each test, and the paused main looper. */
final class TestEnv {
	private static PhotoServer s_Server;

	/**
	 * Starts the stand-in once (it points kuc500.api and twitter4j at itself) and drops the
	 * database singletons, which would otherwise keep an earlier test's files.
	 */
	static PhotoServer setUp() throws Exception {
		if (s_Server == null) {
			s_Server = PhotoServer.start();
		}
		for (Class<?> c : new Class<?>[] {HscDB2.class, SlideDB.class, ImageCacheDB.class, AvatorDB.class}) {
			Field f = c.getDeclaredField("m_Instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		offline(false);
		return s_Server;
	}

	/** Takes the network away (every HTTP connection goes through a proxy on a closed port), or gives it back. */
	static void offline(boolean off) {
		for (String[] p : new String[][] {{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "1"}, {"http.nonProxyHosts", ""}}) {
			if (off) {
				System.setProperty(p[0], p[1]);
			} else {
				System.clearProperty(p[0]);
			}
		}
	}

	/** Runs the main looper while the AsyncTasks work on their threads, until cond holds. */
	static void until(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Moves the main looper's clock on, running what falls due (postDelayed). */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The message of the latest dialog shown, or null. */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Steps the looper by ms until AsyncTask's pool has stayed idle for three steps and cond holds. */
	static void settle(long ms, BooleanSupplier cond) throws Exception {
		ThreadPoolExecutor p = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] q = {0};
		until(() -> {
			idleFor(ms);
			q[0] = p.getActiveCount() == 0 && p.getQueue().isEmpty() ? q[0] + 1 : 0;
			return q[0] > 2 && cond.getAsBoolean();
		});
	}

	/** Clicks position pos of FAT001Act's slide menu. */
	static void menu(FAT001Act a, int pos) {
		((ListView) ((ViewGroup) a.findViewById(R.id.slideView1)).getChildAt(0)).performItemClick(null, pos, pos);
		idleFor(100);
	}

	/** How many photos of the normal kind have their picture downloaded. */
	static int downloaded(Context ctx) {
		try {
			return new ComFunc2().get_dlNum_ByKbn(ctx, 1);
		} catch (Exception e) {
			return -1;
		}
	}

	/** The values of key in the stand-in's photo list for query. */
	static List<String> served(String query, String key) throws Exception {
		URL u = new URL(System.getProperty("kuc500.api") + "/photos?" + query);
		JSONArray a = new JSONObject(new String(u.openStream().readAllBytes(), "UTF-8")).getJSONArray("photos");
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			r.add(a.getJSONObject(i).getString(key));
		}
		return r;
	}

	/** Where the stand-in redirects url (the sign-in page's callback). */
	static String location(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	/** Signs user in against the stand-in with the app's OauthClient; gives the access token and secret. */
	static String[] signIn(String user) throws Exception {
		OauthClient c = new OauthClient();
		c.getRequestToken();
		String cb = location(new AppConst().AUTHORIZE_URL + "?oauth_token=" + c.getReq_token() + "&username=" + user);
		c.getAccessToken(c.getReq_token(), c.getReq_tokenSecret(), Uri.parse(cb).getQueryParameter("oauth_verifier"));
		return new String[] {c.getAc_Token(), c.getAc_TokenSecret()};
	}
}
