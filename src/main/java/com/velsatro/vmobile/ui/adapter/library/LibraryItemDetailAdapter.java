/*
 * Shows a title's details as rows of a label and a value, both taken as text from TitleDetails.
 * getView inflates a row only when no recycled view is offered, keeps the two text views in a
 * ViewHolder stored as the view tag, and then fills them through configureViewHolder.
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
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

public class LibraryItemDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TitleDetails> items;

    private Context context;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    /**
     * The list passed in is used as it is, so its size and order decide the rows shown.
     */
    public LibraryItemDetailAdapter(Context context, List<TitleDetails> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials) {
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
		// The row id is the item's hashCode, so it is only as distinct as TitleDetails' own
		// hashCode.
		return items.get(position).hashCode();
	}

	/**
	 * This runs once per inflated row; the views it finds stay with that row while it is reused.
	 */
	protected void initViewHolder(View view, ViewHolder holder) {
        holder.itemTitle = (CustomTextView) view.findViewById(R.id.library_item_detail_title);
        holder.itemVal = (TextView) view.findViewById(R.id.library_item_detail_val);

	}

	/**
	 * The name goes into the title view and the value into the value view, with no formatting
	 * applied.
	 */
	protected void configureViewHolder(final TitleDetails item, ViewHolder holder, int position) {

        holder.itemTitle.setText(item.getName());
        holder.itemVal.setText(item.getValue());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// Without a recycled view a new row is inflated into the parent without being attached to
		// it, and its holder is stored as the tag for later reuse.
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
		return R.layout.library_item_detail_item;
	}

	private class ViewHolder {
        private CustomTextView itemTitle;
        private TextView itemVal;
	}

}
