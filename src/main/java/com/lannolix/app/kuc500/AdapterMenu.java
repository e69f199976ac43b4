/*
 * Renders the rows of a slide menu from a list of ItemSet entries, all inflated from
 * R.layout.slide_row. isEnabled treats an item whose title flag is set as disabled, and getView
 * uses that same test to style the row. Disabled rows get a gray background, white text and no
 * image. Enabled rows get a white background, black text and an icon chosen by list position.
 */
package com.lannolix.app.kuc500;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterMenu extends ArrayAdapter<ItemSet> {
	static String TAG="AdapterMenu";

    Context mContext;
    /**
     * These values are compared directly with the adapter position in getView to pick an enabled
     * row's icon, so reordering the menu list means changing them too.
     */
    int SILDE_MENU_Item01 = 1;
    int SILDE_MENU_Item02 = 2;
    int SILDE_MENU_Item03 = 3;
    int SILDE_MENU_Item04 = 4;
    int SILDE_MENU_Item05 = 5;
    int SILDE_MENU_Item06 = 6;
    int SILDE_MENU_Item07 = 7;
    
    private LayoutInflater inflater; 
    /**
     * ArrayAdapter gets 0 as its resource because getView always inflates R.layout.slide_row
     * itself and never uses ArrayAdapter's default row creation.
     */
    public AdapterMenu(Context context, int layoutId, List<ItemSet> objects) { 
        super(context, 0, objects); 
        inflater = (LayoutInflater)context.getSystemService( 
                Context.LAYOUT_INFLATER_SERVICE); 
    } 
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) { 
        // A recycled row may last have shown either kind of item, so both branches below reset the
        // background and text color instead of relying on the inflated defaults.
        if (convertView == null) { 
                convertView = inflater.inflate(R.layout.slide_row, parent, false); 
        } 
        
        TextView tv = (TextView) convertView.findViewById(R.id.textview);
        ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);

        ItemSet data = getItem(position); 
        // 無効項目の場合 
        if (!isEnabled(position)) { 
            // 背景に灰色を指定 
            convertView.setBackgroundColor(Color.GRAY);
            
            // 文字列のセット 
            tv.setText(data.text); 
            tv.setTextColor(Color.WHITE);
            
            // Clearing the bitmap keeps an icon left over from a recycled enabled row from
            // appearing on a title row.
            iv.setImageBitmap(null);
        
        }
        else { 
            // 背景に白を指定 
        	convertView.setBackgroundColor(Color.WHITE); 

        	tv.setTextColor(Color.BLACK);

            // 文字列のセット 
            tv.setText(data.text); 

            // The chain matches positions 2 to 7 to icons; for example, position 3 gets
            // R.drawable.user.
            if ( position == SILDE_MENU_Item02 ) {
                iv.setImageResource(R.drawable.search);
            } else   if ( position == SILDE_MENU_Item03 ) {
                iv.setImageResource(R.drawable.user);
            } else   if ( position == SILDE_MENU_Item04 ) {
                iv.setImageResource(R.drawable.heart1);
            } else   if ( position == SILDE_MENU_Item05 ) {
                iv.setImageResource(R.drawable.photos);
            } else   if ( position == SILDE_MENU_Item06 ) {
                iv.setImageResource(R.drawable.tools);
            } else   if ( position == SILDE_MENU_Item07 ) {
                iv.setImageResource(R.drawable.information);
            } 

        } 
        return convertView; 
    } 
 
    @Override 
    public boolean isEnabled(int position) { 
        // A title item (getTYP_TITLE true) reports disabled, so ListView does not make it
        // clickable and getView paints it gray.
        ItemSet item = getItem(position); 
        boolean b=item.getTYP_TITLE();
        return !b; 
    } 
}
