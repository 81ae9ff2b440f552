/*
 * Feeds a StickyListHeaders list of cities, where each row shows a city name and rows are grouped
 * under headers keyed by each city's getPinyin value. The same value serves as the header id and,
 * through String.valueOf, as the header text, so adjacent cities sharing it appear under one
 * header. Row and header views are both recycled through holders stored in the view tag.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.bean.City;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Construction of city list Adapter
 * 城市列表的适配器构造
 */
public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;

    /**
     * The adapter's own list; setCities copies into it, so later changes to the caller's list are
     * not seen until setCities is called again.
     */
    private List<City> cities = new ArrayList<City>();
    public CityAdapter(Context context) {
        this.context = context;
        cities = new ArrayList<City>();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if(convertView == null){
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_head, null);
            holder.letterText = (TextView) convertView.findViewById(R.id.city_item_letter);
            convertView.setTag(holder);
        }else{
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.letterText.setText(String.valueOf(cities.get(position).getPinyin()));
        return convertView;
    }

    public void setCities(List<City> cities){
        // Clear then addAll replaces the contents in place, keeping this list instance, before the
        // redraw.
        this.cities.clear();
        this.cities.addAll(cities);
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // The pinyin value is widened to a long; the library shows one header per run of
        // consecutive rows with equal ids, so cities need to arrive ordered by it to group fully.
        return cities.get(position).getPinyin();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        if(convertView == null){
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.city_item_name);
            convertView.setTag(holder);
        }else{
            holder = (CityViewHolder) convertView.getTag();
        }
        City city = cities.get(position);
        holder.nameText.setText(city.getCity());
        return convertView;
    }

    class HeaderViewHolder{
        public TextView letterText;
    }

    class CityViewHolder{
        public TextView nameText;
    }
}
