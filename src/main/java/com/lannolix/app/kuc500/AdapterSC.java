/*
 * Lists ItemSearch entries by placing each entry's key text into the item_key TextView of
 * fat006_row, reusing recycled rows when the list provides them.
 */
package com.lannolix.app.kuc500;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterSC extends ArrayAdapter<ItemSearch>{

	private LayoutInflater mInflater;
	/**
	 * This field is overwritten on every bind, so it only ever holds the TextView of the row bound
	 * most recently.
	 */
	private TextView m_Key; 

    public AdapterSC(Context context, List<ItemSearch> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        
        if (null == view) {
            // 受け取ったビューがnullなら新しくビューを生成
            view = mInflater.inflate(R.layout.fat006_row, null);
            
        }
        final ItemSearch item = getItem(position);
        
        // For a null item the view is returned unchanged, so a recycled row keeps the key text it
        // showed before.
        if (item != null) {
	        String s_key=  item.getKey().toString();
	        m_Key = (TextView)view.findViewById(R.id.item_key);
	        m_Key.setText( s_key );
  
        }
        
        return view;
    }

}
