/*
 * Feeds a list view from a caller-supplied list of feeds. Each feed's type picks one of three row
 * layouts, and the base adapter's helpers do the view lookup and data binding. A new row is
 * inflated, its views are cached in a holder stored as the row's tag, and then the row is bound. A
 * recycled row skips inflation and is rebound through that tag. The list is kept by reference, so
 * the count and items follow any later changes the caller makes to it.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Feeds;

import java.util.List;

public class UserFeedsAdapter extends UserFeedsBaseAdapter {

    public UserFeedsAdapter(Context ctx,
                            List<Feeds> userFeeds,
                            UserCredentials credentials,
                            UserContext userContext,
                            FeedListener feedListener,
                            boolean hasComments){
        // The user type on the passed context object is overwritten with the credentials' person
        // type, so the caller's context object changes too. Credentials and context must be
        // non-null. The inflater comes from the context's layout inflater service.
        super();
        this.context = ctx;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.credentials = credentials;
        this.userContext = userContext;
        this.userContext.setUsrType(credentials.getPersonType());
        this.userFeeds = userFeeds;
        this.listener = feedListener;
    }


    @Override
    public int getCount() {
        return this.userFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return this.userFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the feed object's hash code widened to long, so it depends on how the feed
        // class defines hashCode.
        return this.userFeeds.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        Feeds f = this.userFeeds.get(position);
        // The framework requires this value to lie between 0 and getViewTypeCount() minus 1, so
        // every feed type must fall in that range.
        return f.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Feeds f = this.userFeeds.get(position);

        // feed types: 0 image, 1 video, 2 url, 3 text
        if (view == null) {

            if(f.getType() == Feeds.FeedsType.TEXT) {
                final UserFeedsBaseAdapter.ViewHolderText vh = new UserFeedsBaseAdapter.ViewHolderText();
                view = inflater.inflate(R.layout.list_user_feed_text_item, parent, false);
                this.initViewHolderIText(view, vh, f);
                this.configureViewHolderText(f, vh);
                view.setTag(vh);
            }else if(f.getType() == Feeds.FeedsType.VIDEO || f.getType() == Feeds.FeedsType.IMAGE){
                final UserFeedsBaseAdapter.ViewHolderImage vh = new UserFeedsBaseAdapter.ViewHolderImage();
                view = inflater.inflate(R.layout.list_user_feed_image_item, parent, false);
                this.initViewHolderImage(view, vh, f);
                this.configureViewHolderImage(f, vh);
                view.setTag(vh);
            }else if(f.getType() == Feeds.FeedsType.URL){
                final UserFeedsBaseAdapter.ViewHolderUrl vh = new UserFeedsBaseAdapter.ViewHolderUrl();
                view = inflater.inflate(R.layout.list_user_feed_url_item, parent, false);
                this.initViewHolderUrl(view, vh, f);
                this.configureViewHolderUrl(f, vh);
                view.setTag(vh);
            }

        }else{
            // The tag casts here rely on the list handing back only rows inflated for the same
            // view type as the feed now being shown.
            if(f.getType() == Feeds.FeedsType.TEXT) {
                this.configureViewHolderText(f, (UserFeedsBaseAdapter.ViewHolderText) view.getTag());
            }else if(f.getType() == Feeds.FeedsType.VIDEO || f.getType() == Feeds.FeedsType.IMAGE){
                this.configureViewHolderImage(f,(UserFeedsBaseAdapter.ViewHolderImage) view.getTag());
            }else if(f.getType() == Feeds.FeedsType.URL){
                this.configureViewHolderUrl(f, (UserFeedsBaseAdapter.ViewHolderUrl) view.getTag());
            }
        }
        return view;
    }
}
