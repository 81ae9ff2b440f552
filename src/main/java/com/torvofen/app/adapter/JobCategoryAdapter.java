/*
 * Lists job categories, each row holding the category title and a nested grid of its positions
 * driven by a new JobPositionAdapter. Before the grid is built, every position in the row is
 * stamped with its category's id, industries and description, so a position later passed to
 * OnPositionClickListener carries its parent category with it.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.PositionBean;

import java.util.ArrayList;

public class JobCategoryAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ListPlanItemBean> categories = null;
    /**
     * Read at click time, so a listener set after rows were drawn still receives clicks; null
     * means taps are ignored.
     */
    OnPositionClickListener listener;
    public JobCategoryAdapter(Context context){
        this.context = context;
    }

    public void setCategories(ArrayList<ListPlanItemBean> categories){
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setOnPositionClickListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public ListPlanItemBean getCategory(int position){
        return categories == null ? null : categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListPlanItemBean item = getCategory(position);
        View view = View.inflate(context, R.layout.item_choice_job, null);
        TextView tvJobType = (TextView) view.findViewById(R.id.tv_job_type);
        tvJobType.setText(item.getCategoryDesc());
        GridView gvJob = (GridView) view.findViewById(R.id.gv_job);
        ArrayList<PositionBean> list = item.getPositions();
        // getPositions must not return null; the loop rewrites the beans in place each time the
        // row is drawn, which repeats the same values.
        if( list.size()>0){
            for (PositionBean positionBean:list){
                positionBean.setDirectionId(item.getId());
                positionBean.setIndustryBeens(item.getIndustries());
                positionBean.setDirectionDesc(item.getCategoryDesc());
            }
        }
        // A fresh inner adapter and grid per row, since this getView never reuses convertView.
        JobPositionAdapter adapter = new JobPositionAdapter(context, list);
        gvJob.setAdapter(adapter);
        gvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                    // Takes the bean from the grid's own adapter at the tapped index, which is the
                    // stamped PositionBean from this row's list.
                    PositionBean bean = (PositionBean) parent.getAdapter().getItem(position);
                    listener.onPositionClick(bean);
                }
            }
        });
        return view;
    }

    public interface OnPositionClickListener{
        void onPositionClick(PositionBean bean);
    }
}
