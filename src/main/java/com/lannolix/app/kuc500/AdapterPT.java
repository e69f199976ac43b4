/*
 * Binds ItemPT entries to rows that show each item's name and hand the item to a ListImageView.
 * The row layout is chosen once per adapter from DatArray's 600 port type, read in the
 * constructor, so DatArray.setTYP_PORT_600 must be called before the adapter is built. Each bind
 * also sets the row's top margin: the first row gets a larger gap than the rest.
 */
package com.lannolix.app.kuc500;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolix.app.kuc500.view.ListImageView;
import com.lannolix.fw.AppConst;

import java.util.List;

public class AdapterPT extends ArrayAdapter<ItemPT> {
	static String TAG="AdapterPT";

	private LayoutInflater mInflater;
    /**
     * This is copied from DatArray once, so later changes to DatArray's value do not change the
     * layout this adapter inflates.
     */
    private String m_TYP_PORT_600 = "";
    private AppConst m_Const = new AppConst();
    Context mContext;
    
    
    //コンストラクタ.
	public AdapterPT(Context context, List<ItemPT> objects) {
		super(context, 0, objects);
	       mContext = context;
           mInflater = (LayoutInflater) context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           m_TYP_PORT_600 = DatArray.getTYP_PORT_600();
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            // 受け取ったビューがnullなら新しくビューを生成
            if ( m_TYP_PORT_600.equals( m_Const.OK_CODE)){
            	view = mInflater.inflate(R.layout.fat001_row600, null);
            } else {
            	view = mInflater.inflate(R.layout.fat001_row, null);
            }
        }
        final ItemPT item = getItem(position);
        
        if (item != null) {
        	try{
             	// The dp values are converted to pixels using the screen density; at density 2.0,
             	// for example, 80dp becomes 160px and 30dp becomes 60px.
             	final int gy180 = (int) TypedValue
     					.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
     							80, mContext.getResources()
     									.getDisplayMetrics());
             	final int gy40 = (int) TypedValue
      					.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      							30, mContext.getResources()
      									.getDisplayMetrics());
            	
            	LinearLayout ll = (LinearLayout) view.findViewById( R.id.lay_base1);
    			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll.getLayoutParams();

        		// The margin is set on every bind because a recycled view that was row 0 would
        		// otherwise keep the larger margin when reused further down.
        		if ( position == 0 ){
        			llp.topMargin = gy180;
        		} else {
        			llp.topMargin = gy40;
        			
        		}
        		
        		ll.setLayoutParams(llp);

             	String s_name=  item.getName().toString();

 	            TextView t_txt = (TextView) view.findViewById( R.id.lbl_title );
	            t_txt.setText( s_name);
	            
	            ListImageView iv = (ListImageView) view.findViewById( R.id.image_pt );
	            // The item is handed to the view before execute() is called on it, and this
	            // happens on every bind, including for recycled rows.
	            iv.setItem( item );
	            iv.execute();
    			
        	} catch (Exception e ) {
        		// Any failure is only printed, and the partly bound row is still returned.
        		e.printStackTrace();
        	}
        }
        
        return view;
    }
    

}
