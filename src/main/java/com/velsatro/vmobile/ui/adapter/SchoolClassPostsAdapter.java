package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The posts of one class, oldest first: sender, text, time and, for a post that could not be
 * sent, a warning. A tap on a post is reported to the listener.
 */
public class SchoolClassPostsAdapter extends BaseAdapter {

	public interface SchoolClassPostsAdapterListener {
		void onItemClick(SchoolClassNotificationRequest request);
	}

	private LayoutInflater inflater;
	private List<SchoolClassNotificationRequest> items;
	private SchoolClassPostsAdapterListener listener;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public SchoolClassPostsAdapter(Context context, List<SchoolClassNotificationRequest> items,
			SchoolClassPostsAdapterListener listener) {
		// The list is used as given, not copied, so posts added through update() also appear in
		// the caller's list.
		this.items = items;
		this.listener = listener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adds a post just written to the end of the list.
	 */
	public void update(SchoolClassNotificationRequest post) {
		// Appended at the end, which keeps the oldest-first order.
		items.add(post);
		notifyDataSetChanged();
	}

	/**
	 * Shows the post, already flagged unsent, with its warning.
	 */
	public void unsentMessage(SchoolClassNotificationRequest post) {
		notifyDataSetChanged();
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

		// A new row gets a new holder; a recycled row reuses the holder kept in its tag.
		if (container == null) {
			viewHolder = new ViewHolder();
			container = inflater.inflate(R.layout.list_school_class_post_item, viewGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(container, items.get(position), viewHolder);

		return container;
	}

	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.sender = (TextView) container.findViewById(R.id.school_class_post_item_sender);
		viewHolder.text = (TextView) container.findViewById(R.id.school_class_post_item_text);
		viewHolder.date = (TextView) container.findViewById(R.id.school_class_post_item_date);
		viewHolder.unsent = (TextView) container.findViewById(R.id.school_class_post_item_unsent);
	}

	protected void configureViewHolder(View container, final SchoolClassNotificationRequest post, ViewHolder viewHolder) {
		viewHolder.sender.setText(post.getSenderName());
		viewHolder.text.setText(post.getText());
		// getDate is read as milliseconds since the epoch.
		viewHolder.date.setText(dateFormat.format(new Date(post.getDate())));
		// GONE rather than INVISIBLE, so sent posts leave no blank space where the warning would
		// be.
		viewHolder.unsent.setVisibility(post.isUnsent() ? View.VISIBLE : View.GONE);

		// Set on every bind, so a recycled row reports the post it shows now.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so the constructor must receive
				// one.
				listener.onItemClick(post);
			}
		});
	}

	private class ViewHolder {
		private TextView sender;
		private TextView text;
		private TextView date;
		private TextView unsent;
	}
}
