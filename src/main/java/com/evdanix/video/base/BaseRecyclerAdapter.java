/*
 * A RecyclerView adapter base that keeps its rows in its own list. On each bind it wires item
 * clicks and long clicks to optional listeners, then hands the row to bindItem.
 */
package com.evdanix.video.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public List<T> items = new ArrayList<>();
    public LayoutInflater inflater;
    public BaseRecyclerAdapter.OnItemClickListener onItemClickListener;
    private OnItemLongClickListener longClickListener;

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given rows into the adapter's list, so later changes to the caller's list are not
     * seen. A null argument throws from addAll. Every call refreshes all rows.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The position is captured when the row is bound, and that captured value is what the
        // listeners receive.
        final int layoutPosition = holder.getLayoutPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, layoutPosition);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, layoutPosition);
                }
                // Returning false leaves the long press unconsumed, so a click can still be
                // delivered when the finger lifts.
                return false;
            }
        });
        // bindItem runs after these listeners are set, so any listener it sets on itemView
        // replaces them.
        bindItem(holder, position);
    }

    protected abstract void bindItem(VH holder, int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
