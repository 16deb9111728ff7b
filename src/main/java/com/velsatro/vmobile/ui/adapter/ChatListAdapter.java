/*
 * Binds chat messages to ListView rows, with one layout for messages created by the logged-in user
 * and another for everyone else. A message's type comes from comparing its CreatedBy with the
 * credentials' login, ignoring case. Both getItemViewType and getView use that test, so a recycled
 * view always carries the matching holder. Dates in the yyyy-MM-dd'T'HH:mm:ss form drive the day
 * header, the relative day label and the sent time. Actions go back to the listener: loading
 * earlier messages from the first row, and resending one of the user's own unsent messages.
 */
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

public class ChatListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes to the list appear once the owner notifies the adapter.
     */
    private List<Messages> chatMessages;
    private Context context;
    private UserCredentials credentials;
    /**
     * Supplies the admin id that marks a teacher's messages.
     */
    private Rooms selectedRoom;
    /**
     * May be null; every use checks for it, and without a listener the load-early and resend
     * actions do nothing and the load-early button stays hidden.
     */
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

    /**
     * The position doubles as the id, so ids shift when messages are inserted before others.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the two values getItemViewType returns, so ListView keeps separate recycle pools
     * and never hands an incoming row to the outgoing branch.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        IncomingViewHolder incomingHolder;
        OutgoingViewHolder outgoingHolder;
        final Messages message = chatMessages.get(position);
        // The holder is created and its views are looked up only for a newly inflated view;
        // recycled views take it from the tag.
        if (message.getCreatedBy().equalsIgnoreCase(credentials.getLogin())) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);

                outgoingHolder = new OutgoingViewHolder();
                outgoingHolder.messageTextView = (TextView) view.findViewById(R.id.textview_message);
                outgoingHolder.bubbleFrame = (FrameLayout) view.findViewById(R.id.outgoing_layout_bubble);
                // SRC_IN tints the bubble background with the color while keeping the drawable's
                // shape.
                outgoingHolder.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
                outgoingHolder.messageTopDateTextView = (TextView) view.findViewById(R.id.textview_message_top_date_2);
                outgoingHolder.messageTopLabelTextView = (TextView) view.findViewById(R.id.textview_message_top_label_2);
                outgoingHolder.messageBottomLabelTextView = (TextView) view.findViewById(R.id.textview_message_bottom_label_2);
                outgoingHolder.unsentButton = (ImageButton) view.findViewById(R.id.button_message_unsent);

                outgoingHolder.loadEarlyButton = (Button) view.findViewById(R.id.button_message_load_earlies_2);

                view.setTag(outgoingHolder);
            } else {
                outgoingHolder = (OutgoingViewHolder) view.getTag();
            }

            outgoingHolder.messageTextView.setText(
                Emoji.replaceEmoji(
                    message.getMessage(),
                    outgoingHolder.messageTextView.getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(18)
                )
            );

            if (isNewDay(position)) {
                outgoingHolder.messageTopDateTextView.setVisibility(View.VISIBLE);
                outgoingHolder.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
            } else {
                outgoingHolder.messageTopDateTextView.setVisibility(View.GONE);
            }

            // Outgoing rows never show a sender name, so the label is hidden on every bind.
            outgoingHolder.messageTopLabelTextView.setVisibility(View.GONE);

            // A null sent time means the message has no SentOn, or that value failed to parse; the
            // row is then marked as not sent and the resend button appears.
            String sentTime = getMessageSentTime(message);
            if(sentTime != null) {
                outgoingHolder.messageBottomLabelTextView.setText(sentTime);
                outgoingHolder.unsentButton.setVisibility(View.INVISIBLE);
            } else {
                outgoingHolder.messageBottomLabelTextView.setText("não enviada");
                outgoingHolder.unsentButton.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so a recycled row acts on the message now at
            // this position, not the one it showed before.
            outgoingHolder.unsentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onResendMessage(message);
                    }
                }
            });

            // Only the first row offers loading earlier messages, and only while a listener exists
            // and does not ask to hide the button.
            outgoingHolder.loadEarlyButton.setVisibility((position == 0 && listener != null && !listener.shouldHiddeEaryMessageView()) ? View.VISIBLE : View.GONE);
            outgoingHolder.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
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
                incomingHolder = new IncomingViewHolder();
                incomingHolder.messageTextView = (TextView) view.findViewById(R.id.textview_message);
                incomingHolder.bubbleFrame = (FrameLayout) view.findViewById(R.id.incoming_layout_bubble);
                incomingHolder.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);
                incomingHolder.messageTopDateTextView = (TextView) view.findViewById(R.id.textview_message_top_date_1);
                incomingHolder.messageTopLabelTextView = (TextView) view.findViewById(R.id.textview_message_top_label_1);
                incomingHolder.messageBottomLabelTextView = (TextView) view.findViewById(R.id.textview_message_bottom_label_1);

                incomingHolder.loadEarlyButton = (Button) view.findViewById(R.id.button_message_load_earlies_1);

                view.setTag(incomingHolder);
            } else {
                incomingHolder = (IncomingViewHolder) view.getTag();
            }

            incomingHolder.messageTextView.setText(
                Emoji.replaceEmoji(
                    message.getMessage(),
                    incomingHolder.messageTextView.getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(18)
                )
            );

            if (isNewDay(position)) {
                incomingHolder.messageTopDateTextView.setVisibility(View.VISIBLE);
                incomingHolder.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
            } else {
                incomingHolder.messageTopDateTextView.setVisibility(View.GONE);
            }

            // Size, color and visibility are reset on every bind because a recycled row may still
            // carry the teacher styling or the hidden state of an earlier message.
            incomingHolder.messageTopLabelTextView.setTextSize(14);
            incomingHolder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.score_step_text_color));
            incomingHolder.messageTopLabelTextView.setVisibility(View.VISIBLE);
            // Consecutive messages from the same sender show the name only on the first one. A
            // message from the room admin gets the "Prof.: " prefix, size 15 and the navbar color;
            // others show the plain name. The first row has no previous message, so it always
            // shows a label.
            int prevPos = position - 1;
            if (prevPos >= 0) {
                Messages previousMessage = chatMessages.get(prevPos);
                if (previousMessage.getCreatedBy().equalsIgnoreCase(message.getCreatedBy())) {
                    incomingHolder.messageTopLabelTextView.setText("");
                    incomingHolder.messageTopLabelTextView.setVisibility(View.GONE);
                } else if (message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId())) {
                    incomingHolder.messageTopLabelTextView.setText("Prof.: " + message.getName());
                    incomingHolder.messageTopLabelTextView.setTextSize(15);
                    incomingHolder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
                } else {
                    incomingHolder.messageTopLabelTextView.setText(message.getName());
                }
            } else {
                if (message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId())) {
                    incomingHolder.messageTopLabelTextView.setText("Prof.: " + message.getName());
                    incomingHolder.messageTopLabelTextView.setTextSize(15);
                    incomingHolder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
                } else {
                    incomingHolder.messageTopLabelTextView.setText(message.getName());
                }
            }

            // Incoming messages are timed by CreatedOn; the text is null if that date fails to
            // parse.
            incomingHolder.messageBottomLabelTextView.setText(getMessageSentTime(message));

            incomingHolder.loadEarlyButton.setVisibility((position == 0 && listener != null && !listener.shouldHiddeEaryMessageView()) ? View.VISIBLE : View.GONE);
            incomingHolder.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns 0 for the user's own messages and 1 for all others; this test must stay identical to
     * the one in getView.
     */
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
        // The || short-circuits, so position - 1 is only read when position is at least 1. A
        // CreatedOn shorter than ten characters makes regionMatches return false, which shows a
        // header.
        return position == 0 || !chatMessages.get(position).getCreatedOn()
                .regionMatches(0, chatMessages.get(position - 1).getCreatedOn(), 0, 10);
    }

    /**
     * Returns the day relative to now at whole-day resolution, in labels such as "Today" or
     * "Yesterday", followed by a space and the HH:mm time. Returns null when the date does not
     * parse.
     */
    private String getRelativeDate(String date) {
        Date realDateTime;
        String localDateTime = null;
        // The pattern carries no zone, so the text is read in the device's default time zone.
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

        return DateUtils.getRelativeTimeSpanString(realDateTime.getTime(), now_millis, DateUtils.DAY_IN_MILLIS).toString() + localDateTime;
    }

    /**
     * Own messages use SentOn, which stays null until sent; others use CreatedOn. The result is
     * "enviada em" plus the date in dd/MM/yyyy HH:mm, or null when the chosen date is absent or
     * does not parse.
     */
    private String getMessageSentTime(Messages message) {
        String convertedDate = null;
        String date = message.getCreatedBy().equalsIgnoreCase(credentials.getLogin()) ? (message.getSentOn() != null ? message.getSentOn() : null) : message.getCreatedOn();
        if(date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dateObject = sdf.parse(date);
                convertedDate = "enviada em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dateObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertedDate;
    }

    /**
     * Implemented by the screen that owns the chat. shouldHiddeEaryMessageView is asked each time
     * row 0 is bound, and the two actions are called from button clicks.
     */
    public interface ChatListAdapterListener {

        void onLoadEarly(Messages item, View view);
        void onResendMessage(Messages item);

        boolean shouldHiddeEaryMessageView();

    }

    /**
     * Cached views of an incoming row, stored in the row's tag.
     */
    private class IncomingViewHolder {
        public FrameLayout bubbleFrame;
        public TextView messageTextView;
        public TextView messageTopDateTextView;
        public TextView messageTopLabelTextView;
        public TextView messageBottomLabelTextView;
        public Button loadEarlyButton;

    }

    /**
     * Cached views of an outgoing row; unlike incoming rows, it also holds the resend button.
     */
    private class OutgoingViewHolder {
        public FrameLayout bubbleFrame;
        public TextView messageTextView;
        public TextView messageTopDateTextView;
        public TextView messageTopLabelTextView;
        public TextView messageBottomLabelTextView;
        public ImageButton unsentButton;
        public Button loadEarlyButton;

    }

}
