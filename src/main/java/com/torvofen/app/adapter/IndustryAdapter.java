/*
 * Lists industries as single text cells showing each one's category description, with the data
 * swapped in through setIndustries.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.bean.IndustryBean;

import java.util.ArrayList;

public class IndustryAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<IndustryBean> industries = null;
    public IndustryAdapter(Context context){
        this.context = context;
    }

    public void setIndustries(ArrayList<IndustryBean> industries){
        // The caller's list is kept by reference, not copied, and the redraw shows it at once;
        // passing null empties the view.
        this.industries = industries;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return industries == null ? 0 : industries.size();
    }

    @Override
    public Object getItem(int position) {
        return getIndustry(position);
    }

    /**
     * Null when no list is set; getView is not reached then because getCount reports zero.
     */
    public IndustryBean getIndustry(int position){
        return industries == null ? null : industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return industries == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryBean item = getIndustry(position);
        // Each call inflates a new cell and ignores convertView, so no recycled state needs
        // resetting.
        View view = View.inflate(context, R.layout.item_choice_job_gv, null);
        TextView tvJob = (TextView) view.findViewById(R.id.tv_job);
        tvJob.setText(item.getCategoryDesc());
        return view;
    }
}
