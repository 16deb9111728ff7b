/*
 * Feeds a list with one profile header row followed by one row per configuration option. Position
 * 0 always maps to the selected profile, and each later position p maps to configOptions entry
 * p-1. getCount, getItem, getItemId, getItemViewType and getView all rely on that one-row offset.
 * getView inflates one of two layouts by position, caches the child views in a holder stored as
 * the row's tag, and fills it through the matching init and configure helpers. The only action
 * leaving the adapter is the header's photo button, which calls the listener.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    protected Context context;
    private ProfileInfo selectedProfile;
    private List<ProfileConfig> configOptions;
    /**
     * Android requires view types numbered from 0 to getViewTypeCount()-1, so these two values
     * must stay 0 and 1.
     */
    private static final int configViewType = 1;
    private static final int profileViewType = 0;
    protected LayoutInflater inflater;
    /**
     * Called when the header's photo button is tapped, so it must be non-null whenever a profile
     * is shown.
     */
    protected ProfileAdapterListener listener;

    public interface ProfileAdapterListener {
        void onSelectButtonPhoto();
    }

    public ProfileAdapter(Context context, ProfileInfo selectedProfile, List<ProfileConfig> configOptions, ProfileAdapterListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedProfile = selectedProfile;
        this.configOptions = configOptions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The header row is counted even when no profile is set, so 3 options give a count of 4.
        int res = 1;
        if (configOptions != null) {
            res += configOptions.size();
        }

        return res;
    }

    @Override
    public Object getItem(int position) {
        Object res = selectedProfile;

        if (position == 0) {
            res = selectedProfile;
        } else if (configOptions != null) {
            // With 3 options, position 2 returns configOptions.get(1).
            res = configOptions.get(position - 1);
        }

        return res;
    }

    @Override
    public long getItemId(int position) {
        long res;

        if (position == 0) {
            // A missing profile gets id 0 so that hashCode is never called on null.
            res = (selectedProfile == null) ? 0 : selectedProfile.hashCode();
        } else {
            // configOptions is non-null here because when it is null getCount is 1 and only
            // position 0 exists.
            res = configOptions.get(position - 1).hashCode();
        }

        return res;
    }

    @Override
    public int getViewTypeCount() {
        // The config type only occurs when options exist; otherwise every row is the header type
        // 0.
        int res = 1;
        if (configOptions != null) {
            res = 2;
        }

        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res;

        // The list only hands back a convertView built for the same view type, so the header
        // branch can cast its tag to ViewHolderProfile.
        if (position == 0) {
            ViewHolderProfile holder;
            if (convertView == null) {
                holder = new ViewHolderProfile();
                res = inflater.inflate(R.layout.profile_info_list_item, parent, false);

                // The holder rides on the row as its tag so a recycled row skips the findViewById
                // lookups.
                res.setTag(holder);

                initViewHolderProfile(res, holder);
            } else {
                holder = (ViewHolderProfile) convertView.getTag();
                res = convertView;
            }

            configureViewHolderProfile(selectedProfile, holder, position);

        } else {
            ViewHolderConfigOptions holder;
            if (convertView == null) {
                holder = new ViewHolderConfigOptions();
                res = inflater.inflate(R.layout.profile_config_list_item, parent, false);

                res.setTag(holder);

                initViewHolderConfigOption(res, holder);
            } else {
                holder = (ViewHolderConfigOptions) convertView.getTag();
                res = convertView;
            }

            configureViewHolderConfigOption(configOptions.get(position - 1), holder, position);
        }


        return res;
    }

    protected void initViewHolderProfile(View row, ViewHolderProfile holder) {
        holder.userPhoto = (CircularImageView) row.findViewById(R.id.profile_info_list_item_user_photo);
        holder.userName = (TextView) row.findViewById(R.id.profile_info_list_item_user_name);
        holder.userInfo = (TextView) row.findViewById(R.id.profile_info_list_item_user_desc);
        holder.uploadButton = row.findViewById(R.id.profile_info_list_item_button_photo);
    }

    protected void configureViewHolderProfile(ProfileInfo profile, ViewHolderProfile holder, int position) {
        // Without a profile the row shows the blank image and empty texts, and the upload button
        // is hidden.
        if (profile == null) {
            holder.userPhoto.setImageResource(R.drawable.blank_profile);
            holder.userName.setText("");
            holder.userInfo.setText("");
            holder.uploadButton.setVisibility(View.GONE);
        } else {
            // Picasso loads the photo asynchronously and shows the blank profile image while
            // loading and if the load fails.
            Picasso.with(context)
                    .load(profile.getUserPhoto())
                    .placeholder(R.drawable.blank_profile)
                    .error(R.drawable.blank_profile).into(holder.userPhoto);

            holder.userName.setText(profile.getUserName());
            // getUserInfo must not return null here because trim is called on it.
            holder.userInfo.setText(profile.getUserInfo().trim());

            // A fresh click listener is set on each bind and simply forwards to the adapter's
            // listener.
            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectButtonPhoto();
                }
            });
        }
    }

    public class ViewHolderProfile {
        public CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private ProgressBar uploadProgress;
        private ImageButton uploadButton;
    }

    protected static int getImageId(Context context, String imageName) {
        // The name is resolved as a drawable in the app's own package, and getIdentifier returns 0
        // when no such drawable exists.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    private class ViewHolderConfigOptions {
        private ImageView optionIcon;
        private TextView optionName;
    }

    protected void initViewHolderConfigOption(View row, ViewHolderConfigOptions holder) {
        holder.optionIcon = (ImageView) row.findViewById(R.id.icon_config);
        holder.optionName = row.findViewById(R.id.config_name);
    }

    protected void configureViewHolderConfigOption(ProfileConfig profile, ViewHolderConfigOptions holder, int position) {
        // The icon is looked up by the option's menu icon name each time the row is bound.
        int imageId = getImageId(context, profile.getMenuIcon());
        holder.optionIcon.setImageResource(imageId);
        holder.optionIcon.setColorFilter(context.getResources().getColor(R.color.score_step_text_color));
        holder.optionName.setText(profile.getMenuName());
    }

    @Override
    public int getItemViewType(int position) {
        if (position > 0)
            return configViewType;
        else
            return profileViewType;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the config rows are clickable; the profile header at position 0 is disabled.
        return (position > 0);
    }
}
