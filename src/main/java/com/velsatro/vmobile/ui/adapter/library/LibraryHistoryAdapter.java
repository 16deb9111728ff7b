/*
 * Lists library history entries, each shown as a name and a date text taken unchanged from
 * HistoryItems. getView inflates a row only when no recycled view is offered, keeps the row's
 * views in a ViewHolder stored as the view tag, and then fills them through configureViewHolder.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.HistoryItems;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

public class LibraryHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HistoryItems> items;

    private Context context;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    /**
     * The list passed in is used as it is, so changes to it show up the next time the list view
     * asks for rows.
     */
    public LibraryHistoryAdapter(Context context, List<HistoryItems> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials) {
        this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.educationalContext = educationalContext;
        this.credentials = credentials;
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
		// The row id is the item's hashCode, so it is only as distinct as HistoryItems' own
		// hashCode.
		return items.get(position).hashCode();
	}

	/**
	 * This runs once per inflated row; the views it finds stay with that row for as long as the
	 * row is reused.
	 */
	protected void initViewHolder(View view, ViewHolder holder) {
        holder.historyTitle = (CustomTextView) view.findViewById(R.id.library_history_item_name);
        holder.historyDate = (TextView) view.findViewById(R.id.library_history_item_date);

	}

	/**
	 * The date comes already formatted from the item, so this adapter does no date parsing.
	 */
	protected void configureViewHolder(final HistoryItems item, ViewHolder holder, int position) {

        holder.historyTitle.setText(item.getName());
        holder.historyDate.setText(item.getDateReadable());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// A null convertView means the list has no row to reuse, so a new one is inflated into the
		// parent without being attached to it.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(getLayoutToInflate(), parent, false);
			view.setTag(holder);
			initViewHolder(view, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, so a recycled row shows only the current item's values.
		configureViewHolder(items.get(position), holder, position);
		return view;
	}

	/**
	 * A subclass may return another layout, but that layout must contain the two ids used in
	 * initViewHolder.
	 */
	protected int getLayoutToInflate() {
		return R.layout.library_history_item;
	}

	private class ViewHolder {
        private CustomTextView historyTitle;
        private TextView historyDate;
	}

}
