/*
 * Supplies the cells of one category's position grid, each a text cell with the position's
 * category description, over a list given at construction that this class never replaces.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.bean.PositionBean;

import java.util.ArrayList;

public class JobPositionAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<PositionBean> positions = null;
    public JobPositionAdapter(Context context, ArrayList<PositionBean> positions){
        this.context = context;
        this.positions = positions;
    }

    @Override
    public int getCount() {
        return positions == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        return getPosition(position);
    }

    public PositionBean getPosition(int position){
        // Null only when constructed with a null list, which getCount reports as zero cells.
        return positions == null ? null : positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return positions == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionBean item = getPosition(position);
        // Uses the same cell layout as IndustryAdapter and inflates a new one per call without
        // reusing convertView.
        View view = View.inflate(context, R.layout.item_choice_job_gv, null);
        TextView tvJob = (TextView) view.findViewById(R.id.tv_job);
        tvJob.setText(item.getCategoryDesc());
        return view;
    }
}
