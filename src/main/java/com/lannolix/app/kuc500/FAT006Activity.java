/*
 * An Android list screen lets the user pick or type a search key of one of three kinds, keeps
 * recent keys in the SQLite table ms_key, and returns the chosen key to the caller as an activity
 * result. onCreate wires the views and calls init_proc, which opens the database, seeds default
 * keys when the table is empty, loads the keys of the current kind and attaches the adapter. The
 * onClick_typ_ handlers switch m_TYP_Disp and reload the list. Tapping a row or the search button
 * stores the key with a fresh timestamp through proc_add and finishes with RESULT_OK. init_proc
 * must open mDb before any query runs, and onDestroy closes it.
 */
package com.lannolix.app.kuc500;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;

import java.util.ArrayList;

public class FAT006Activity extends ListActivity 
							implements View.OnClickListener {
	private static final String TAG = "FAT006Activity";
	/**
	 * Extra keys for the result Intent; TEXT_LENGTH is only filled when the key comes from the
	 * search box, never from a list row.
	 */
	public static final String TEXT_TYPE = "TextType";
	public static final String TEXT_RESULT = "TextResult";	
	public static final String TEXT_LENGTH = "TextLength";
	private ProgressDialog m_Progress;
	/**
	 * Active key kind: it filters the list query, is stored as k_typ on every insert and is
	 * returned as TEXT_TYPE.
	 */
	private String m_TYP_Disp ="" ;
	/**
	 * Chosen key; finish() treats an empty value as a cancel.
	 */
	private String m_Result ="" ;
	private String m_UserID ="" ;
	private AdapterSC mAdapter;
	private SQLiteDatabase mDb;
    /**
     * onListItemClick reads rows from this list by position, so it must be the same list the
     * adapter is built on and filled through.
     */
    private ArrayList<ItemSearch> mItems  = new ArrayList<ItemSearch> ();
    private Button m_BTN_TYP_sc ;
    private Button m_BTN_TYP_ps ;
    private Button m_BTN_TYP_person ;

	private ComFunc2 m_Func2 = new ComFunc2();
	private ComUtil m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fat006);        
        try {
            // Reassigned before the adapter is built, so the adapter receives this instance.
            mItems = new ArrayList<ItemSearch>();      
            mAdapter = new AdapterSC(this, mItems);

            m_BTN_TYP_sc = (Button) findViewById(R.id.btn_typ_sc);
            m_BTN_TYP_ps = (Button) findViewById(R.id.btn_typ_ps);
            m_BTN_TYP_person = (Button) findViewById(R.id.btn_typ_person);
            ImageButton btn = (ImageButton) findViewById(R.id.btn_sc);
            btn.setOnClickListener(this);

            // Must run after the adapter exists, because exec_dispray clears and fills it.
            init_proc();
        } catch (Exception e) {
        	 e.printStackTrace();
        	 m_Util.errorDialog(this, e.toString());
        }    
    }   

    private void init_proc() throws Exception {
    	try {
    		// Set before seeding, because proc_add stores m_TYP_Disp as the kind of the default
    		// keys.
    		this.m_TYP_Disp = m_Const.STR_FM006_TYP_KeySearch;
    		m_Result = "";
    		
            DbHelper h = new DbHelper(this.getApplicationContext());            
            try {
            	mDb = h.getWritableDatabase();            	
            } catch (SQLiteException e) {
                // Falls back to a read-only handle when a writable one cannot be opened.
                mDb = h.getReadableDatabase();
            } 

            // Seed the default keywords when the table is empty
            int i_cnt = get_MsCount();
            // The count covers every kind, so seeding happens only when no key of any kind is
            // stored.
            if (i_cnt < 1) {
            	init_keyAdd();
            	Thread.sleep(100);
            }
            
            exec_dispray( m_TYP_Disp );
	        //検索結果をListViewにセット
	        setListAdapter(mAdapter);
    	} catch (Exception e)  {
    		throw e;
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
        	// If init_proc failed before opening the database, mDb is null and the resulting
        	// exception is caught here.
        	this.mDb.close();
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }    
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    ItemSearch item = mItems.get(position);
	    m_Result = item.getKey().toString();

	    try {
			// A failure to record the key is only logged; the key is still returned to the caller.
			proc_add( m_Result );
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	    
        Intent i = new Intent();
        i.putExtra( TEXT_TYPE, m_TYP_Disp);
        i.putExtra( TEXT_RESULT, m_Result);
        setResult(RESULT_OK, i);
        finish();
	}

	/**
	 * Disables only the button of the active kind and enables the other two; a kind matching none
	 * of the three leaves all buttons unchanged.
	 */
	private void set_btnEnable( String s_typ )  throws Exception {
		try {
			if ( s_typ.equals( m_Const.STR_FM006_TYP_KeySearch) ) {
		    	m_BTN_TYP_sc.setEnabled(false);
		    	m_BTN_TYP_ps.setEnabled(true);
		    	m_BTN_TYP_person.setEnabled(true);
			}
			if ( s_typ.equals( m_Const.STR_FM006_TYP_KeyTag) ) {
		    	m_BTN_TYP_sc.setEnabled(true);
		    	m_BTN_TYP_ps.setEnabled(false);
		    	m_BTN_TYP_person.setEnabled(true);
			}
			if ( s_typ.equals( m_Const.STR_FM006_TYP_KeyPerson) ) {
		    	m_BTN_TYP_sc.setEnabled(true);
		    	m_BTN_TYP_ps.setEnabled(true);
		    	m_BTN_TYP_person.setEnabled(false);
			}
		} catch (Exception e) {
			throw e;
		}
	}

    public void onClick_typ_ps(View view) {
    	try {
    		this.m_TYP_Disp = m_Const.STR_FM006_TYP_KeyTag;
    		set_btnEnable( m_TYP_Disp );

    		this.exec_dispray( m_TYP_Disp );
    		mAdapter.notifyDataSetChanged();
    		
            Toast.makeText(this, "Tag, selected", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
           e.printStackTrace();
   		   m_Util.errorDialog(this, e.toString());
        }
    }

    public void onClick_typ_sc(View view) {
    	try {
    		this.m_TYP_Disp = m_Const.STR_FM006_TYP_KeySearch;
    		set_btnEnable( m_TYP_Disp );

    		this.exec_dispray( m_TYP_Disp );

    		mAdapter.notifyDataSetChanged();
    		
    		Toast.makeText(this, "Keyword, selected", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
           ex.printStackTrace();
    	   m_Util.errorDialog(this, ex.toString());
        }
    }

    public void onClick_typ_person(View view) {
    	try {
    		this.m_TYP_Disp = m_Const.STR_FM006_TYP_KeyPerson;
    		set_btnEnable( m_TYP_Disp );

    		this.exec_dispray( m_TYP_Disp );

    		mAdapter.notifyDataSetChanged();
    		
            Toast.makeText(this, "Person, selected", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
    			e.printStackTrace();
    			m_Util.errorDialog(this, e.toString());
        }
    }

	@Override
	public void onClick(View view) {
		try {
			// Only btn_sc is registered with this listener in onCreate.
			if (view.getId() == R.id.btn_sc) {
				EditText edit = (EditText) findViewById(R.id.txt_sc);
				m_Result = edit.getText().toString();
				m_Result = m_Result.trim();
				// Blank or whitespace-only input does nothing and keeps the screen open; for
				// example, "  abc " becomes "abc" with TEXT_LENGTH "3".
				if ( m_Result.length() > 0 ) {
					Intent i = new Intent();
   					proc_add( m_Result );

					i.putExtra(TEXT_RESULT, m_Result);
					i.putExtra(TEXT_TYPE, m_TYP_Disp);
					i.putExtra(TEXT_LENGTH, String.valueOf(m_Result.length()));
			        setResult(RESULT_OK, i);
			        finish();
				}
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
			m_Util.errorDialog(this, ex2.toString());
		}
	}

    @Override
    public void finish() {
    	// Any finish with no chosen key, such as leaving the screen without a choice, reports
    	// RESULT_CANCELED; otherwise the RESULT_OK set earlier stands.
    	if (  m_Result.length() < 1 ) {
    		Intent i = new Intent();
    		setResult(RESULT_CANCELED, i);
    	}
        super.finish();
    }

    /**
     * Rebuilds the list from the 20 newest keys of the given kind. datetime('now') text sorts
     * chronologically but only to the second, so keys stored in the same second tie and the query
     * leaves their order open.
     */
    private void exec_dispray( String s_typ ) throws Exception {
        try {
            String      sql ;
    		// Clearing first keeps a kind switch from appending to the previous kind's rows.
    		mAdapter.clear();
    		
            sql = "select s_key, s_uid from ms_key where k_typ=?" ;
            sql = sql + " order by create_at DESC limit 20;";
			  
            Cursor c = mDb.rawQuery(sql, new String[] {s_typ});
            if (c.moveToFirst()) {
                do {	ItemSearch item = new ItemSearch();
                		String s_key = c.getString(0);
                    	String s_uid = c.getString(1);
                    	item.setKey(s_key);
                    	item.setUID(s_uid);
                    	mAdapter.add(item);
                } while (c.moveToNext());
            }    		
            c.close();
        } catch (Exception e)  {
        	throw e;
        }
    }
    
    // Removes an existing entry first so the key is re-inserted with the current time
    private void proc_add( String s_key ) throws Exception {
    	try {
	        String  sql ;
	        
            // The delete is limited to the current kind, so the same key text can exist separately
            // under different kinds.
            mDb.delete("ms_key", "s_key = ? and k_typ=?" , new String[] {s_key, m_TYP_Disp});
            Thread.sleep(100);
            
      	    sql = "INSERT INTO ms_key(s_key, k_typ, create_at, s_uid) values" ;
            sql = sql + " (?" ;
            sql = sql + ", ?"  ;
            sql = sql + ", datetime('now')"  ;
            // Keys stored by this path get an empty s_uid.
            sql = sql + ", '' );"  ;
            mDb.execSQL(sql, new Object[] {s_key, m_TYP_Disp});    		
    	} catch (Exception e) {
    		throw e;
    	}
    }

    private void proc_addPerson( String s_key , String s_uid) throws Exception {
    	try {
	        String  sql ;
	        
            // Unlike proc_add, the delete matches the key in every kind, so storing a key here
            // removes it from the other kinds as well.
            mDb.delete("ms_key", "s_key = ?" , new String[] {s_key});
            Thread.sleep(100);
            
      	    sql = "INSERT INTO ms_key(s_key, k_typ, create_at, s_uid) values" ;
            sql = sql + " (?" ;
            sql = sql + ", ?"  ;
            sql = sql + ", datetime('now')"  ;
            sql = sql + ", ? );"  ;
            // The kind comes from m_TYP_Disp, and s_uid is bound as the third parameter instead of
            // an empty literal.
            mDb.execSQL(sql, new Object[] {s_key, m_TYP_Disp, s_uid});    		
    	} catch (Exception e) {
    		throw e;
    	}
    }

    private int get_MsCount() throws Exception {
    	int i_ret = 0;
    	try {
    		 String sql = "select count(*) as ct_num from ms_key;";
    		 Cursor c = mDb.rawQuery(sql, null);
    		 // count(*) yields exactly one row, so the loop runs once.
    		 if (c.moveToFirst()) {
    			 	do {	
    			 			i_ret = c.getInt(0);
    			 	} while (c.moveToNext());
    		 }
    		 c.close();
    	} catch (Exception e) {
    		throw e;
    	}
    	return i_ret;
    }

    /**
     * Both default keys come from string resources and are inserted under the current kind.
     * Because they are usually stored within the same second, their order in the list is not
     * fixed.
     */
    private void init_keyAdd() throws Exception {
    	   String s_key01 = getResources().getString(R.string.str_search_key01);
    	   String s_key02 = getResources().getString(R.string.str_search_key02);

    	   try {
    		   proc_add(s_key01);
    		   proc_add(s_key02);
    	   } catch (Exception e) {
    		   throw e;
    	   }    	
    }
}
