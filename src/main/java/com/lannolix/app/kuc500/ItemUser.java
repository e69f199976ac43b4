/*
 * Holds one user's table id and account fields, all starting as 0 or empty strings; only the table
 * id, the id and UID have getters and setters.
 */
package com.lannolix.app.kuc500;

public class ItemUser {
		// ログ用タグ
		private static final String TAG = "ItemUser";

		/**
		 * Long row id, set to 0 again by the constructor.
		 */
		private long       mTblID=0;   //DB識別子
		private String	    m_ID="";    //User_ID
		private String	    m_UserName="";
		private String	    m_FirstName="";
		private String	    m_LastName="";
		private String	    m_FullName="";
		private String	    m_UID="";
		private String	    m_Email="";
		
		// コンストラクタ
		public ItemUser() {
			// ID初期化
			mTblID = 0;
		}
		
		/** DB識別子 */
		public long getTblID() {
			return mTblID;
		}
		public void setTblID(long src) {
			mTblID = src;
		}
		
		/** ID */
		public String getId() {
			return m_ID;
		}
		public void setId(String id) {
			m_ID = id;
		}
		
		/** ID */
		public String getUID() {
			return m_UID;
		}
		public void setUID( String src) {
			m_UID = src;
		}
	}
