/*
 * Lists one feed post followed by its comments. Position 0 is the post, drawn with the post
 * layouts and holders inherited from the base adapter, and each later position p shows the comment
 * at index p - 1. The post row takes its view type from the post's own type, so the list only
 * hands back recycled views of the matching layout, while all comment rows share one extra type.
 * Comment rows use a private holder stored in the view tag, and only the first comment row shows a
 * section title.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.Feeds;

import java.util.List;

public class CommentsAdapter extends UserFeedsBaseAdapter {


    /**
     * The post shown at position 0; it is read on every count, type and bind call.
     */
    private Feeds selectedFeed;
    /**
     * May be null, in which case only the post row exists.
     */
    private List<Comment> comments;

    public CommentsAdapter(Context context, Feeds selectedFeed, List<Comment> comments,
                           UserCredentials credentials, UserContext userContext, FeedListener listener){
        this.context = context;
        this.inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.credentials = credentials;
        this.userContext = userContext;
        // The user context passed in is changed here: its user type is overwritten with the person
        // type from the credentials.
        this.userContext.setUsrType(credentials.getPersonType());
        this.selectedFeed = selectedFeed;
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One row for the post plus one per comment; for example, 3 comments give 4 rows, and a
        // null list gives 1.
        if(comments!=null) {
            return 1 + comments.size();
        }else{
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if(position==0){
            return selectedFeed;
        }else{
            // With a null comment list this branch hands back the post again instead of failing.
            return comments != null ? comments.get(position - 1) : selectedFeed;
        }
    }

    @Override
    public long getItemId(int position) {
        if(position ==0){
            // Ids come from hash codes, so two items with equal hash codes share an id.
            return selectedFeed.hashCode();
        }else{
            return comments.get(position-1).hashCode();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Android needs every type from getItemViewType to be below this count. Comment rows use
        // 4, which fits only when the count is 5; the post row uses its own type value as is.
        return comments!=null?5:4;
    }

    @Override
    public int getItemViewType(int position) {
        if(position>0){
            return 4;
        }else{
            return selectedFeed.getType();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position==0){

            final Feeds feed = selectedFeed;
            // A recycled view comes only from a row of the same view type, so its tag holds the
            // holder kind that matches the post type.
            if(convertView != null){
                if(feed.getType() == Feeds.FeedsType.TEXT){
                    configureViewHolderText(feed, (ViewHolderText) convertView.getTag());
                }else if(feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO){
                    configureViewHolderImage(feed, (ViewHolderImage) convertView.getTag());
                }else if(feed.getType() == Feeds.FeedsType.URL){
                    configureViewHolderUrl(feed, (ViewHolderUrl) convertView.getTag());
                }
            }else{
                if(feed.getType() == Feeds.FeedsType.TEXT){
                    ViewHolderText holder = new ViewHolderText();
                    convertView = inflater.inflate(R.layout.list_user_feed_text_item, parent, false);
                    initViewHolderIText(convertView, holder, feed);
                    configureViewHolderText(feed, holder);
                    convertView.setTag(holder);
                }else if(feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO){
                    ViewHolderImage holder = new ViewHolderImage();
                    convertView = inflater.inflate(R.layout.list_user_feed_image_item, parent, false);
                    initViewHolderImage(convertView, holder, feed);
                    configureViewHolderImage(feed, holder);
                    convertView.setTag(holder);
                }else if(feed.getType() == Feeds.FeedsType.URL){
                    ViewHolderUrl holder = new ViewHolderUrl();
                    convertView = inflater.inflate(R.layout.list_user_feed_url_item, parent, false);
                    initViewHolderUrl(convertView, holder, feed);
                    configureViewHolderUrl(feed, holder);
                    convertView.setTag(holder);
                }
            }

            return convertView;
        }else{
            // For comment rows, the holder is built once per inflated view and found again later
            // through the tag.
            ViewHolderComment holder = null;

            if (convertView == null) {
                holder = new ViewHolderComment();
                convertView = inflater.inflate(R.layout.feed_comment_list_item, parent, false);
                convertView.setTag(holder);
                initViewHolderComment(convertView, holder);
            } else {
                holder = (ViewHolderComment) convertView.getTag();
            }

            final Comment comment = comments.get(position-1);
            configureViewHolderComment(comment, holder, position);

            return convertView;
        }
    }

    protected void initViewHolderComment(View convertView, ViewHolderComment holder) {
        holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.feed_comment_list_item_user_photo);
        holder.userName = (TextView) convertView.findViewById(R.id.feed_comment_list_item_user_name);
        holder.userInfo = (TextView) convertView.findViewById(R.id.feed_comment_list_item_user_desc);
        holder.userComment = (TextView) convertView.findViewById(R.id.feed_comment_list_item_comment);
        holder.commentTime = (TextView) convertView.findViewById(R.id.feed_comment_list_item_time);
        holder.commentHeaderTitle = (TextView) convertView.findViewById(R.id.feed_comment_list_item_title);
    }

    protected void configureViewHolderComment(Comment comment, ViewHolderComment holder, int position) {
        // The photo loads asynchronously at low priority, with the blank profile image shown while
        // loading and on failure.
        Picasso.with(context)
                .load(comment.getUserPhoto())
                .placeholder(R.drawable.blank_profile)
                .error(R.drawable.blank_profile)
                .priority(Picasso.Priority.LOW)
                .into(holder.userPhoto);
        holder.userName.setText(comment.getUserName());
        holder.userInfo.setText(comment.getUserInfo());
        holder.userComment.setText(comment.getComment());
        holder.commentTime.setText(comment.getDateReadable());
        // Only the first comment, at position 1, shows the section title, so the title appears
        // once above the comments.
        holder.commentHeaderTitle.setVisibility(position==1?View.VISIBLE:View.GONE);
    }

    private class ViewHolderComment{
        private TextView commentHeaderTitle;
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView userComment;
        private TextView commentTime;
    }
}
