/*
 * Small holder for one list entry: an id, a text, a mode, a separate String text and two flags
 * marking checked state and title rows, all starting empty or false.
 */
package com.lannolix.app.kuc500;

//各種Item
public class ItemSet {
	// ログ用タグ
	private static final String TAG = "ItemSet";

	private boolean m_Chk=false;
	private boolean m_TYP_TITLE=false;
	String    text="";
	private CharSequence	m_ID="";
	private CharSequence	m_TXT="";
	private CharSequence	m_Mode="";

	// コンストラクタ
	public ItemSet() {
		// Repeats the false defaults already given by the field initializers.
		m_Chk = false;
		m_TYP_TITLE = false;
	}

	/** ID */
	public CharSequence getId() {
		return m_ID;
	}
	public void setId(CharSequence id) {
		m_ID = id;
	}
	/** TXT */
	public CharSequence getTXT() {
		return m_TXT;
	}
	public void setTXT( CharSequence src) {
		m_TXT = src;
	}
	/** MODE*/
	public CharSequence getMode() {
		return m_Mode;
	}
	public void setMode( CharSequence src) {
		m_Mode = src;
	}

	/** CHK*/
	public boolean getChk() {
		return m_Chk;
	}
	public void setChk( boolean src) {
		m_Chk = src;
	}
	/**TITLE typ */
	public boolean getTYP_TITLE() {
		return m_TYP_TITLE;
	}
	public void setTYP_TITLE(boolean src) {
		m_TYP_TITLE = src;
	}

	/** text */
	public String getText() {
		return text;
	}
	public void setText( String src) {
		text = src;
	}
	
}
