/*
 * Feeds a list view with the absence entries of a discipline. getView inflates each row view once
 * and keeps its two text views in a tag holder; initViewHolder finds them and configureViewHolder
 * fills them for each position, whether the row is new or recycled.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Absenses;

import java.util.List;

/**
 * One row per absence entry of a discipline: the date and the number of absences on it.
 */
public class ScoreDetailAbscenceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference as given; the adapter only reads it.
	 */
	private List<Absenses> items;

	public ScoreDetailAbscenceAdapter(Context context, List<Absenses> items) {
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
		// The id is the entry's hashCode, so it rests on how Absenses defines hashCode.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			container = inflater.inflate(R.layout.list_score_detail_abscence_item, viewGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder);

		return container;
	}

	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.date = (TextView) container.findViewById(R.id.score_detail_abscence_item_date);
		viewHolder.total = (TextView) container.findViewById(R.id.score_detail_abscence_item_total);
	}

	protected void configureViewHolder(Absenses abscence, ViewHolder viewHolder) {
		viewHolder.date.setText(abscence.getDate());
		// The count is printed with no decimal places, e.g. 2.0 shows as "2", while the date text
		// is shown as stored.
		viewHolder.total.setText(String.format("%.0f", abscence.getTotalAbsences()));
	}

	private class ViewHolder {
		private TextView date;
		private TextView total;
	}
}
