/*
 * Holds one string check that returns true only for a non-null string of at least one character.
 */
package com.lannolix.fw;

/**
 * 文字列ユーティリティ
 */
public class StringUtil {
	private static final String TAG = "StringUtil";

	/**
	 * 値あり判定: null でも空文字でもなければ true
	 */
	public boolean Is_nullOrEmpty(String src) {
		boolean ret = false;
		if (src != null) {
			if (src.length() > 0) {
				ret = true;
			}
		}
		return ret;
	}
}
