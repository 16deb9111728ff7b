package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;

/**
 * Shows a feed image full screen; the image address comes in the "image_url" extra.
 */
public class ImageViewer extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideActionBar();
		setContentView(R.layout.image_viewer);

		ImageView image = (ImageView) findViewById(R.id.image_viewer_image);
		String imageUrl = getIntent().getStringExtra(Constant.ItentParams.IMAGE_URL);

		// If the image fails to load, the blank profile picture is shown instead of an empty view.
		Picasso.with(this)
				.load(imageUrl)
				.error(R.drawable.blank_profile)
				.into(image);
	}
}
