/*
 * Shows the current month as a grid of day cells and marks the days saved in the cached study
 * calendar. initView builds the weekday labels and reads the cache. initData sets the month title
 * and both grid adapters. onResume reads the cache again and pushes the marked dates to the day
 * adapter, so it needs calendarAdapter from initData to exist first.
 */
package com.torvofen.app.fragment.studyplan;

import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvofen.app.adapter.CalendarDayAdapter;
import com.torvofen.app.adapter.CalendarWeekdayAdapter;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.customview.calendar.CalendarUtils;
import com.torvofen.app.util.Logger;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能：自定义学习计划日历
 */

public class StudyCalendarFragment extends BaseFragment {
    CalendarDayAdapter calendarAdapter;
     GridView weekGrid;
    GridView dateGrid;
    TextView monthText;
    protected ArrayList<DateTime> dayCells;
    ArrayList<String> weekNames;

    StudyCalendarBean calendarBean =null;
    @Override
    protected void initView() {
        // Seven header labels in display order, beginning with Sunday's, for the weekday grid.
        weekNames = new ArrayList<>();
        weekNames.add("日");
        weekNames.add("一");
        weekNames.add("二");
        weekNames.add("三");
        weekNames.add("四");
        weekNames.add("五");
        weekNames.add("六");


        String cacheData = CacheUtils.get(activity).getAsString("study_calendar");
        if(!TextUtils.isEmpty(cacheData)){
            calendarBean = new Gson().fromJson(cacheData, StudyCalendarBean.class);
        }
    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while DateTime months count from 1, hence the +1:
        // Calendar.MONTH 2 gives month 3, day 1 at midnight.
        DateTime calendarDay = new DateTime(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) +1,1,0,0,0,0);
        monthText.setText(calendarDay.getYear() + "年" + calendarDay.getMonth() + "月");
        // getMonthDays takes the month before the year, the reverse of the order the DateTime
        // constructor gets them.
        dayCells = CalendarUtils.getMonthDays(calendarDay.getMonth(), calendarDay.getYear()
                , 1, true);
        weekGrid.setAdapter(new CalendarWeekdayAdapter(activity, weekNames));
        calendarAdapter = new CalendarDayAdapter(activity,
                calendarDay.getMonth(), calendarDay.getYear(),
                dayCells);
        dateGrid.setAdapter(calendarAdapter);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("StudyCalendarFragment","onresume");
        String cacheData = CacheUtils.get(activity).getAsString("study_calendar");
        if(!TextUtils.isEmpty(cacheData)){
            // The cache is read again on each resume, so a change made since initView is picked
            // up; an empty cache keeps whatever bean was read before.
            calendarBean = new Gson().fromJson(cacheData, StudyCalendarBean.class);
        }
            if(calendarBean!=null && calendarBean.getCalendar()!=null
                    && calendarBean.getCalendar().size()>0){
                ArrayList<Date> selectedDates = new ArrayList<>();
                // Each cached entry is a millisecond timestamp turned into a Date. A bean with no
                // entries clears the marks by passing null instead.
                for (long time:calendarBean.getCalendar()) {
                    selectedDates.add(new Date(time));
                }
                calendarAdapter.setSelectedDates(selectedDates);
            }else{
                Logger.debug("StudyCalendarFragment","onresume22");
                calendarAdapter.setSelectedDates(null);
            }

    }
}
