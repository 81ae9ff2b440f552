/*
 * Supplies weekday header labels to a list or grid, one text cell per string in the order given; a
 * null list yields no cells.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvofen.app.R;

import java.util.ArrayList;

public class CalendarWeekdayAdapter extends BaseAdapter {
    private ArrayList<String> weekdays = null;

    private Context context;

    public CalendarWeekdayAdapter(Context context, ArrayList<String> weekdays){
        this.context = context;
        this.weekdays = weekdays;
    }

    @Override
    public int getCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    @Override
    public Object getItem(int position) {
        return getWeekday(position);
    }

    /**
     * Returns null when no list was supplied; otherwise indexes the list directly, so an
     * out-of-range position throws.
     */
    public String getWeekday(int position){
        return weekdays == null ? null : weekdays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return weekdays == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused, so each label cell
        // is new.
        View view = View.inflate(context, R.layout.item_calendar_weekday, null);
        TextView tvWeekday = (TextView) view.findViewById(R.id.tv_weekday);
        String weekday = getWeekday(position);
        tvWeekday.setText(weekday);
        return view;
    }


}
