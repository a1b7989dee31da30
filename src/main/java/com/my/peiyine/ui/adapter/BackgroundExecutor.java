/*
 * Adapts a list of strings into text rows, coloring the selected row with the theme color and
 * every other row with the title color. The selected index starts at 0, so the first row is
 * highlighted before any selection is made, and setSelectedPosition moves the highlight by
 * rebinding only the old and new rows.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.support.AuthUiBridge;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;

public class BackgroundExecutor extends ListAdapter2<String> implements AuthUiBridge {

	private int layoutId = R.layout.text_samples_left_item;
	private int selectedPosition = 0;
	private int previousPosition = -1; // 记录上一次选中项

	public BackgroundExecutor(Context mContext) {
		super(mContext);
	}

	@Override
	public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same row layout.
		return new TextSampleViewHolder(layoutId);
	}

	private final class TextSampleViewHolder extends
			BaseViewHolder {

		private final TextView nameText;

		public TextSampleViewHolder(int layout) {
			super(layout);

			nameText = (TextView) findView(R.id.name_tv);
		}

		@Override
		public void bindView(int position) {
			nameText.setText(getItem(position));

			 if (selectedPosition == position) {
					nameText.setTextColor(getColor(R.color.theme_color));

			 } else {

					nameText.setTextColor(getColor(R.color.title_txt));
			 }

		}

	}

	public void setSelectedPosition(int position) {
		// The old index is saved before it is overwritten so both rows can be rebound; e.g. with 0
		// selected, calling this with 3 refreshes row 3 (now themed) and row 0 (back to title
		// color).
		previousPosition = selectedPosition;
		selectedPosition = position;
		notifyItemChanged(position);
		notifyItemChanged(previousPosition);
	}


}
