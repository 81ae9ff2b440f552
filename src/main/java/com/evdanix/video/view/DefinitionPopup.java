/*
 * Shows the list of definition choices in a small popup with one row highlighted. The caller's
 * click listener decides what a click does. A caller can later move the highlight with selectItem.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdanix.video.R;
import com.evdanix.video.utils.DensityUtils;

import java.util.List;

/**
 * 清晰度popup
 */

public class DefinitionPopup extends PopupWindow {
	/**
	 * selectedPosition is the highlighted row; the popup window itself is always 80dp wide.
	 */
	private ListView listView;
	private Context context;
	private View contentView;
	private DefinitionAdapter adapter;

	public DefinitionPopup(Context context, List<String> defTxts, AdapterView.OnItemClickListener onItemClickListener, int selectedPosition) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_up_definition, null);
		contentView = view;
		listView = ((ListView) view.findViewById(R.id.lv));
		adapter = new DefinitionAdapter(context, defTxts, selectedPosition);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setContentView(contentView);
		// The height wraps the list, so the popup grows with the number of choices.
		setWidth(DensityUtils.dp2px(context, 80));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Being focusable and touchable outside lets a tap outside the popup or the back key close
		// it.
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false never consumes a touch, so touches are handled in the normal
				// way.
				return false;
			}
		});
		// The background is black with alpha 0x99, which is 153 out of 255, or about 60% opacity.
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		setAnimationStyle(R.style.videopopupAnimation);
	}

	/**
	 * The adapter is told to redraw so the new highlight shows at once.
	 */
	public void selectItem(int position) {
		if (adapter != null) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
		}
	}
}
