/*
 * Base RecyclerView adapter that holds a list of items of any type and reports that list's size as
 * the item count, treating a null list as empty. Subclasses supply the view holders. The list can
 * be replaced with a full refresh, or appended to with a range-insert notification.
 */
package com.my.peiyine.ui.adapter.rv;

import android.content.Context;

import com.my.peiyine.base.ui.BaseRecyclerAdapter;

import java.util.List;

public abstract class ListAdapter2<T> extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>{

	private List<T> items;
	
	public ListAdapter2(Context context) {
		super(context);
	}
	
	public int getListSize(){
		return items == null ? 0 : items.size();
	}
	
	public void setItems(List<T> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null while no list has been set. Otherwise it indexes the list directly, so an
	 * out-of-range position throws.
	 */
	public T getItem(int position){
		if(items == null)
			return null;
		return items.get(position);
	}
	
	public void addItems(List<T> items){
		if(items == null || items.size() == 0)
			return;
		// An empty or null current list is replaced by the caller's list itself, not a copy.
		// Otherwise the new items are appended to the current list, which must then be mutable.
		// For example, with 5 items present and 3 added, the insert range starts at 8 - 3 = 5 with
		// a count of 3.
		if(this.items == null || this.items.size() == 0){
			setItems(items);
		}else{
			this.items.addAll(items);
			notifyItemRangeInserted(this.items.size() - items.size(), items.size());
		}
		
	}
	
	public List<T> getItems() {
		return items;
	}
	

	@Override
	public int getItemCount() {
		return getListSize();
	}
}
