package com.velsatro.vmobile.util.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a DynamicGridView. It keeps its own copy of the items, so a reorder moves them here
 * and not in the caller's list. Each item keeps its id while it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private Context context;
	private List<Object> items = new ArrayList<Object>();
	private List<Long> ids = new ArrayList<Long>();
	private int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
		for (Object item : items) {
			// Ids are the first indices 0..n-1: unique, and each stays with its item through
			// reorders, as hasStableIds promises.
			this.ids.add((long) this.items.size());
			this.items.add(item);
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ids.get(position);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Moves the item at originalPosition to newPosition, shifting the items between them.
	 */
	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// A target at or past the end is ignored. originalPosition is not checked, so it must be
		// in range.
		if (newPosition < getCount()) {
			// Remove, then insert: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
			items.add(newPosition, items.remove(originalPosition));
			// ids move the same way, so each id stays at the index of its item.
			ids.add(newPosition, ids.remove(originalPosition));
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
}
