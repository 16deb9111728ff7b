/*
 * Backs the share chooser list with the apps in the given array. Each row shows the app's icon and
 * label, loaded from the package manager every time getView binds the row, and rows are recycled
 * through a tag holder. The id of an item is simply its position.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;

/**
 * Share chooser list: one row per app (ResolveInfo) that can take the share intent, with the
 * app's icon and label. getItem gives the ResolveInfo back.
 */
public class ShareIntentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private PackageManager packageManager;
	/**
	 * Typed Object[], but every element must be a ResolveInfo: getView casts each one and fails
	 * with ClassCastException otherwise.
	 */
	private Object[] items;

	public ShareIntentListAdapter(Context context, Object[] items) {
		this.items = items;
		this.packageManager = context.getPackageManager();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			container = inflater.inflate(R.layout.list_share_intent_item, viewGroup, false);
			container.setTag(viewHolder);
			viewHolder.icon = (ImageView) container.findViewById(R.id.share_intent_item_icon);
			viewHolder.label = (TextView) container.findViewById(R.id.share_intent_item_label);
		} else {
			viewHolder = (ViewHolder) container.getTag();
		}

		ResolveInfo info = (ResolveInfo) items[position];
		// Both are loaded again on each bind, including for recycled rows, since the holder caches
		// only the views.
		viewHolder.icon.setImageDrawable(info.loadIcon(packageManager));
		viewHolder.label.setText(info.loadLabel(packageManager));

		return container;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView label;
	}
}
