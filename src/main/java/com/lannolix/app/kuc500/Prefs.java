package com.lannolix.app.kuc500;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannolix.fw.AppConst;

/**
 * The one preferences file (KEY_PREF_USR) that TokenTask, AccessTask and TweetCheckAct write.
 */
public class Prefs {
	private static AppConst m_Const = new AppConst();

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
	}
}
