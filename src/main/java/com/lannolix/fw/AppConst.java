/*
 * Groups string and number constants as final instance fields, so each user builds its own
 * AppConst and reads from it. They cover the preferences file and key names, list mode names,
 * intent extra keys, feature and search type values, and numeric limits. Day counts for clean-up
 * are kept as text, e.g. "1", which ComDB.delete_oldItem turns into '-1 days'. The avatar file
 * prefix gives names such as ava_12.jpg for uid "12". API endpoints are all built from one base
 * URL.
 */
package com.lannolix.fw;

/**
 * 定数
 */
public class AppConst {
	//--< result >--
	public final String OK_CODE = "OK";
	public final String NG_CODE = "NG";

	//--< preference >--
	public final String KEY_PREF_USR = "pref_usr";
	public final String KEY_status500 = "status500";
	public final String KEY_Oauth_token500 = "oauth_token500";
	public final String KEY_Oauth_token_secret500 = "oauth_token_secret500";
	public final String KEY_USER_ID = "user_id";
	public final String KEY_status = "status_tw";
	public final String KEY_Oauth_token = "oauth_token_tw";
	public final String KEY_Oauth_token_secret = "oauth_token_secret_tw";
	public final String KEY_TM_VAL = "tm_val";
	public final String KEY_DELETE_DAY = "delete_day";
	public final String STR_FM001_STAT_OK = "stat_ok";

	//--< list mode >--
	public final String STR_FM001_STAT_Normal = "normal";
	public final String STR_FM001_STAT_SC = "search";
	public final String STR_FM001_STAT_myPhoto = "myphoto";
	public final String STR_FM001_STAT_favo = "favo";

	//--< intent extra >--
	public final String STR_FM001_PT_ID = "pt_id";
	public final String STR_FM001_PT_URL_B = "pt_url_b";
	public final String STR_FM001_PT_CAT = "pt_cat";
	public final String STR_FM001_PT_TYP = "pt_typ";
	public final String STR_FM001_PT_Total = "pt_total";
	public final String STR_FM001_SC_KEY = "sc_key";
	public final String STR_FM001_SC_TYP = "sc_typ";
	public final String STR_FM001_URL_TYP = "url_typ";
	public final String STR_FM002_MSG_SNS = "msg_sns";
	public final String STR_FM101_LAND_KBN = "land_kbn";
	public final String STR_FM101_PKBN = "pkbn";
	public final String STR_FM101_PT_Name = "pt_name";
	public final String STR_FM101_PT_fName = "pt_fname";
	public final String STR_FM101_PT_fullName = "pt_fullname";

	//--< photo feature >--
	public final String STR_FM101_PT_poplar = "popular";
	public final String STR_FM101_PT_edit = "editors";
	public final String STR_FM101_PT_upcom = "upcoming";

	//--< search type (ms_key.k_typ) >--
	public final String STR_FM006_TYP_KeySearch = "keyword";
	public final String STR_FM006_TYP_KeyTag = "tag";
	public final String STR_FM006_TYP_KeyPerson = "person";

	//--< clean-up (days) >--
	public final String STR_FM004_Del_01 = "1";
	//--< avatar file prefix >--
	public final String STR_HD_AVA = "ava_";

	//--< number >--
	public final int NUM_FM110_TypNormal = 1;
	public final int NUM_FM003_PAGE_One = 20;
	public final int NUM_FM003_CHK_Text = 140;
	public final int NUM_FM001_TM30S = 30;
	public final int NUM_FM001_TM01 = 1;
	public final int NUM_FM001_TM02 = 2;
	public final int NUM_FM001_TM05 = 5;
	public final int NUM_FM101_PAGE_20 = 20;
	public final int NUM_FM101_PAGE_40 = 40;
	public final int NUM_MAX_THREAD_COUNT = 20;
	public final int NUM_MAX_THREAD_COUNT_30 = 30;
	public final int NUM_TIME_THREAD_500 = 500;
	/**
	 * SlideView passes this value to Animation.setDuration, which takes milliseconds.
	 */
	public final int NUM_SLIDE_DURATION_300 = 300;
	public final int NUM_FM001_NEXT_ZAN = 5;
	public final int NUM_DIP600 = 600;

	//--< API >--
	// The base of the photo service's v1 API; the system property kuc500.api points it elsewhere.
	public final String URL_API = System.getProperty("kuc500.api", "https://api.500px.com/v1");
	/**
	 * URL_API is read from the system property kuc500.api once per AppConst instance, and this URL
	 * and the ones after it append a path to it; e.g. a base B gives B + "/oauth/request_token".
	 */
	public final String REQUEST_TOKEN_URL = URL_API + "/oauth/request_token";
	public final String AUTHORIZE_URL = URL_API + "/oauth/authorize";
	public final String ACCESS_TOKEN_URL = URL_API + "/oauth/access_token";
	public final String URL_USERS = URL_API + "/users";
	/**
	 * ComFunc2 builds its list and search requests on this URL, adding either "?" or "/search?"
	 * and then the query parameters.
	 */
	public final String URL_PHOTO = URL_API + "/photos";
	/**
	 * Uses its own scheme rather than http.
	 */
	public final String CALL_BACK_URL = "kuc500://oauth";

	//--< consumer (placeholders) >--
	public final String Consumer_KEY = "consumer-key";
	public final String Consumer_SECRET = "consumer-secret";
	public final String CONSUMER_KEY_TW = "consumer-key-tw";
	public final String CONSUMER_SECRET_TW = "consumer-secret-tw";
}
