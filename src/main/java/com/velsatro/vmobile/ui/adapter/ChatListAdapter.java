package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.util.AndroidUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Renders chat messages in two layouts. Messages created by the logged-in user (compared without
 * case) use the outgoing layout with resend support, and all others use the incoming layout with
 * sender labels.
 */
public class ChatListAdapter extends BaseAdapter {

    private List<Messages> chatMessages;
    private Context context;
    private UserCredentials credentials;
    private Rooms selectedRoom;
    private ChatListAdapterListener listener;

    public ChatListAdapter(Context context, UserCredentials credentials, List<Messages> chatMessages, Rooms selectedRoom, ChatListAdapterListener listener) {
        this.chatMessages = chatMessages;
        this.context = context;
        this.credentials = credentials;
        this.selectedRoom = selectedRoom;
        this.listener = listener;
    }

    public int getCount() {
        return chatMessages.size();
    }

    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types keep recycled rows matched to their layout. getItemViewType must use the same
     * ownership test as getView, or a recycled view's tag would be cast to the wrong holder class.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder1 holder1;
        ViewHolder2 holder2;
        final Messages message = chatMessages.get(position);
        if (message.getCreatedBy().equalsIgnoreCase(credentials.getLogin())) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);

                holder2 = new ViewHolder2();
                holder2.messageTextView = (TextView) view.findViewById(R.id.textview_message);
                holder2.bubbleFrame = (FrameLayout) view.findViewById(R.id.outgoing_layout_bubble);
                holder2.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
                holder2.messageTopDateTextView = (TextView) view.findViewById(R.id.textview_message_top_date_2);
                holder2.messageTopLabelTextView = (TextView) view.findViewById(R.id.textview_message_top_label_2);
                holder2.messageBottomLabelTextView = (TextView) view.findViewById(R.id.textview_message_bottom_label_2);
                holder2.unsentButton = (ImageButton) view.findViewById(R.id.button_message_unsent);

                holder2.loadEarlyButton = (Button) view.findViewById(R.id.button_message_load_earlies_2);

                view.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) view.getTag();
            }

            holder2.messageTextView.setText(
                Emoji.replaceEmoji(
                    message.getMessage(),
                    holder2.messageTextView.getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(18)
                )
            );

            if (isNewDay(position)) {
                holder2.messageTopDateTextView.setVisibility(View.VISIBLE);
                holder2.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
            } else {
                holder2.messageTopDateTextView.setVisibility(View.GONE);
            }

            holder2.messageTopLabelTextView.setVisibility(View.GONE);

            String sentTime = getMessageSentTime(message);
            // A missing or unparsable sent time marks the own message as not sent and shows the
            // resend button.
            if(sentTime != null) {
                holder2.messageBottomLabelTextView.setText(sentTime);
                holder2.unsentButton.setVisibility(View.INVISIBLE);
            } else {
                holder2.messageBottomLabelTextView.setText("não enviada");
                holder2.unsentButton.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind, so a recycled row always resends the
            // message it is currently showing.
            holder2.unsentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onResendMessage(message);
                    }
                }
            });

            // The load-earlier button appears only on the first row, and only when a listener
            // exists and does not ask to hide it.
            holder2.loadEarlyButton.setVisibility((position == 0 && listener != null && !listener.shouldHiddeEaryMessageView()) ? View.VISIBLE : View.GONE);
            holder2.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onLoadEarly(message, view);
                    }
                }
            });
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
                holder1 = new ViewHolder1();
                holder1.messageTextView = (TextView) view.findViewById(R.id.textview_message);
                holder1.bubbleFrame = (FrameLayout) view.findViewById(R.id.incoming_layout_bubble);
                holder1.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);
                holder1.messageTopDateTextView = (TextView) view.findViewById(R.id.textview_message_top_date_1);
                holder1.messageTopLabelTextView = (TextView) view.findViewById(R.id.textview_message_top_label_1);
                holder1.messageBottomLabelTextView = (TextView) view.findViewById(R.id.textview_message_bottom_label_1);

                holder1.loadEarlyButton = (Button) view.findViewById(R.id.button_message_load_earlies_1);

                view.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) view.getTag();
            }

            holder1.messageTextView.setText(
                Emoji.replaceEmoji(
                    message.getMessage(),
                    holder1.messageTextView.getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(18)
                )
            );

            if (isNewDay(position)) {
                holder1.messageTopDateTextView.setVisibility(View.VISIBLE);
                holder1.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
            } else {
                holder1.messageTopDateTextView.setVisibility(View.GONE);
            }

            // Size, colour and visibility are reset on every bind because a recycled row may still
            // carry the larger admin styling.
            holder1.messageTopLabelTextView.setTextSize(14);
            holder1.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.score_step_text_color));
            holder1.messageTopLabelTextView.setVisibility(View.VISIBLE);
            int prevPos = position - 1;
            if (prevPos >= 0) {
                Messages previousMessage = chatMessages.get(prevPos);
                // The sender name is hidden when the previous message came from the same sender,
                // so consecutive messages are grouped under one label.
                if (previousMessage.getCreatedBy().equalsIgnoreCase(message.getCreatedBy())) {
                    holder1.messageTopLabelTextView.setText("");
                    holder1.messageTopLabelTextView.setVisibility(View.GONE);
                } else if (message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId())) {
                    holder1.messageTopLabelTextView.setText("Prof.: " + message.getName());
                    holder1.messageTopLabelTextView.setTextSize(15);
                    holder1.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
                } else {
                    holder1.messageTopLabelTextView.setText(message.getName());
                }
            } else {
                if (message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId())) {
                    holder1.messageTopLabelTextView.setText("Prof.: " + message.getName());
                    holder1.messageTopLabelTextView.setTextSize(15);
                    holder1.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
                } else {
                    holder1.messageTopLabelTextView.setText(message.getName());
                }
            }

            holder1.messageBottomLabelTextView.setText(getMessageSentTime(message));

            holder1.loadEarlyButton.setVisibility((position == 0 && listener != null && !listener.shouldHiddeEaryMessageView()) ? View.VISIBLE : View.GONE);
            holder1.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onLoadEarly(message, view);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if (chatMessages.get(position).getCreatedBy().equalsIgnoreCase(credentials.getLogin())) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * A date header stands on the first row and wherever a message's day (the yyyy-MM-dd of its
     * CreatedOn) differs from the previous message's.
     */
    private boolean isNewDay(int position) {
        return position == 0 || !chatMessages.get(position).getCreatedOn()
                .regionMatches(0, chatMessages.get(position - 1).getCreatedOn(), 0, 10);
    }

    /**
     * Returns a day-granularity relative span followed by the HH:mm time, or null if the date does
     * not match yyyy-MM-dd'T'HH:mm:ss.
     */
    private String getRelativeDate(String date) {
        Date realDateTime;
        String localDateTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            realDateTime = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        sdf = new SimpleDateFormat("HH:mm");
        localDateTime = sdf.format(realDateTime);
        localDateTime = " " + localDateTime;

        Date now = new Date();
        long now_millis = now.getTime();

        // With DAY_IN_MILLIS as the resolution, anything on the current day reads as "today"
        // rather than in minutes or hours.
        return DateUtils.getRelativeTimeSpanString(realDateTime.getTime(), now_millis, DateUtils.DAY_IN_MILLIS).toString() + localDateTime;
    }

    private String getMessageSentTime(Messages message) {
        String convertedDate = null;
        // Own messages use the sent time, which is null while unsent. Other users' messages use
        // their creation time.
        String date = message.getCreatedBy().equalsIgnoreCase(credentials.getLogin()) ? (message.getSentOn() != null ? message.getSentOn() : null) : message.getCreatedOn();
        if(date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dateObject = sdf.parse(date);
                // Example: "2020-03-05T14:07:00" becomes "enviada em 05/03/2020 14:07". A null or
                // unparsable date returns null.
                convertedDate = "enviada em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dateObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertedDate;
    }

    public interface ChatListAdapterListener {

        void onLoadEarly(Messages item, View view);
        void onResendMessage(Messages item);

        boolean shouldHiddeEaryMessageView();

    }

    private class ViewHolder1 {
        public FrameLayout bubbleFrame;
        public TextView messageTextView;
        public TextView messageTopDateTextView;
        public TextView messageTopLabelTextView;
        public TextView messageBottomLabelTextView;
        public Button loadEarlyButton;

    }

    private class ViewHolder2 {
        public FrameLayout bubbleFrame;
        public TextView messageTextView;
        public TextView messageTopDateTextView;
        public TextView messageTopLabelTextView;
        public TextView messageBottomLabelTextView;
        public ImageButton unsentButton;
        public Button loadEarlyButton;

    }

}
