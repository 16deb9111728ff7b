/*
 * Shows reports as grid icons, each with a title and a drawable looked up by name at bind time, on
 * top of BaseDynamicGridAdapter, which supplies the items, the context and getItem. getView reuses
 * a tagged FavIconViewHolder or inflates view_favorite_icon, then binds the report's description
 * and icon.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.util.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class FavIconAdapter extends
		BaseDynamicGridAdapter {

	public FavIconAdapter(Context context, List<Report> items, int columnCount) {
		super(context, items, columnCount);

	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		FavIconViewHolder viewHolder = null;
		View usedView = convertView;
		if (convertView == null) {
			// Inflated with no parent, so layout params from a parent are not generated for the
			// root view.
			usedView =
					LayoutInflater.from(getContext()).inflate(
							R.layout.view_favorite_icon, null);
			viewHolder = new FavIconViewHolder(usedView);
			usedView.setTag(viewHolder);
		} else {
			viewHolder = (FavIconViewHolder) usedView.getTag();
		}
		final Report item = (Report) getItem(position);
		// The image name is lower-cased and resolved as a drawable in this app's package, so
		// "Grades" becomes drawable/grades; getIdentifier returns 0 when no such drawable exists.
		viewHolder.build(
				item.getDescricao(),
                getContext().getResources().getIdentifier("drawable/" + item.getNomeImgIcone().toLowerCase(), null, getContext().getPackageName()));

		return usedView;
	}

	private class FavIconViewHolder {
		private TextView titleText;
		private ImageView image;

		private FavIconViewHolder(View view) {
			titleText = (TextView) view.findViewById(R.id.iconName);
			image = (ImageView) view.findViewById(R.id.iconImage);
			// The tint is the same for every item, so it is set once when the holder is created
			// instead of on each bind.
			image.setColorFilter(getContext().getResources().getColor(R.color.bg_home_cell_icon_color));
		}

		void build(String title, int imageResource) {
			titleText.setText(title);
			image.setImageResource(imageResource);
		}

	}

}
