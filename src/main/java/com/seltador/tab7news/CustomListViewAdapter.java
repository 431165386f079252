/*
 * Binds news rows to the tab7_list_item layout, reusing recycled views through a ViewHolder stored
 * in each view's tag. Each row shows line1, line2 and line3; for users allowed to manage news,
 * line1 is coloured green when the item is active and red otherwise.
 */
package com.seltador.tab7news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltador.R;
import com.seltador.TabMainForm;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {
        
	 Context context;
 
	    public CustomListViewAdapter(Context context, int resourceId,
	            List<RowItem> items) {
	        super(context, resourceId, items);
	        this.context = context;
	        
	    }
	    
	    /*private view holder class*/
	    private class ViewHolder {
	        TextView line1;
	        TextView line2;
	        TextView line3;
	    }
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;
	        int whatColor;
	        RowItem rowItem = getItem(position);
	         
	        LayoutInflater mInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A new view is inflated and its three TextViews looked up once; a recycled view gets
	        // them back from its tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.tab7_list_item, null);
	            holder = new ViewHolder();
	            holder.line1 = (TextView) convertView.findViewById(R.id.title);
	            holder.line2 = (TextView) convertView.findViewById(R.id.desc);
	            holder.line3 = (TextView) convertView.findViewById(R.id.desc2);
	            convertView.setTag(holder);
	        } else 
	            holder = (ViewHolder) convertView.getTag();
	        
	        // For other users the title colour is never set, so it keeps the layout's colour.
	        if (TabMainForm.apiLogin.userData.canManageNews == 1) {
		        // newsStatus 1 gets GREEN_COLOR, any other value RED_COLOR; parseColor throws
		        // IllegalArgumentException if a constant is not a valid colour string.
		        whatColor = (rowItem.newsStatus == 1) ? Color.parseColor(TabMainForm.GREEN_COLOR)
						:Color.parseColor(TabMainForm.RED_COLOR);        
		        
		        holder.line1.setTextColor(whatColor);
	        }
	        
	        holder.line1.setText(rowItem.line1);
	        holder.line2.setText(rowItem.line2);
	        holder.line3.setText(rowItem.line3);
	        return convertView;
	    }
}
