/*
 * Backs a list of definition labels. The row at selectedPosition is drawn in a highlight colour
 * and the others in white, and the divider under the last row is hidden.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.video.R;

import java.util.List;

public class DefinitionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Index of the highlighted row; an index outside the list highlights no row.
     */
    private int selectedPosition=0;

    public DefinitionAdapter(Context context, List<String> items,int selectedPosition){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.items=items;
        this.selectedPosition=selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // New rows are inflated and get a holder as their tag; recycled rows take their holder
        // from the tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_definition,parent,false);
            vh=new ViewHolder();
            vh.titleView=(TextView) convertView.findViewById(R.id.tv_distinct);
            vh.dividerView=(ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(vh);
        }else{
            vh=(ViewHolder) convertView.getTag();
            vh.titleView=(TextView) convertView.findViewById(R.id.tv_distinct);
            vh.dividerView=(ImageView) convertView.findViewById(R.id.iv_divider);
        }
        vh.titleView.setText(items.get(position));
        if(position==selectedPosition){
            vh.titleView.setTextColor(context.getResources().getColor(R.color.navigat_title_sel_tv_color));
        }else{
            vh.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // With a single item, its row is also the last, so no divider appears.
        if(position==items.size()-1){
            vh.dividerView.setVisibility(View.GONE);
        }else{
            vh.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView titleView;
        ImageView dividerView;
    }

    /**
     * Doesn't redraw; call notifyDataSetChanged afterwards so getView applies the new highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
