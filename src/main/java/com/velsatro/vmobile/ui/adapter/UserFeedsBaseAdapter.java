/*
 * Supplies the shared parts of the feed list rows: holder types that cache one row's child views,
 * helpers that look those views up once per row and tint its buttons, and helpers that bind a
 * feed's title, text, counts, thumbnail and click handlers. A subclass inflates a row, calls the
 * matching init helper and then the configure helper. On recycling it calls only the configure
 * helper again. Like clicks are handled here by changing the feed object and starting a background
 * request. Share, likes-list and comments clicks go to the FeedListener. The adapter methods at
 * the end return empty results, and UserFeedsAdapter overrides them.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.LikeFeedTask;
import com.velsatro.vmobile.api.task.feed.UnlikeFeedTask;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.TubePlayer;

import java.util.List;

public class UserFeedsBaseAdapter extends BaseAdapter {

    /**
     * Base of the three holders. Only the comment count label is common to all of them; the other
     * views are declared per layout.
     */
    public static class ViewHolder{
        public TextView commentText;
    }

    public static class ViewHolderText extends ViewHolder{
        public TextView feedTitle;
        public ExpandableTextView feedText;
        public ImageButton likeButton;
        public ImageButton commentButton;
        public ImageButton shareButton;
        public TextView feedPostedTime;
        public TextView feedLikeText;
    }

    /**
     * Serves both image and video feeds. feedPlayIcon is hidden for images during binding.
     */
    public static class ViewHolderImage extends ViewHolder{
        public TextView feedTitle;
        public ExpandableTextView feedText;
        public ImageView feedThumbnail;
        public ImageButton feedPlayIcon;
        public ImageButton likeButton;
        public ImageButton commentButton;
        public ImageButton shareButton;
        public TextView feedPostedTime;
        public TextView feedLikeText;
    }

    /**
     * Adds feedHost, which shows the host part of the feed's content URL.
     */
    public static class ViewHolderUrl extends ViewHolder{
        public TextView feedTitle;
        public ExpandableTextView feedText;
        public ImageView feedThumbnail;
        public TextView feedHost;
        public ImageButton likeButton;
        public ImageButton commentButton;
        public ImageButton shareButton;
        public TextView feedPostedTime;
        public TextView feedLikeText;
    }


    /**
     * Used for resource lookups, image loading and starting activities from click handlers.
     */
    protected Context context;
    protected LayoutInflater inflater;
    protected List<Feeds> userFeeds;
    /**
     * Credentials and user context are passed as strings to the like and unlike tasks.
     */
    protected UserCredentials credentials;
    protected UserContext userContext;
    /**
     * Receives the share, likes-list, comments and post-like callbacks. It must be non-null by the
     * time any row is clicked.
     */
    protected FeedListener listener;

    public interface FeedListener{
        void onDoLike(Feeds f);
        void onShare(Feeds f);
        void onSelectLikes(Feeds f);
        void onSelectComments(Feeds f);
    }


    /**
     * Resolves a drawable resource id by name in the app's own package through getIdentifier,
     * which returns 0 when no such drawable exists.
     */
    protected static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * Builds the like button handler for one feed and its like-count label. A click flips the
     * feed's liked flag first and then branches on the new value, so the count and button state
     * change at once, before any server reply. The task callbacks do nothing. Example: 4 likes,
     * not yet liked; a click gives liked true, 5 likes, the button selected, a like task started
     * and the label showing 5 curtidas. Because the feed object itself is changed, a later rebind
     * of the row shows the same state.
     */
    protected View.OnClickListener getLikeListener(final Feeds feed, final TextView feedLikeText){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton ib = (ImageButton)v;
                feed.setUserLiked(!feed.getUserLiked());

                if(!feed.getUserLiked()){
                    feed.setTotalLikes(feed.getTotalLikes()-1);
                    ib.setSelected(false);
                    UnlikeFeedTask task = new UnlikeFeedTask(new TaskResult() {
                        @Override
                        public void onTaskResult(final AsyncTask<?, ?, ?> requestInstance, TaskResponse result) {
                        }
                    });
                    // Task parameters, in order: the credentials string, the user context string
                    // and the feed id as decimal text.
                    task.execute(new String[] { credentials.toString(), userContext.toString(), Integer.toString(feed.getId()) });
                }else{
                    feed.setTotalLikes(feed.getTotalLikes()+1);
                    ib.setSelected(true);
                    LikeFeedTask task = new LikeFeedTask(new TaskResult() {
                        @Override
                        public void onTaskResult(final AsyncTask<?, ?, ?> requestInstance, TaskResponse result) {
                        }
                    });
                    task.execute(new String[] { credentials.toString(), userContext.toString(), Integer.toString(feed.getId()) });
                }
                setTotalLikes(feedLikeText, feed.getTotalLikes());
                // The listener is told after the local count and label are updated, so it sees the
                // new state.
                listener.onDoLike(feed);
            }
        };
    }

    protected View.OnClickListener getShareListener(final Feeds feed){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(feed);
            }
        };
    }

    protected View.OnClickListener getLikesListener(final Feeds feed){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectLikes(feed);
            }
        };
    }

    protected View.OnClickListener getCommentsListener(final Feeds feed){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectComments(feed);
            }
        };
    }

    /**
     * Picks the Portuguese singular or plural for the like label. Only exactly 0 and values above
     * 1 take the plural; 1 and anything else reaching the last branch take the singular. %.0f
     * rounds to a whole number and follows the default locale, e.g. 0 gives 0 curtidas, 1 gives 1
     * curtida and 12 gives 12 curtidas.
     */
    protected void setTotalLikes(TextView feedLikeText, double totalLikes){
        if(totalLikes == 0d){
            feedLikeText.setText(String.format("%.0f curtidas", totalLikes));
        }else if(totalLikes >1){
            feedLikeText.setText(String.format("%.0f curtidas", totalLikes));
        }else{
            feedLikeText.setText(String.format("%.0f curtida", totalLikes));
        }
    }

    /**
     * Follows the same rule as setTotalLikes for the comment label: 1 gives 1 comentário, while 0
     * or 3 take the plural.
     */
    protected void setTotalComments(TextView feedCommentText, double totalComments){
        if(totalComments == 0d){
            feedCommentText.setText(String.format("%.0f comentários", totalComments));
        }else if(totalComments  >1){
            feedCommentText.setText(String.format("%.0f comentários", totalComments));
        }else{
            feedCommentText.setText(String.format("%.0f comentário", totalComments));
        }
    }

    /**
     * Looks up the text row's child views once per inflated row and tints the like, share and
     * comment buttons with the navbar color. SRC_IN replaces the icon's colors with the tint but
     * keeps its shape. Data binding is left to configureViewHolderText.
     */
    protected void initViewHolderIText(View view, ViewHolderText viewHolder, Feeds f){
        viewHolder.feedTitle = (TextView) view.findViewById(R.id.list_user_feeds_title);
        viewHolder.feedText = (ExpandableTextView) view.findViewById(R.id.list_user_feeds_text);

        viewHolder.feedLikeText = (TextView) view.findViewById(R.id.list_user_feeds_like_text);
        viewHolder.likeButton = (ImageButton) view.findViewById(R.id.list_user_feeds_like_button);
        viewHolder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
        viewHolder.feedPostedTime = (TextView) view.findViewById(R.id.list_user_feeds_time);
        viewHolder.shareButton = (ImageButton) view.findViewById(R.id.list_user_feeds_share_button);
        viewHolder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        viewHolder.commentText = (TextView) view.findViewById(R.id.list_user_feeds_comment_text);
        viewHolder.commentButton = (ImageButton) view.findViewById(R.id.list_user_feeds_comments_button);
        viewHolder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rebinds every field and handler from the given feed, so a recycled row keeps nothing of its
     * previous feed. New listeners are created on each bind and capture this feed, so clicks on a
     * reused row act on the feed now shown.
     */
    protected void configureViewHolderText(Feeds f,  UserFeedsBaseAdapter.ViewHolderText vh){

        vh.feedTitle.setText(f.getTitle());
        // Line breaks are removed before display. The description must be non-null.
        String data = f.getDescription().replace("\n", "").replace("\r","");
        vh.feedText.setText(data);

        vh.likeButton.setSelected(f.getUserLiked());
        vh.likeButton.setOnClickListener(this.getLikeListener(f,vh.feedLikeText));
        this.setTotalLikes(vh.feedLikeText, f.getTotalLikes());
        vh.feedPostedTime.setText(f.getPubDateReadable());
        vh.shareButton.setOnClickListener(this.getShareListener(f));

        this.setTotalComments(vh.commentText, f.getTotalComments());
        vh.commentText.setOnClickListener(this.getCommentsListener(f));
        vh.commentButton.setOnClickListener(this.getCommentsListener(f));
        vh.feedLikeText.setOnClickListener(this.getLikesListener(f));

        // INVISIBLE rather than GONE keeps the space of the comment controls when comments are
        // disabled. The button copies the label's visibility.
        int visibility = (f.isAllowComments()?View.VISIBLE:View.INVISIBLE);
        vh.commentText.setVisibility(visibility);
        vh.commentButton.setVisibility(vh.commentText.getVisibility());
    }

    /**
     * Builds the handler that opens a feed's media. Images open ImageViewer with the content URL
     * under image_url. Other types open TubePlayer with the media id under youtube_video_id, and
     * if that activity cannot be found, the content URL goes to any app that can view it.
     */
    protected View.OnClickListener getOpenMediaListener(final Feeds feed){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 is an image, everything else here is a video
                if(feed.getType() == Feeds.FeedsType.IMAGE){
                    Intent i = new Intent(context, ImageViewer.class);
                    i.putExtra("image_url", feed.getContentURL());
                    context.startActivity(i);
                }else{
                    try {
                        Intent i = new Intent(context, TubePlayer.class);
                        i.putExtra("youtube_video_id", feed.getMediaId());
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getContentURL()));
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Does the same lookups and tints as the text row, plus the thumbnail and play icon. Thumbnail
     * scaling comes from the configured content mode: Fit keeps the aspect ratio by letting the
     * view adjust its bounds, ScaleToFill stretches to fill, CenterInside fits without cropping,
     * and any other value crops to fill from the center.
     */
    protected void initViewHolderImage(View view, ViewHolderImage viewHolder, Feeds f){
        viewHolder.feedTitle = (TextView) view.findViewById(R.id.list_user_feeds_title);
        viewHolder.feedText = (ExpandableTextView) view.findViewById(R.id.list_user_feeds_text);

        viewHolder.feedLikeText = (TextView) view.findViewById(R.id.list_user_feeds_like_text);
        viewHolder.likeButton = (ImageButton) view.findViewById(R.id.list_user_feeds_like_button);
        viewHolder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
        viewHolder.feedPostedTime = (TextView) view.findViewById(R.id.list_user_feeds_time);
        viewHolder.shareButton = (ImageButton) view.findViewById(R.id.list_user_feeds_share_button);
        viewHolder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        viewHolder.feedThumbnail =  (ImageView) view.findViewById(R.id.list_user_feeds_image);
        // The mode string is compared with equals, so getFeedImageContentMode must not return null
        // here.
        if(ConfigHelper.getFeedImageContentMode().equals("Fit")){
            viewHolder.feedThumbnail.setAdjustViewBounds(true);
        }else if(ConfigHelper.getFeedImageContentMode().equals("ScaleToFill")){
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if(ConfigHelper.getFeedImageContentMode().equals("CenterInside")){
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        viewHolder.feedPlayIcon = (ImageButton) view.findViewById(R.id.list_user_feeds_button_play);
        // The play icon uses the navbar text color, not the navbar color used for the other
        // buttons.
        viewHolder.feedPlayIcon.setColorFilter(context.getResources().getColor(R.color.default_navbar_textcolor), PorterDuff.Mode.SRC_IN);

        viewHolder.commentText = (TextView) view.findViewById(R.id.list_user_feeds_comment_text);
        viewHolder.commentButton = (ImageButton) view.findViewById(R.id.list_user_feeds_comments_button);
        viewHolder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        // Comment visibility is set here from the feed the row was inflated for, then set again on
        // every bind in configureViewHolderImage.
        int visibility = (f.isAllowComments()?View.VISIBLE:View.INVISIBLE);
        viewHolder.commentText.setVisibility(visibility);
        viewHolder.commentButton.setVisibility(viewHolder.commentText.getVisibility());
    }

    /**
     * Binds an image or video feed. The title, thumbnail and play icon all open the media through
     * getOpenMediaListener.
     */
    protected void configureViewHolderImage(Feeds f,  UserFeedsBaseAdapter.ViewHolderImage vh){

        vh.feedTitle.setText(f.getTitle());
        vh.feedTitle.setOnClickListener(this.getOpenMediaListener(f));

        String data = f.getDescription().replace("\n", "").replace("\r","");
        vh.feedText.setText(data);
        vh.likeButton.setSelected(f.getUserLiked());
        vh.likeButton.setOnClickListener(this.getLikeListener(f,vh.feedLikeText));

        vh.shareButton.setOnClickListener(this.getShareListener(f));

        this.setTotalLikes(vh.feedLikeText,f.getTotalLikes());
        vh.feedPostedTime.setText(f.getPubDateReadable());
        // Picasso shows the placeholder while loading and on failure, at low priority. Loading
        // into the same ImageView replaces any earlier request for it, so a recycled row does not
        // end up with its previous feed's picture.
        Picasso.with(context).load(f.getThumbnailImgURL())
                .placeholder(R.drawable.icon_place_holder).error(R.drawable.icon_place_holder)
                .priority(Picasso.Priority.LOW)
                .into(vh.feedThumbnail);
        // Image feeds hide the play icon with GONE, which also frees its space.
        if(f.getType() == Feeds.FeedsType.IMAGE) vh.feedPlayIcon.setVisibility(View.GONE);
        vh.feedThumbnail.setOnClickListener(this.getOpenMediaListener(f));
        vh.feedPlayIcon.setOnClickListener(this.getOpenMediaListener(f));

        this.setTotalComments(vh.commentText,f.getTotalComments());
        vh.commentText.setOnClickListener(this.getCommentsListener(f));
        vh.commentButton.setOnClickListener(this.getCommentsListener(f));
        vh.feedLikeText.setOnClickListener(this.getLikesListener(f));

        int visibility = (f.isAllowComments()?View.VISIBLE:View.INVISIBLE);
        vh.commentText.setVisibility(visibility);
        vh.commentButton.setVisibility(vh.commentText.getVisibility());
    }


    /**
     * Opens the feed's content URL in whatever app handles a view intent for it. Unlike
     * getOpenMediaListener, it has no fallback when none is found.
     */
    protected View.OnClickListener getLinkUrlListener(final Feeds feed){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getContentURL()));
                context.startActivity(intent);
            }
        };
    }


    /**
     * Does the same lookups and tints as the image row, with the host label in place of the play
     * icon and the same content-mode scaling rule for the thumbnail. Comment visibility is left to
     * configureViewHolderUrl.
     */
    protected void initViewHolderUrl(View view, ViewHolderUrl viewHolder, Feeds f){
        viewHolder.feedTitle = (TextView) view.findViewById(R.id.list_user_feeds_title);
        viewHolder.feedText = (ExpandableTextView) view.findViewById(R.id.list_user_feeds_text);
        viewHolder.feedHost = (TextView) view.findViewById(R.id.list_user_feeds_host);

        viewHolder.feedLikeText = (TextView) view.findViewById(R.id.list_user_feeds_like_text);
        viewHolder.likeButton = (ImageButton) view.findViewById(R.id.list_user_feeds_like_button);
        viewHolder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
        viewHolder.feedPostedTime = (TextView) view.findViewById(R.id.list_user_feeds_time);
        viewHolder.shareButton = (ImageButton) view.findViewById(R.id.list_user_feeds_share_button);
        viewHolder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        viewHolder.feedThumbnail =  (ImageView) view.findViewById(R.id.list_user_feeds_image);
        if(ConfigHelper.getFeedImageContentMode().equals("Fit")){
            viewHolder.feedThumbnail.setAdjustViewBounds(true);
        }else if(ConfigHelper.getFeedImageContentMode().equals("ScaleToFill")){
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if(ConfigHelper.getFeedImageContentMode().equals("CenterInside")){
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            viewHolder.feedThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        viewHolder.commentText = (TextView) view.findViewById(R.id.list_user_feeds_comment_text);
        viewHolder.commentButton = (ImageButton) view.findViewById(R.id.list_user_feeds_comments_button);
        viewHolder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Binds a link feed. The title and thumbnail both open the link through getLinkUrlListener.
     */
    protected void configureViewHolderUrl(Feeds f,  UserFeedsBaseAdapter.ViewHolderUrl vh){

        vh.feedTitle.setText(f.getTitle());
        vh.feedTitle.setOnClickListener(getLinkUrlListener(f));

        String data = f.getDescription().replace("\n", "").replace("\r","");
        vh.feedText.setText(data);
        vh.likeButton.setSelected(f.getUserLiked());
        vh.likeButton.setOnClickListener(this.getLikeListener(f, vh.feedLikeText));

        vh.shareButton.setOnClickListener(this.getShareListener(f));

        this.setTotalLikes(vh.feedLikeText,f.getTotalLikes());
        vh.feedPostedTime.setText(f.getPubDateReadable());

        // With no thumbnail URL nothing loads, so the row shows the placeholder instead.
        if(f.getThumbnailImgURL() != null && f.getThumbnailImgURL().length() >0){
            Picasso.with(context).load(f.getThumbnailImgURL())
                    .placeholder(R.drawable.icon_place_holder).error(R.drawable.icon_place_holder)
                    .priority(Picasso.Priority.LOW)
                    .into(vh.feedThumbnail);
        }else{
            // Cancelling matters on a recycled row: otherwise a load still running for the
            // previous feed would replace the placeholder when it finished.
            Picasso.with(context).cancelRequest(vh.feedThumbnail);
            vh.feedThumbnail.setImageResource(R.drawable.icon_place_holder);
        }
        vh.feedThumbnail.setOnClickListener(getLinkUrlListener(f));

        // Only the host of the content URL is shown. getHost returns null when the URL has no
        // authority part, for example a bare path. The content URL must be non-null for Uri.parse.
        vh.feedHost.setText(Uri.parse(f.getContentURL()).getHost());

        this.setTotalComments(vh.commentText,f.getTotalComments());
        vh.commentText.setOnClickListener(this.getCommentsListener(f));
        vh.commentButton.setOnClickListener(this.getCommentsListener(f));
        vh.feedLikeText.setOnClickListener(this.getLikesListener(f));

        int visibility = (f.isAllowComments()?View.VISIBLE:View.INVISIBLE);
        vh.commentText.setVisibility(visibility);
        vh.commentButton.setVisibility(vh.commentText.getVisibility());
    }


    /**
     * Together, these adapter methods report an empty list with no rows. UserFeedsAdapter supplies
     * the real ones.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Four view types, matching the subclass, so both report the same count to the list.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view unchanged, which is null when the list has none to offer.
        return convertView;
    }
}
