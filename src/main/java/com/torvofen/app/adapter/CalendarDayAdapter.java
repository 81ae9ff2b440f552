/*
 * Supplies a grid of calendar day cells for one displayed month from a caller-supplied list of
 * date4j DateTime days. Each cell shows its day-of-month number, drawn grey when the day is in
 * another month, marked with an icon when it is in the selected set, and given a today style that
 * overrides the mark. setSelectedDates fills the selected set from java.util.Date values and
 * redraws, and today is computed once and reused.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvofen.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import hirondelle.date4j.DateTime;

public class CalendarDayAdapter extends BaseAdapter {

    protected int month;
    protected int year;
    protected DateTime today;
    /**
     * Used as a set: only key membership matters, decided by DateTime's equals and hashCode,
     * and the stored value is always 1.
     */
    protected Map<DateTime, Integer> selectedDays = new HashMap<>();
    private Context context;
    /**
     * Days in display order, one per grid cell; held by reference, and null is treated as an empty
     * grid.
     */
    private ArrayList<DateTime> days = null;

    public CalendarDayAdapter(Context context, int month, int year, ArrayList<DateTime> days) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days == null ? 0 : days.size();
    }

    public DateTime getDay(int position) {
        return days == null ? null : days.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public long getItemId(int position) {
        return days == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder = null;
        // Reuses the recycled cell and its holder from the view tag when one is offered, inflating
        // and tagging a new one only otherwise.
        if(convertView == null){
            holder = new DayViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_day, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_choic_day);
            convertView.setTag(holder);
        }else{
            holder = (DayViewHolder) convertView.getTag();
        }
        DateTime day = getDay(position);
        // The icon is hidden and the layout's colour and background restored first, so a recycled
        // view never keeps a previous day's selection mark, grey or today style.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.dayText.setTextColor(context.getResources().getColor(R.color.study_plan_text));
        holder.dayText.setBackgroundResource(0);
        // Only the month number is compared, so leading and trailing days from neighbouring months
        // in the grid get the grey colour.
        if (day.getMonth() != month) {
            holder.dayText.setTextColor(context.getResources().getColor(R.color.rh_color32));
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // Membership uses DateTime equality, so a day is marked only if setSelectedDates produced
        // an equal DateTime for it.
        if(selectedDays != null && selectedDays.size() > 0 && selectedDays.containsKey(day)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        // Checked last so today's style wins: a selected today shows the today background and no
        // selection icon.
        if(day.equals(getToday())){
            holder.dayText.setTextColor(context.getResources().getColor(R.color.rh_color25));
            holder.selectedIcon.setVisibility(View.GONE);
            holder.dayText.setBackgroundResource(R.drawable.shape_day_today);
            holder.selectedIcon.setVisibility(View.GONE);
        }
        holder.dayText.setText(String.valueOf(day.getDay()));
        return convertView;
    }

    public void setSelectedDates(ArrayList<Date> dates) {
        // The old selection is cleared first, so the new list replaces it; null or empty input
        // leaves nothing selected and still redraws.
        selectedDays.clear();
        if(dates != null && dates.size() > 0){
            for(Date date : dates){
                DateTime day = com.torvofen.app.customview.calendar.CalendarUtils.toCalendarDay(date);
                selectedDays.put(day, 1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Computed lazily on the first call and cached, so every later bind compares against that same
     * day for the adapter's lifetime.
     */
    protected DateTime getToday(){
        if (today == null) {
            today = com.torvofen.app.customview.calendar.CalendarUtils.toCalendarDay(new Date());
        }
        return today;
    }

    class DayViewHolder {
        TextView dayText;
        ImageView selectedIcon;
    }
}
