/*
 * Lists the receivers of a class post, one row per student, with photo, name, info and read
 * status. getView recycles rows through a holder stored as each row's tag and fills it in
 * configureViewHolderLike. That method loads the photo through Picasso and picks the read status
 * from the receiver's read date.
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
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiver;

import java.util.List;

public class SchoolClassPostReceiversAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<SchoolClassPostReceiver> postDetailsList;

    public SchoolClassPostReceiversAdapter(Context context, List<SchoolClassPostReceiver> list, UserCredentials userCredentials, UserContext userContext) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.postDetailsList = list;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, because every list method reads it
        // directly.
        return postDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return postDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the receiver's hashCode, not from its position.
        return postDetailsList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        ViewHolderPostDetails holder;

        if (convertView == null) {
            holder = new ViewHolderPostDetails();
            // attachToRoot is false because the list attaches the row itself; the parent only
            // supplies layout parameters.
            result = inflater.inflate(R.layout.school_class_posts_receivers_item, parent, false);

            result.setTag(holder);

            initViewHolderLike(result, holder);
        } else {
            holder = (ViewHolderPostDetails) convertView.getTag();
            result = convertView;
        }

        configureViewHolderLike(postDetailsList.get(position), holder, position);

        return result;
    }

    protected void initViewHolderLike(View row, ViewHolderPostDetails holder) {
        holder.userPhoto = (CircularImageView) row.findViewById(R.id.school_post_receiver_user_photo);
        holder.userName = (TextView) row.findViewById(R.id.school_post_receiver_user_name);
        holder.userInfo = (TextView) row.findViewById(R.id.school_post_receiver_user_desc);
        holder.readOn = (TextView) row.findViewById(R.id.school_post_receiver_readOn);
        holder.checkInfo = (TextView) row.findViewById(R.id.school_post_receiver_check_icon);
    }

    protected void configureViewHolderLike(SchoolClassPostReceiver receiver, ViewHolderPostDetails holder, int position) {
        // LOW priority lets these thumbnails wait behind higher-priority Picasso requests, and the
        // blank profile image shows while loading and if the load fails.
        Picasso.with(context)
                .load(receiver.getStudentPhoto())
                .placeholder(R.drawable.blank_profile)
                .error(R.drawable.blank_profile)
                .priority(Picasso.Priority.LOW)
                .into(holder.userPhoto);

        // Name and info are set on every bind, so a recycled row never keeps another student's
        // text.
        holder.userName.setText(receiver.getStudentName());
        holder.userInfo.setText(receiver.getStudentInfo());

        // A null or empty read date marks the post as unread, and readOn is cleared so a recycled
        // row does not keep an old date.
        if (receiver.getReadOn() == null || receiver.getReadOn().isEmpty()) {
            holder.checkInfo.setText("Não Lida");
            holder.readOn.setText("");
        } else {
            holder.checkInfo.setText("Ok");
            holder.readOn.setText(receiver.getReadOn());
        }
    }

    /**
     * Holds the five child views looked up once in initViewHolderLike, so later binds skip
     * findViewById.
     */
    private class ViewHolderPostDetails {
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView readOn;
        private TextView checkInfo;
    }
}
