/*
 * Feeds a list of title strings to a list view, painting the row at selectedIndex with the
 * selected background and white text and every other row with the unselected background and
 * default color. setSelectedIndex moves the highlight and redraws. A null title list shows no
 * rows.
 */
package com.my.peiyine.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.peiyine.R;

import java.util.List;

public class SamplesTitleAdapter extends BaseAdapter {
	private Context context;
	private List<String> titles;
	/**
	 * Starts at 0, so the first title is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex;

	public SamplesTitleAdapter(Context context, List<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles != null ? titles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return titles != null ? titles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return titles != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no row keeps
		// styling from an earlier position.
		View view = View.inflate(context, R.layout.samples_title_item, null);
		LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		TextView nameTxt = (TextView) view.findViewById(R.id.name);
		nameTxt.setText(titles.get(position));
		if (selectedIndex == position) {
			titleLayout.setBackgroundResource(R.drawable.samples_title_bg_select);
			nameTxt.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			titleLayout.setBackgroundResource(R.drawable.samples_title_bg_unselect);
			nameTxt.setTextColor(context.getResources().getColor(R.color.default_text_color));
		}
		return view;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
}
