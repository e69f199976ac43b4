/*
 * Builds photo list requests for the API, turns the JSON replies into ItemPT and ItemUser objects,
 * and moves those items into and out of the local databases. get_photo fetches one page and hands
 * the text to parse_post, which also records total_pages for getTotalPage. proc_regByTran stores a
 * page in HscDB2 and SlideDB, set_itemPT rebuilds items from HscDB2 rows, and the com_delete
 * methods clear old cache rows, list rows and avatar files. Each instance carries its own
 * m_TotalPage, so read getTotalPage from the same instance right after parsing.
 */
package com.lannolix.fw;

import android.content.Context;
import android.database.Cursor;

import com.lannolix.app.kuc500.DatArray;
import com.lannolix.app.kuc500.ItemPT;
import com.lannolix.app.kuc500.ItemUser;
import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.app.kuc500.db.SlideDB;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 共通処理 (写真 API / DB)
 */
public class ComFunc2 {
	private static final String TAG = "ComFunc2";
	private static final String ENC = "UTF-8";

	AppConst   m_Const  = new AppConst();
	StringUtil m_String = new StringUtil();
	HttpUtil   m_Http   = new HttpUtil();

	// 直近に解析した一覧の total_pages
	private int m_TotalPage = 0;

	/**
	 * 写真一覧を取得する (検索 / feature)
	 */
	public ArrayList<ItemPT> get_photo(String stat, int page, String sc_type, String sc_key,
			String pt_typ, String cat_nu, String cat_typ) throws Exception {
		ArrayList<ItemPT> ret = null;
		try {
			String s_url = "";
			// stat must not be null; any value other than the search mode builds a feature
			// request.
			if (stat.equals(m_Const.STR_FM001_STAT_SC)) {
				//--< search >--
				s_url = m_Const.URL_PHOTO + "/search?consumer_key=" + URLEncoder.encode(m_Const.Consumer_KEY, ENC);
				// URLEncoder form-encodes the key, e.g. "red car" becomes "red+car"; any type
				// other than tag, null included, searches by term.
				if (m_Const.STR_FM006_TYP_KeyTag.equals(sc_type)) {
					s_url += "&tag=" + URLEncoder.encode(sc_key, ENC);
				} else {
					s_url += "&term=" + URLEncoder.encode(sc_key, ENC);
				}
			} else {
				//--< feature >--
				String s_feature = m_Const.STR_FM101_PT_poplar;
				if (m_String.Is_nullOrEmpty(pt_typ)) {
					s_feature = pt_typ;
				}
				s_url = m_Const.URL_PHOTO + "?consumer_key=" + URLEncoder.encode(m_Const.Consumer_KEY, ENC)
						+ "&feature=" + URLEncoder.encode(s_feature, ENC);
				// 先頭 (all) 以外のカテゴリ選択時のみ
				if (DatArray.getItemCat_position(cat_typ) > 0) {
					s_url += "&only=" + URLEncoder.encode(cat_typ, ENC);
				}
			}
			// Sizes 3 and 4 are the two that parse_post reads; e.g. page 2 appends
			// "&image_size[]=3&image_size[]=4&page=2".
			s_url += "&image_size[]=3&image_size[]=4&page=" + String.valueOf(page);

			// The response bytes are decoded as UTF-8 before parsing.
			String res = new String(m_Http.getBmpFromURL(s_url), ENC);
			ret = parse_post(res, page);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/**
	 * 写真一覧 JSON → ItemPT リスト
	 */
	public ArrayList<ItemPT> parse_post(String json, int page) throws Exception {
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		try {
			JSONObject root = new JSONObject(json);
			// optInt gives 0 when total_pages is missing, and the field is overwritten even if
			// parsing then fails.
			m_TotalPage = root.optInt("total_pages");
			// A reply without a photos array throws JSONException, which is passed on to the
			// caller.
			JSONArray photos = root.getJSONArray("photos");
			for (int i=0; i<photos.length(); i++) {
				JSONObject p = photos.getJSONObject(i);
				ItemPT item = new ItemPT();
				item.setId(get_str(p, "id"));
				item.setName(get_str(p, "name"));
				item.setDesc(get_str(p, "description"));
				item.setCateg(get_str(p, "category"));
				item.setRating(get_str(p, "rating"));
				item.setCreate_at(get_str(p, "created_at"));
				item.setCamera(get_str(p, "camera"));
				item.setLens(get_str(p, "lens"));
				item.setFocal(get_str(p, "focal_length"));
				item.setIso(get_str(p, "iso"));
				item.setShutter(get_str(p, "shutter_speed"));
				item.setAperture(get_str(p, "aperture"));
				item.setLocation(get_str(p, "location"));
				//--< images: 3=thumb, 4=large >--
				JSONArray imgs = p.optJSONArray("images");
				if (imgs != null) {
					// When several entries share a size, the last one wins.
					for (int j=0; j<imgs.length(); j++) {
						JSONObject img = imgs.getJSONObject(j);
						int size = img.optInt("size");
						if (size == 3) {
							item.setUrl_img_t(get_str(img, "url"));
						} else if (size == 4) {
							item.setImageURL(get_str(img, "url"));
						}
					}
				}
				//--< user >--
				JSONObject usr = p.optJSONObject("user");
				if (usr != null) {
					item.setUsrId(get_str(usr, "id"));
					item.setUsr_fullName(get_str(usr, "fullname"));
					item.setUsrAvator(get_str(usr, "userpic_url"));
				}
				// Each item keeps the request page, which HscDB2 and SlideDB later store as p_num.
				item.setPnum(page);
				ret.add(item);
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 直近の total_pages */
	public int getTotalPage() {
		return m_TotalPage;
	}

	/**
	 * /users JSON → ItemUser
	 */
	public ItemUser parse_user(String json) throws Exception {
		ItemUser ret = new ItemUser();
		try {
			JSONObject root = new JSONObject(json);
			JSONObject usr = root.getJSONObject("user");
			String s_id = get_str(usr, "id");
			// The same user id fills both the id and the UID.
			ret.setId(s_id);
			ret.setUID(s_id);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/**
	 * HscDB2 に一括登録し、SlideDB にも登録する (リスト順)
	 */
	public void proc_regByTran(ArrayList<ItemPT> list, Context ctx, int kbn, int page) throws Exception {
		try {
			HscDB2 db = HscDB2.getInstance(ctx);
			// HscDB2 rows are committed in one transaction before SlideDB is touched, so if a
			// slide insert then fails, the list rows stay and the remaining slides are skipped.
			db.insert_byTran(list, kbn, page);

			SlideDB sl = SlideDB.getInstance(ctx);
			for (int i=0; i<list.size(); i++) {
				// Photos already in SlideDB are ignored, so the slide order follows the first time
				// each id was stored.
				sl.insert_byItem(list.get(i));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * HscDB2 の行 → ItemPT
	 */
	public ItemPT set_itemPT(Cursor c, int page) throws Exception {
		ItemPT item = new ItemPT();
		try {
			// The cursor must be positioned on a row and carry every tb_show column, as the cursor
			// from find_showItem does; the cursor from find_tblId, with only _id, does not fit.
			item.setTblID(c.getLong(c.getColumnIndex("_id")));
			item.setId(c.getString(c.getColumnIndex("pid")));
			item.setName(c.getString(c.getColumnIndex("name")));
			item.setDesc(c.getString(c.getColumnIndex("descr")));
			item.setUrl_img_t(c.getString(c.getColumnIndex("url_img_t")));
			item.setImageURL(c.getString(c.getColumnIndex("url_img")));
			item.setUsrId(c.getString(c.getColumnIndex("usr_id")));
			item.setUsr_fullName(c.getString(c.getColumnIndex("usr_fullname")));
			item.setUsrAvator(c.getString(c.getColumnIndex("usr_avator")));
			item.setCamera(c.getString(c.getColumnIndex("camera")));
			item.setLens(c.getString(c.getColumnIndex("lens")));
			item.setFocal(c.getString(c.getColumnIndex("focal")));
			item.setIso(c.getString(c.getColumnIndex("iso")));
			item.setShutter(c.getString(c.getColumnIndex("shutter")));
			item.setAperture(c.getString(c.getColumnIndex("aperture")));
			item.setCreate_at(c.getString(c.getColumnIndex("create_at")));
			item.setLocation(c.getString(c.getColumnIndex("location")));
			item.setRating(c.getString(c.getColumnIndex("rating")));
			item.setCateg(c.getString(c.getColumnIndex("categ")));
			// Uses the page argument, not the row's p_num column.
			item.setPnum(page);
		} catch (Exception e) {
			throw e;
		}
		return item;
	}

	/**
	 * kbn の行のうち画像ダウンロード済の件数
	 */
	public int get_dlNum_ByKbn(Context ctx, int kbn) throws Exception {
		int ret = 0;
		try {
			HscDB2 db = HscDB2.getInstance(ctx);
			ImageCacheDB cache = ImageCacheDB.getInstance(ctx);
			// A start of 0 and a limit of Integer.MAX_VALUE take every row of that kbn; each row
			// then costs one more query on the cache database.
			Cursor c = db.find_showItem(0, Integer.MAX_VALUE, kbn);
			if (c.moveToFirst()) {
				do {
					String pid = c.getString(c.getColumnIndex("pid"));
					Cursor c2 = cache.existsFile_byId(pid);
					if (c2.moveToFirst()) {
						ret++;
					}
					c2.close();
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/**
	 * 画像キャッシュ: days 日より古い行とファイルを削除
	 */
	public void com_deleteDb_day(Context ctx, String days) throws Exception {
		try {
			ImageCacheDB db = ImageCacheDB.getInstance(ctx);
			Cursor c = db.find_oldItem(days);
			if (c.moveToFirst()) {
				do {
					String s_fnm = c.getString(c.getColumnIndex("fileName"));
					if (m_String.Is_nullOrEmpty(s_fnm)) {
						ctx.deleteFile(s_fnm);
					}
				} while (c.moveToNext());
			}
			c.close();
			// Files are removed first because the rows that name them are gone once delete_oldItem
			// runs.
			db.delete_oldItem(days);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 表示一覧: days 日より古い行を削除
	 */
	public void com_deleteShowDB(Context ctx, String days) throws Exception {
		try {
			HscDB2 db = HscDB2.getInstance(ctx);
			db.delete_oldItem(days);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * アバター: 全行とファイルを削除
	 */
	public void com_deleteDb_avator(Context ctx) throws Exception {
		try {
			AvatorDB db = AvatorDB.getInstance(ctx);
			Cursor c = db.find_all();
			if (c.moveToFirst()) {
				do {
					String s_uid = c.getString(c.getColumnIndex("uid"));
					// Avatar files are found by a name built from the uid, e.g. uid "12" gives
					// ava_12.jpg; deleteFile on a missing file just returns false.
					ctx.deleteFile(m_Const.STR_HD_AVA + s_uid + ".jpg");
				} while (c.moveToNext());
			}
			c.close();
			db.delete_all();
		} catch (Exception e) {
			throw e;
		}
	}

	/** null / 欠落は "" */
	private String get_str(JSONObject obj, String key) {
		String ret = "";
		// isNull is true for a missing key and for JSON null, and both give ""; numbers come back
		// as text, e.g. 123 as "123".
		if (obj.isNull(key) == false) {
			ret = obj.optString(key);
		}
		return ret;
	}
}
