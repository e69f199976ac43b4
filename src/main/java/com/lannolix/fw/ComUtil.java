/*
 * Small Android helpers that share nothing but a log tag, so any instance can call them in any
 * order. Two methods show a one-button AlertDialog whose OK, having no listener, only dismisses
 * it. One reads the app's versionName through PackageManager. One converts the display's pixel
 * size into density-independent units.
 */
package com.lannolix.fw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

/**
 * 共通処理
 */
public class ComUtil {
	private static final String TAG = "ComUtil";

	/**
	 * エラーダイアログ (メッセージ + OK)
	 */
	public void errorDialog(Context ctx, String msg) {
		new AlertDialog.Builder(ctx)
			.setMessage(msg)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * ダイアログ表示 (タイトル + メッセージ + OK)
	 */
	public void showDialog(Context ctx, String title, String msg) {
		new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * versionName を取得する (取れなければ "")
	 */
	public String comGet_VersionName02(Context ctx) {
		String ret = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			ret = info.versionName;
		} catch (Exception e) {
			// Logs the exception's simple class name with its stack trace, then falls through to
			// return the initial value.
			Log.e(TAG, e.getClass().getSimpleName(), e);
		}
		return ret;
	}

	/**
	 * 画面サイズ (dp)
	 */
	public Point get_pointByDensity(Display display, Resources res) {
		Point ret = new Point();
		try {
			display.getSize(ret);
			float density = res.getDisplayMetrics().density;
			// Pixels are divided by the density and the cast truncates toward zero. A 1080-pixel
			// width at density 2.75 gives 392.7, stored as 392.
			ret.x = (int) (ret.x / density);
			ret.y = (int) (ret.y / density);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
