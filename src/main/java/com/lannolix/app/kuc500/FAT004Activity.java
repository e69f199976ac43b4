/*
 * Shows a settings list with a gray "General" header and a "Timer Setting." row. Tapping the timer
 * row opens a single-choice dialog with four durations. The choice is saved at once as a string
 * under KEY_TM_VAL in the preferences returned by Prefs.get. onCreate reads the stored timer value
 * into m_TM_VAL once, and the dialog preselects from that field and then updates it.
 */
package com.lannolix.app.kuc500;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;

import java.util.ArrayList;
import java.util.List;

public class FAT004Activity extends ListActivity {
	
	private static final String TAG="FAT004Activity";
    /**
     * These are list indexes that match the order items are added in init_proc: the header at 0
     * and the timer row at 1.
     */
    private static int m_ROW_00 = 0;
    private static int m_ROW_01 = 1;
    private String m_TM_VAL = "";
    String m_TYP_DEL_DAY = "";
    

    private AppConst m_Const = new AppConst();
    private ComUtil m_Util=new ComUtil();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.fat004 );
			init_proc();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
    protected void onPause(){
		super.onPause();
	}
	private void init_proc() throws Exception {
		try {
		    SharedPreferences prefs = Prefs.get(this);
		    // An empty default means nothing is saved yet, and show_timerSet then preselects index
		    // 2.
		    m_TM_VAL = prefs.getString( m_Const.KEY_TM_VAL, "");
		    m_TYP_DEL_DAY   = prefs.getString(m_Const.KEY_DELETE_DAY, "");
		    
			String fm004_del = getResources().getString(R.string.fm004_del);

			List<ItemSet> data = new ArrayList<ItemSet>(); 

			ItemSet itm1; 
			ItemSet itm2;

			itm1 = new ItemSet(); 
			// Marking the header as a title makes MyAdapter.isEnabled return false for it, so
			// ListView does not treat it as clickable and it is drawn with the fat004_row_t layout
			// on gray.
			itm1.setTYP_TITLE(true); 			
			itm1.setText("General"); 
			data.add(itm1); 

			itm2 = new ItemSet(); 
			itm2.setText("Timer Setting."); 
			data.add(itm2); 

			MyAdapter adapter = new MyAdapter(this, 0, data); 
			setListAdapter(adapter); 
			
			
		} catch (Exception e) {
			throw e; 
		}
	}
	@Override 
    protected void onListItemClick(ListView l, View v, int position, long id) { 
        super.onListItemClick(l, v, position, id); 

		try {
			// Only the timer row reacts to a click; the header is disabled and delivers none.
			if ( position == m_ROW_01 ){   //Timer Setting.
				show_timerSet();
				
			} 
			
		} catch (Exception e) {   
	      e.printStackTrace();   
		}
    } 
	private void show_timerSet() throws Exception {
		try {
            // The stored value is mapped to a preselected index: the 30-second constant gives 0,
            // TM01 gives 1 and TM05 gives 3. Anything else, including TM02 or an unknown string,
            // keeps 2.
            int def_index = 2;
            if (m_TM_VAL.length() > 0) {
                if (m_TM_VAL.equals(String.valueOf(m_Const.NUM_FM001_TM30S))) {
                    def_index = 0;

                } else if (m_TM_VAL.equals(String.valueOf(m_Const.NUM_FM001_TM01))) {
                    def_index = 1;

                }
                if (m_TM_VAL.equals(String.valueOf(m_Const.NUM_FM001_TM05))) {
                    def_index = 3;

                }
            }

			String s_tm30 = getString(R.string.timer_30);
			String s_tm60 = getString(R.string.timer_60);
			String s_tm120 = getString(R.string.timer_120);
			String s_tm300 = getString(R.string.timer_300);

         	
         	final String[] str_items = {
                s_tm30,  
                s_tm60, 
                s_tm120, 
                s_tm300
         			};

         	// num_items runs parallel to str_items by index, so the dialog's which argument
         	// selects both the label shown and the value saved.
         	final String[] num_items = {
                    String.valueOf(m_Const.NUM_FM001_TM30S),
                    String.valueOf(m_Const.NUM_FM001_TM01),
                    String.valueOf(m_Const.NUM_FM001_TM02),
                    String.valueOf(m_Const.NUM_FM001_TM05)
         			};
        	
        	// The field is set to the preselected value before the dialog opens, so after Cancel
        	// it holds that value in memory even though the preferences are left unchanged.
        	m_TM_VAL = num_items[def_index];

        new AlertDialog.Builder(this) 
            .setTitle( "Timer Setting (min)")
            .setSingleChoiceItems(str_items ,def_index, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 

                	// Tapping a choice saves it and closes the dialog at once; there is no confirm
                	// button, and commit writes the preference synchronously.
                	m_TM_VAL = num_items[which];	

                    dialog.dismiss(); 

                    SharedPreferences prefs=Prefs.get(FAT004Activity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString( m_Const.KEY_TM_VAL , m_TM_VAL );
                    editor.commit();	
                		 
                } 
            }) 
            .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() { 
                // Cancel only dismisses the dialog and leaves the stored preference untouched.
                public void onClick(DialogInterface dialog, int whichButton) { 

                	dialog.dismiss(); 
                } 
            }) 
            .show();
			
		} catch (Exception e) {
		          throw e;   
		}

	}
    /**
     * Picks the row layout by enabled state when a row is inflated and caches its TextView in a
     * ViewHolder, so later binds skip findViewById.
     */
    public class MyAdapter extends ArrayAdapter<ItemSet> { 
        private LayoutInflater inflater; 
        public MyAdapter(Context context, int layoutId, List<ItemSet> objects) { 
            super(context, 0, objects); 
            inflater = (LayoutInflater)context.getSystemService( 
                    Context.LAYOUT_INFLATER_SERVICE); 
        } 
        @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
            ViewHolder holder; 
            // A new row is inflated and its holder is attached with setTag; a recycled row reuses
            // the holder stored on it.
            if (convertView == null) { 
                // 無効項目の場合 
                if (!isEnabled(position)) { 
                    // レイアウトfat004_row_t.xmlをインフレート 
                    convertView = inflater.inflate(R.layout.fat004_row_t, parent, false); 
                } 
                // 有効項目の場合 
                else {
                    // レイアウトfat004_row.xmlをインフレート 
                    convertView = inflater.inflate(R.layout.fat004_row, parent, false); 
                } 
                holder = new ViewHolder(); 
                holder.textView = (TextView)convertView.findViewById(R.id.textview); 
                convertView.setTag(holder); 
            } else { 
                holder = (ViewHolder)convertView.getTag(); 
            } 
            // 無効項目の場合 
            if (!isEnabled(position)) { 
                // 背景に灰色を指定 
                ItemSet data = getItem(position); 

                convertView.setBackgroundColor(Color.GRAY);
                // 文字列のセット 
                holder.textView.setText(data.text); 
            }
            else { 
                // 有効の場合   
                ItemSet data = getItem(position); 
                // 文字列のセット 
                holder.textView.setText(data.text); 
            } 
            return convertView; 
        } 
     
        @Override 
        public boolean isEnabled(int position) { 
            // The title flag is inverted, so header items report disabled and all other items
            // report enabled.
            ItemSet item = getItem(position); 
            boolean b=item.getTYP_TITLE();
            return !b; 
        } 
    } 
 
    /**
     * A static nested class holds no reference to the activity, so the holders attached to rows do
     * not keep the activity alive.
     */
    static  class ViewHolder { 
        TextView textView; 
    } 

	   /**
	    * Opens the same timer dialog as a row click, and shows any failure in an error dialog as
	    * well as printing it.
	    */
	   class ClickListener implements View.OnClickListener  {
			@Override
			public void onClick(View v) {
				try {
					
					show_timerSet();
					
				} catch (Exception e) {
					e.printStackTrace();
			    	m_Util.errorDialog(FAT004Activity.this, e.toString());    		
					
				}

			}
			
		}
}
