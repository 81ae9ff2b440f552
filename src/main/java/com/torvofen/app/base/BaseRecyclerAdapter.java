/*
 * Backs a RecyclerView with a list held by the adapter and an optional whole-item click listener.
 * onBindViewHolder attaches that listener and then calls the subclass's onBindItem. Item count,
 * lookups and replacement all go through the same items field.
 */
package com.torvofen.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the item list; subclasses create their holders and bind one item in onBindItem.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * Starts empty, so getItemCount is 0 before any setItems.
     */
    protected List<T> items = new ArrayList<T>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract void onBindItem(VH holder, int position);

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // Set before onBindItem, so a click listener a subclass puts on the item view wins.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this holder was bound.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
        onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        // Stores the caller's list itself, not a copy, and redraws everything; later changes to
        // that list show only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * the same as setItems
     */
    public void setData(List<T> data) {
        setItems(data);
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself; the parent only supplies
     * layout params.
     */
    protected View inflate(int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
