/*
 * Shows a list of disciplines as one-line rows that hold only the discipline name. It follows the
 * same reuse pattern as the file adapter: getView inflates a row only when no reusable view is
 * given, keeps the name TextView in a ViewHolder tagged on the row, and rebinds the text on every
 * call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;

import java.util.List;

public class DisciplinesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GetClassDisciplinesResponse.Discipline> items;

	public DisciplinesAdapter(Context context, List<GetClassDisciplinesResponse.Discipline> iitems) {
		this.items = iitems;
		this.inflater =
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Row ids are the item's hashCode, so equal disciplines get the same id.
		return items.get(position).hashCode();
	}

	
	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.description = (TextView) container
				.findViewById(R.id.discipline_list_item_txt_description);
		;
	}

	protected void configureViewHolder(GetClassDisciplinesResponse.Discipline discipline,
			ViewHolder viewHolder, int position) {

		viewHolder.description.setText(discipline
				.getDisciplineName());
		
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup vieGroup) {
		ViewHolder viewHolder = null;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			// Inflating against the parent without attaching gives the row the parent's layout
			// params and leaves the adding to the list view.
			container =
					inflater.inflate(getLayoutToInflate(), vieGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);

		} else { // view já foi analisada apenas reutilize
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder, position);

		return container;
	}

	private class ViewHolder {
		private TextView description;
	}

	/**
	 * An override must point to a layout that still has the description id, otherwise
	 * initViewHolder stores null and setText in configureViewHolder throws.
	 */
	protected int getLayoutToInflate() {
		return R.layout.discipline_list_item;
	}
}
