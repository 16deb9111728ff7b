/*
 * Shows each Like as a row with the liker's photo, name, description and readable time. getView
 * reuses recycled rows through a holder kept in each row's tag, and configureViewHolderLike fills
 * the holder, loading the photo with Picasso.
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
import com.velsatro.vmobile.api.to.feed.Like;

import java.util.List;

public class LikesAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<Like> likes;

    public LikesAdapter(Context context, List<Like> likes, UserCredentials userCredentials, UserContext userContext) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return likes.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return likes.get(arg0).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderLike holder;
        if (v == null) {
            holder = new ViewHolderLike();
            v = inflater.inflate(R.layout.feed_like_list_item, parent, false);
            v.setTag(holder);
            initViewHolderLike(v, holder);
        } else {
            holder = (ViewHolderLike) v.getTag();
        }
        configureViewHolderLike(likes.get(position), holder, position);
        return v;
    }

    protected void initViewHolderLike(View v, ViewHolderLike holder) {
        holder.userPhoto = (CircularImageView) v.findViewById(R.id.feed_like_list_item_user_photo);
        holder.userName = (TextView) v.findViewById(R.id.feed_like_list_item_user_name);
        holder.userInfo = (TextView) v.findViewById(R.id.feed_like_list_item_user_desc);
        holder.likeTime = (TextView) v.findViewById(R.id.feed_like_list_item_time);
    }

    protected void configureViewHolderLike(Like like, ViewHolderLike holder, int position) {
        // blank_profile shows while the photo loads and when the load fails, and low priority lets
        // other Picasso requests go first. A new load into the same view replaces the earlier
        // request for it, so a recycled row does not keep the previous user's photo.
        Picasso.with(context).load(like.getUserPhoto()).placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile).priority(Picasso.Priority.LOW).into(holder.userPhoto);
        holder.userName.setText(like.getUserName());
        holder.userInfo.setText(like.getUserInfo());
        holder.likeTime.setText(like.getDateReadable());
    }

    /**
     * Cached in each row's tag so that findViewById runs only once per inflated row.
     */
    private class ViewHolderLike {
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView likeTime;
    }

}
