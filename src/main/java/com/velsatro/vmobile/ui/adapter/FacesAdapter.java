/*
 * Shows a list of people as rows with a round photo, a name, an info text and an "RA"-prefixed
 * academic code. getView inflates faces_list_item only when no reusable view is given, caches the
 * child views in a ViewHolderFace tagged on the row, then rebinds all four views through
 * configureViewHolder. Photos are loaded asynchronously by Picasso into the cached image view.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.Face;

import java.util.List;

public class FacesAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;

	private class ViewHolderFace {
		private CircularImageView userPhoto;
		private TextView userName;
		private TextView userInfo;
		private TextView userRA;
	}

	private List<Face> faces;

	
	public FacesAdapter(Context context, List<Face> items, UserCredentials uc, UserContext userContext) {

		this.context = context;
		this.inflater =
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.faces = items;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return faces.get(position).hashCode();
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup arg2) {
		ViewHolderFace viewHolder = null;

		if (inflatedView == null) {
			viewHolder = new ViewHolderFace();
			// Inflated with the parent for its layout params but not attached, so the list view
			// adds the row itself.
			inflatedView = inflater.inflate(R.layout.faces_list_item, arg2, false);
			inflatedView.setTag(viewHolder);
			initViewHolder(inflatedView, viewHolder);
		} else { // view já foi analisada apenas reutilize
			viewHolder = (ViewHolderFace) inflatedView.getTag();
		}

		
		configureViewHolder(faces.get(position), viewHolder,position);

		return inflatedView;
	}

	protected void initViewHolder(View inflatedView, ViewHolderFace viewHolder) {
		viewHolder.userPhoto =
				(CircularImageView) inflatedView.findViewById(R.id.faces_list_item_user_photo);
		
		viewHolder.userName =
				(TextView) inflatedView.findViewById(R.id.faces_list_item_user_name);
		
		viewHolder.userInfo =
				(TextView) inflatedView.findViewById(R.id.faces_list_item_user_desc);
		
		viewHolder.userRA =
				(TextView) inflatedView.findViewById(R.id.faces_list_item_user_ra);
	}

	
	protected void configureViewHolder(Face face, ViewHolderFace holder, int pos) {
		
		// blank_profile shows while loading and when the load fails, and the low priority lets
		// other requests go first. Loading into the same ImageView replaces any earlier request
		// for it, so a reused row does not end up with the previous person's photo.
		Picasso.with(context)
			.load(face.getUserPhoto())
			.placeholder(R.drawable.blank_profile)
			.error(R.drawable.blank_profile)
			.priority(Picasso.Priority.LOW)
			.into(holder.userPhoto);
		
		
		holder.userName.setText(face.getUserName());
		holder.userInfo.setText(face.getUserInfo());
		// The academic code goes after "RA "; a null code prints as "RA null".
		holder.userRA.setText(String.format("RA %s",face.getAcademicCode()));
	}
}
