/*
 * Feeds a list view with the educational contexts it is given, one row each showing the context's
 * getContexto text. Rows are recycled through the view holder kept in each row's tag, so a row's
 * layout is inflated and its text view looked up only once.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;

import java.util.List;

/**
 * One row per educational context (class), showing its description.
 */
public class SchoolClassesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference as given, not copied, so the caller's later changes show only after the
	 * adapter is told to refresh.
	 */
	private List<ContextResponse.EducationalContext> items;

	public SchoolClassesAdapter(Context context, List<ContextResponse.EducationalContext> items) {
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the item's hashCode, so it depends on how the context type defines hashCode.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			container = inflater.inflate(R.layout.list_school_class_item, viewGroup, false);
			container.setTag(viewHolder);
			viewHolder.description = (TextView) container.findViewById(R.id.school_class_item_description);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		viewHolder.description.setText(items.get(position).getContexto());

		return container;
	}

	private class ViewHolder {
		private TextView description;
	}
}
