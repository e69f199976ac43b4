/*
 * Holds a search key and a UID as CharSequence values, both starting empty; only the key has a
 * getter here.
 */
package com.lannolix.app.kuc500;

//検索キーItem
public class ItemSearch {
	// ログ用タグ
	private static final String TAG = "ItemSearch";

	private CharSequence	m_Key="";
	private CharSequence	m_UID="";

	// コンストラクタ
	public ItemSearch() {
	}

	/** KEY */
	public CharSequence getKey() {
		return m_Key;
	}
	public void setKey( CharSequence src) {
		m_Key = src;
	}
	/** UID */
	public void setUID( CharSequence src) {
		m_UID = src;
	}
}
