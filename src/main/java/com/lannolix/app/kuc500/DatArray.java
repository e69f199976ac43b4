/*
 * Holds static, process-wide state shared between screens. This covers the item list and selected
 * position, the category name list, layout sizes, one scroll position for each of two list kinds,
 * the category type and the port-type flags. Every field is static with no synchronization, so all
 * callers see the same values for as long as the process lives. mItems stays null until
 * setArrayDat is called, so getCategoryCount and getArrayItem throw a NullPointerException before
 * then. The category lookups return nothing useful until init_cat or setItemCat has filled
 * m_ItemCat.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.HttpUtil;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;

public class DatArray {

	
	private static String TAG="DatArray";
	private static ItemPT mItem;
	private static ArrayList<ItemPT> mItems;
	private static	int mPosition=0;
	
	private static int m_PositonHsv_Kbn1 = 0;
	private static int m_PositonHsv_Kbn2 = 0;
	private static int m_CountAd400 = 0;
	private static ArrayList<String> m_ItemCat = new ArrayList<String>();
	private static int m_gWidth = 0;
	private static int m_gHeight = 0;
	private static int m_ColWidth = 0;
	private static int m_ColHeight = 0;
	private static String m_CAT_TYP = "";

	
	private static String m_TYP_PORT_600 = "";
	private static String m_TYP_PORT_800 = "";
	
	private static AppConst m_Const = new AppConst();
	private static StringUtil m_String = new StringUtil();  
	private static HttpUtil m_Http = new HttpUtil();  

	/**
	 * Only the category type, the four sizes and the 800 flag are reset here; the 600 flag, the ad
	 * count, the positions, the item list and the category list keep their values.
	 */
	public static void init_val() throws Exception {
		try {
			m_CAT_TYP = "";		
	    	m_gWidth = 0;
	    	m_gHeight = 0;
	    	m_ColWidth = 0;
	    	m_ColHeight = 0;
	    	
	    	m_TYP_PORT_800 = "";
			
		} catch (Exception e) {
			
		throw e; 
		}
	}

	/**
	 * Builds the category list in display order: all, 11, 09, 23, 08, 18, 12, 13.
	 * getItemCat_position returns indexes into this order.
	 */
	public static void init_cat(Activity ac) throws Exception {
		try {
            // A new list replaces the old one on each call, so repeated calls do not duplicate
            // entries, while a list obtained earlier through getItemCat keeps the old contents.
            m_ItemCat = new ArrayList<String>();

            String cat_al = ac.getResources().getString(R.string.cat_all);
            String cat_11 = ac.getResources().getString(R.string.cat_11);
            String cat_09 = ac.getResources().getString(R.string.cat_09);
            String cat_23 = ac.getResources().getString(R.string.cat_23);
            String cat_08 = ac.getResources().getString(R.string.cat_08);
            String cat_12 = ac.getResources().getString(R.string.cat_12);
            String cat_18 = ac.getResources().getString(R.string.cat_18);
            String cat_13 = ac.getResources().getString(R.string.cat_13);

            m_ItemCat.add(cat_al);
        	m_ItemCat.add(cat_11); 
        	m_ItemCat.add(cat_09); 
        	m_ItemCat.add(cat_23); 
        	m_ItemCat.add(cat_08); 
        	m_ItemCat.add(cat_18); 
        	m_ItemCat.add(cat_12); 
        	m_ItemCat.add(cat_13); 

			
		} catch (Exception e) {
			
		throw e; 
		}
	}
	public 	static void setCountAd400(int src){
		m_CountAd400 = src;
	}
	public 	static int getCountAd400(){
		return m_CountAd400;
	}
	
	public 	static void set_gWidth(int src){
		m_gWidth = src;
	}
	public 	static int get_m_gWidth(){
		return m_gWidth;
	}
	
	public 	static void set_ColWidth(int src){
		m_ColWidth = src;
	}
	public 	static int get_ColWidth(){
		return m_ColWidth;
	}
	
	public 	static void set_ColHeight(int src){
		m_ColHeight = src;
	}
	public 	static int get_ColHeight(){
		return m_ColHeight;
	}
	
	/**
	 * This counts the ItemPT list set by setArrayDat, not the category names in m_ItemCat.
	 */
	public static int getCategoryCount(){
		return mItems.size();
	}
	/**
	 * The reference is stored as given, so later changes the caller makes to that list are seen
	 * here too.
	 */
	public static void setArrayDat(ArrayList<ItemPT> src){	
			mItems = src;	
	}
	public static ArrayList<ItemPT> getArrayDat(){	
		return mItems;	
	}	
	public static ItemPT getArrayItem(int i_num){	
		return mItems.get(i_num);	
	}	
	public static ItemPT get_EQitem(){	
		return mItem;
	}	
	
	public static void setPosition(int src){	
		mPosition = src;	
	}
	public static int getPosition(){	
		return mPosition;	
	}
	

	private static int getPositonHsv_Kbn1(){	
		return m_PositonHsv_Kbn1;	
	}
	private static void setPositonHsv_Kbn1(int src){	
		m_PositonHsv_Kbn1 = src;
	}
	
	
	private static int getPositonHsv_Kbn2(){	
		return m_PositonHsv_Kbn2;	
	}
	private static void setPositonHsv_Kbn2(int src){	
		m_PositonHsv_Kbn2 = src;
	}
	
	
	 
	/**
	 * Any kbn other than NUM_FM110_TypNormal falls into the second slot, so every non-normal kind
	 * shares a single saved position.
	 */
	public static int getPositonHsv_kbn(int kbn){	
		int ret = 0;
		
		if ( kbn == m_Const.NUM_FM110_TypNormal ){
			ret = getPositonHsv_Kbn1();
			
		} else {
			ret = getPositonHsv_Kbn2();
			
		}
		return ret;
	}
	public static void setPositonHsv_kbn(int src, int kbn){	
		if ( kbn == m_Const.NUM_FM110_TypNormal ){
			setPositonHsv_Kbn1(src);
			
		} else {
			setPositonHsv_Kbn2(src);
			
		}
	}
	
	
	
	public 	static void setCAT_TYP(String src){
		m_CAT_TYP = src;
	}
	public 	static String getCAT_TYP(){
		return m_CAT_TYP;
	}
	

	public static String getTYP_PORT_600() {
		return m_TYP_PORT_600;
	}


	public static void setTYP_PORT_600(String src) {
		m_TYP_PORT_600 = src;
	}


	public static void setTYP_PORT_800(String src) {
		m_TYP_PORT_800 = src;
	}


	public static String getTYP_PORT_800() {
		return m_TYP_PORT_800;
	}
	public static void setItemCat(ArrayList<String> src){
		m_ItemCat = src;
	}
	public static ArrayList<String>  getItemCat(){
		return m_ItemCat;
	}

		/**
		 * When the category list is empty, this returns null rather than an empty array, so
		 * callers must check for null.
		 */
		public 	static String[] getItemCat_dim() throws Exception {
			String[] ret = null;
			try {
				int i_max = m_ItemCat.size();
				if ( i_max > 0 ){
					
					ret = new String[ m_ItemCat.size() ];
					for (int i=0; i< i_max; i++){
						String line = m_ItemCat.get(i);
						ret[i] = line;
						
					}
				}
			} catch (Exception e) {
				throw e; 
			}
			return ret;
	}
	
/**
 * Returns the index of the first exact match, or 0 when nothing matches or the list is empty. A
 * miss therefore looks the same as a match on the first entry, which is the "all" category after
 * init_cat. For example, after init_cat, the cat_18 string returns 5.
 */
public 	static int getItemCat_position(String s_cat) throws Exception {
	int ret = 0;
	try {
		int i_max = m_ItemCat.size();
		if ( i_max > 0 ){
			
			for (int i=0; i< i_max; i++){
				String line = m_ItemCat.get(i);
				// The match is case-sensitive, and a null s_cat never equals any entry, so it
				// yields 0.
				if ( line.equals(s_cat) == true ){
					ret = i;
					break;
				}
			}
		}
	} catch (Exception e) {
		throw e; 
	}
	return ret;
}

}
