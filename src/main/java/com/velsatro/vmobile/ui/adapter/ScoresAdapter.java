/*
 * Lists a student's disciplines with total grade and, optionally, absences, on alternating row
 * colours. getView reuses rows through a tag holder; configureViewHolder fills the name, the grade
 * or the empty-number string, and an absences text chosen from the server text, total over limit,
 * or total alone. abscenseEnabled is fixed at construction and decides both whether the absences
 * view takes space and whether it is filled.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.util.Util;

import java.util.List;

/**
 * One row per discipline with its total grade and, when the context shows absences, its absences.
 */
public class ScoresAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Disciplines> items;
	private boolean abscenseEnabled;

	public ScoresAdapter(Context context, List<Disciplines> items, boolean abscenseEnabled) {
		this.context = context;
		this.items = items;
		this.abscenseEnabled = abscenseEnabled;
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
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			container = inflater.inflate(R.layout.list_score_item, viewGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder);

		// The colour is set on every call because a recycled row may carry the other colour; odd
		// positions such as 1 and 3 get the title background, even ones the plain background.
		if (position % 2 == 1) {
			container.setBackgroundColor(context.getResources().getColor(R.color.score_title_background_color));
		} else {
			container.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
		}

		return container;
	}

	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.name = (TextView) container.findViewById(R.id.score_item_discipline_name);
		viewHolder.grade = (TextView) container.findViewById(R.id.score_item_grade);
		viewHolder.abscense = (TextView) container.findViewById(R.id.score_item_abscense);
	}

	protected void configureViewHolder(Disciplines discipline, ViewHolder viewHolder) {
		viewHolder.name.setText(discipline.getClassDisciplineName());

		// The grade string is shown as is; only what Util.isNull rejects is replaced.
		if (!Util.isNull(discipline.getTotalGrades())) {
			viewHolder.grade.setText(discipline.getTotalGrades());
		} else {
			viewHolder.grade.setText(context.getResources().getString(R.string.empty_number_val));
		}

		// GONE takes the absences view out of the layout entirely, unlike INVISIBLE, which would
		// keep its space.
		viewHolder.abscense.setVisibility(abscenseEnabled ? View.VISIBLE : View.GONE);
		if (abscenseEnabled) {
			// Same order as the discipline detail: server text, then "total/limit", then the
			// total alone; a negative or missing number means "not given".
			if (!Util.isNull(discipline.getAbsencesText())) {
				viewHolder.abscense.setText(discipline.getAbsencesText());
			} else if (discipline.getTotalAbsences() >= 0 && discipline.getAbsencesLimit() >= 0) {
				// Both numbers are printed without decimals, e.g. total 3.0 and limit 10.0 show as
				// "3/10".
				viewHolder.abscense.setText(String.format("%.0f/%.0f", discipline.getTotalAbsences(), discipline.getAbsencesLimit()));
			} else if (discipline.getTotalAbsences() >= 0) {
				// Reached when the total is known but the limit is negative.
				viewHolder.abscense.setText(String.format("%.0f", discipline.getTotalAbsences()));
			} else {
				viewHolder.abscense.setText(context.getResources().getString(R.string.empty_number_val));
			}
		}
	}

	private class ViewHolder {
		private TextView name;
		private TextView grade;
		private TextView abscense;
	}
}
