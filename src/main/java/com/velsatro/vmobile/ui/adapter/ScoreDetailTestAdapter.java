/*
 * Feeds a list view with the tests of one step. Whether the value column is shown is read once, in
 * the constructor, from the Home activity's current context, so a later change there reaches only
 * adapters built after it. getView creates or reuses a row, initViewHolder finds its three text
 * views and configureViewHolder fills them, using the empty-number string for a missing grade or
 * value.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.SchoolTests;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.util.Util;

import java.util.List;

/**
 * One row per test of a step: its name, the grade and, when the context enables it, the test's
 * value. The value column is hidden the same way as its title on the tests screen.
 */
public class ScoreDetailTestAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SchoolTests> items;
	private boolean valueEnabled;

	/**
	 * The context must be the Home activity, whose current context says whether test values are
	 * shown.
	 */
	public ScoreDetailTestAdapter(Context context, List<SchoolTests> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws ClassCastException for any other kind of context; only the value 1
		// enables the value column, any other number hides it.
		this.valueEnabled = ((Home) context).getCurrentContext().getSchoolTestValueEnabled() == 1;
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
			container = inflater.inflate(R.layout.list_score_detail_test_item, viewGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder);

		return container;
	}

	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.name = (TextView) container.findViewById(R.id.score_detail_test_item_name);
		viewHolder.grade = (TextView) container.findViewById(R.id.score_detail_test_item_grade);
		viewHolder.value = (TextView) container.findViewById(R.id.score_detail_test_item_value);
	}

	protected void configureViewHolder(SchoolTests test, ViewHolder viewHolder) {
		viewHolder.name.setText(test.getTestName());
		viewHolder.grade.setText(valueOrEmpty(test.getGrade()));

		// INVISIBLE, not GONE, keeps the column's space, so the name and grade columns keep their
		// positions whether or not values show.
		viewHolder.value.setVisibility(valueEnabled ? View.VISIBLE : View.INVISIBLE);
		viewHolder.value.setText(valueOrEmpty(test.getTestValue()));
	}

	private String valueOrEmpty(String value) {
		// Whatever Util.isNull rejects is shown as the empty-number string from resources.
		return Util.isNull(value) ? context.getResources().getString(R.string.empty_number_val) : value;
	}

	private class ViewHolder {
		private TextView name;
		private TextView grade;
		private TextView value;
	}
}
