/*
 * Shows one chat room: it lists messages cached in a local database, polls the server for new
 * messages and for who is typing, sends typed text, lets failed messages be resent, and hosts an
 * emoji panel in a separate overlay window. Setup finishes in a delayed runnable that opens the
 * database, builds the adapter over the shared chatLocalMessages list and starts both polling
 * loops. Every network callback later changes that same list in place and then notifies the
 * adapter. Outgoing messages are stored locally first under negative ids, and the server's copy is
 * recorded once it answers. Keyboard size reports from the root layout set the emoji panel's
 * height and the layout's bottom padding.
 */
package com.velsatro.vmobile.ui.fragment.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.NotificationCenter;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.chat.GetChatMessagesTask;
import com.velsatro.vmobile.api.task.chat.GetChatWhoIsTypingTask;
import com.velsatro.vmobile.api.task.chat.SetChatMessageRequestTask;
import com.velsatro.vmobile.api.task.chat.SetChatTypingRequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;
import com.velsatro.vmobile.api.to.chat.MessageResponse;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.api.to.chat.TypingResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ChatListAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.ui.widget.EmojiView;
import com.velsatro.vmobile.ui.widget.SizeNotifierRelativeLayout;
import com.velsatro.vmobile.util.AndroidUtilities;
import com.velsatro.vmobile.util.ChatDBHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the size delegate of its root layout and as a NotificationCenter observer for id 999.
 * The database helper, the message list and the adapter stay null until the delayed runnable in
 * onCreateView has run, so anything touching them depends on that runnable having finished.
 */
public class ChatMessages extends FragmentBase implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, NotificationCenter.NotificationCenterDelegate {
    public static final String PARAM_CHAT_SELECTED_ROOM = "PARAM_CHAT_SELECTED_ROOM";

    private ListView listView;
    private ChatListAdapter messageAdapter;
    private EditText chatEditText1;
    private ImageView enterChatView1;
    private ImageView emojiButton;

    private TextView roomTypingTitle;
    private TextView roomTitle;

    private LinearLayout inputBar;

    /**
     * Last measured soft-keyboard height in pixels, used as the emoji panel height. It is 0 until
     * onSizeChanged records a value or showEmojiPopup loads the persisted one.
     */
    private int keyboardHeight;
    /**
     * Set once a remote early-message load returns nothing. The adapter reads it through
     * shouldHiddeEaryMessageView, and nothing in this fragment sets it back to false.
     */
    private boolean shouldHiddeEarlyMessagesView;
    private EmojiView emojiView;
    /**
     * True while the emoji overlay is meant to be shown. Back handling, the text-field click and
     * onSizeChanged all branch on it.
     */
    private boolean showingEmoji;
    /**
     * Keyboard state as of the previous onSizeChanged call, taken as height > 0.
     */
    private boolean keyboardVisible;
    /**
     * Created once together with the emoji view and reused. Its width and height are rewritten
     * each time the panel is shown or the layout resizes.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    /**
     * Gate for both polling loops. Each loop checks it before scheduling its next round, so
     * clearing it stops the loops after any round already in flight.
     */
    private boolean checkMessages;
    /**
     * Next id for a locally created message. Ids count down from -1, or from just below the newest
     * unsent message, so local ids stay non-positive, which loadEarlyMessages relies on to skip
     * them.
     */
    private int messageIdSequence;

    /**
     * Updated from every message-poll response that has a body. Once true, sendMessage ignores
     * input and both polling loops stop re-arming.
     */
    private Boolean roomIsClosed;

    private UserCredentials credentials;
    private UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;
    private Rooms selectedRoom;
    /**
     * The list the adapter displays. It is assigned once in the delayed runnable, and polls, sends
     * and early loads change it in place, since the adapter was built with this list.
     */
    private List<Messages> chatLocalMessages;
    private ChatDBHelper chatDBHelper;

    /**
     * The room is passed as its string form in the arguments bundle and parsed back with
     * Rooms.createByJson in onCreateView, so that string must stay readable by createByJson.
     */
    public static Fragment newInstance(Context context,
                                       Rooms room) {
        Bundle b = new Bundle();
        b.putString(PARAM_CHAT_SELECTED_ROOM, room.toString());
        return (ChatMessages) Fragment.instantiate(context, ChatMessages.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_messages, container, false);

        // Enables polling before the delayed runnable starts it; onDestroyView clears it.
        checkMessages = true;

        // The room counts as open until the first poll response says otherwise.
        roomIsClosed = false;

        // Credentials and the educational context are taken from the hosting Home activity, so
        // this fragment only works inside it. Both are serialized into every request made here.
        credentials = ((Home)getActivity()).getCredentials();
        educationalContext = ((Home)getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);
        selectedRoom = Rooms.createByJson(getArguments().getString(PARAM_CHAT_SELECTED_ROOM), Rooms.class);

        listView = (ListView) view.findViewById(R.id.chat_list_view);

        ((Home) getActivity()).showMenu(false);

        ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable(){
            // Deferred setup runs createDataBase and openDataBase, picks the starting local id,
            // loads the cached messages into the adapter and starts both polling loops with no
            // delay. An exception here is only printed, which leaves the later fields unset.
            public void run(){

                chatDBHelper = new ChatDBHelper(getContext());
                try {
                    chatDBHelper.createDataBase();
                    chatDBHelper.openDataBase();

                    Messages lastMessageSent = chatDBHelper.getLastMessageNotSent(String.valueOf(selectedRoom.getId()));

                    // If the newest unsent message has id -3, the next local message gets -4. With
                    // no unsent message, a fresh instance's default of 0 becomes -1.
                    if (lastMessageSent != null) {
                        messageIdSequence = lastMessageSent.getId() - 1;
                    } else {
                        messageIdSequence = messageIdSequence - 1;
                    }

                    chatLocalMessages = chatDBHelper.getLocalMessages(String.valueOf(selectedRoom.getId()));

                    // The adapter calls back into the fragment to resend a failed message, to load
                    // older messages above a given one, and to ask whether the load-earlier row
                    // should stay hidden.
                    messageAdapter = new ChatListAdapter(getContext(), credentials, chatLocalMessages, selectedRoom, new ChatListAdapter.ChatListAdapterListener() {
                        @Override
                        public void onResendMessage(Messages message) {
                            ChatMessages.this.resendMessage(message);
                        }

                        @Override
                        public void onLoadEarly(Messages messageForLoadEarly, View chatListItem_load_early) {
                            ChatMessages.this.loadEarlyMessages(messageForLoadEarly, chatListItem_load_early);
                        }

                        @Override
                        public boolean shouldHiddeEaryMessageView() {
                            return ChatMessages.this.shouldHiddeEarlyMessagesView;
                        }
                    });

                    listView.setAdapter(messageAdapter);

                    // A delay of 0 marks the first poll, which rebuilds the whole list from the
                    // database instead of appending to it.
                    checkNewUpdates(0);
                    checkWhoIsTyping(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, DefaulOperationDelay());

        // Stores the status bar height in the static AndroidUtilities field.
        AndroidUtilities.statusBarHeight = getStatusBarHeight();

        chatEditText1 = (EditText) view.findViewById(R.id.chat_messages_chat_edit_text1);
        enterChatView1 = (ImageView) view.findViewById(R.id.chat_messages_enter_chat1);
        chatEditText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingEmoji) {
                    hideEmojiPopup();
                }
            }
        });
        emojiButton = (ImageView) view.findViewById(R.id.chat_messages_emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmojiPopup(!showingEmoji);
            }
        });
        chatEditText1.setOnKeyListener(keyListener);
        enterChatView1.setOnClickListener(clickListener);

        // Resource 0 shows no send icon; the text watcher swaps the icon in once there is
        // non-blank text.
        enterChatView1.setImageResource(0);
        chatEditText1.addTextChangedListener(watcher1);

        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) view.findViewById(R.id.chat_layout);
        // Routes the root layout's size reports to onSizeChanged, which tracks the keyboard and
        // sizes the emoji panel.
        sizeNotifierRelativeLayout.delegate = this;

        // Paired with removeObserver in onDestroyView; 999 is the id handled in
        // didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, 999);

        // Resize mode shrinks the window content when the keyboard opens instead of panning it.
        // onDestroyView switches back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputBar = (LinearLayout) view.findViewById(R.id.chat_messages_input_bar);
        // SRC_IN replaces the background's colours with the given colour while keeping its shape.
        inputBar.getBackground().setColorFilter(getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);

        roomTitle = (TextView) view.findViewById(R.id.chat_messages_room_title);
        roomTitle.setText(selectedRoom.getName().toUpperCase());

        roomTypingTitle = (TextView) view.findViewById(R.id.chat_messages_typing_title);
        roomTypingTitle.setText("");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops both loops from re-arming. A round that is already scheduled still runs once.
        checkMessages = false;

        // the database helper is created in a delayed runnable and may not exist yet
        if (chatDBHelper != null) {
            chatDBHelper.close();
        }

        NotificationCenter.getInstance().removeObserver(this, 999);
        // Returns the activity to pan mode, undoing the resize mode set in onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The emoji panel is a separate window added through WindowManager, not part of this
        // fragment's views, so it has to be removed explicitly when the fragment pauses.
        hideEmojiPopup();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel. Only once the panel is closed does
        // back restore the activity menu that onCreateView hid.
        if (showingEmoji) {
            hideEmojiPopup();
        } else {
            ((Home) getActivity()).showMenu(true);
        }
    }

    @Override
    public boolean canBack() {
        // Reports false while the emoji panel is open, which matches onBackPressed closing the
        // panel first.
        return !showingEmoji;
    }

    @Override
    public boolean cancelCloseApp() {
        // Mirrors canBack: true only while the emoji panel is open.
        return showingEmoji;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Enter on key-down sends the text. Returning true consumes the key, so no newline is
            // inserted into the field.
            if(event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER)
            {
                EditText eText = (EditText) v;

                if ( v == chatEditText1)
                {
                    sendMessage(eText.getText().toString());
                }

                // The field is cleared even when sendMessage dropped the text because the room is
                // closed or the text was blank.
                chatEditText1.setText("");

                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if ( v == enterChatView1)
            {
                sendMessage(chatEditText1.getText().toString());
            }

            // The field is cleared for any view this listener is attached to, but only
            // enterChatView1 triggers a send.
            chatEditText1.setText("");
        }
    };

    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Resource 0 clears the image, so the send icon appears only for non-blank text.
            if (chatEditText1.getText().toString().trim().isEmpty()) {
                enterChatView1.setImageResource(0);
            } else {
                enterChatView1.setImageResource(R.drawable.input_send);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().trim().isEmpty()) {
                enterChatView1.setImageResource(0);
            } else {
                enterChatView1.setImageResource(R.drawable.input_send);

                // A typing notice goes out whenever the trimmed length lands on a multiple of ten,
                // not on every keystroke. For example, it fires at 10 and at 20 characters, and
                // again if deleting brings the length back to 10.
                if ( s.toString().trim().length() % 10 == 0) {
                    sendTypingTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()));
                }
            }
        }
    };

    /**
     * Fetches messages from lastMessageId; the final "false" marks a normal fetch, where the
     * early-message fetch passes "true". Results are stored in the database. The first call
     * rebuilds the list from the database, and later calls append the batch and play the receive
     * tone. The continuation runs on every path that does not throw, so polling continues after
     * empty or bodiless responses.
     */
    private AsyncTask<?, ?, ?> getRemoteMessagesTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final String roomId, final String lastMessageId, final Boolean isFirstCall, final Runnable runnable) {
        return new GetChatMessagesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result) {
                try {
                    if (result.getTo() != null) {
                        MessageResponse messagesResponse = (MessageResponse) result.getTo();

                        // Every response with a body updates the closed flag, even one with no
                        // messages. The continuation reads this flag to decide whether to keep
                        // polling.
                        roomIsClosed = !messagesResponse.isOpenRoom();

                        if (messagesResponse.getSuccess() && messagesResponse.getMessages() != null && messagesResponse.getMessages().size() > 0) {

                            for (Messages message : messagesResponse.getMessages()) {
                                // Copying createdOn into sentOn marks fetched messages as sent.
                                // Failed local sends are the ones whose sentOn is cleared.
                                message.setSentOn(message.getCreatedOn());
                            }

                            chatDBHelper.storeLocalMessages(messagesResponse.getMessages());

                            // The first poll reloads from the database, so the list holds the
                            // cached rows and the newly stored ones in the database's order.
                            // Clearing and refilling keeps the same list instance the adapter was
                            // given.
                            if (isFirstCall) {
                                List<Messages> t = chatDBHelper.getLocalMessages(String.valueOf(selectedRoom.getId()));

                                chatLocalMessages.clear();

                                for (int i=0; i<t.size(); i++) {
                                    chatLocalMessages.add(t.get(i));
                                }

                                ChatMessages.this.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        messageAdapter.notifyDataSetChanged();
                                    }
                                });

                                if (runnable != null) {
                                    runnable.run();
                                }
                            } else {

                                // Later polls append only the new batch, in response order, to the
                                // end of the list.
                                for (int i=0; i<messagesResponse.getMessages().size(); i++) {
                                    chatLocalMessages.add(messagesResponse.getMessages().get(i));
                                }

                                ChatMessages.this.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        messageAdapter.notifyDataSetChanged();

                                        playSongMessageReceive();
                                    }
                                });

                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        } else {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    } else {
                        // No response body: nothing changes, but the continuation still runs, so
                        // polling goes on.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                } catch (Exception ex) {
                    // An exception skips the continuation, so no further poll round is scheduled
                    // after it.
                    ex.printStackTrace();
                }
            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), roomId, lastMessageId, "false" });
    }

    /**
     * Sends the same request with the final flag "true", anchored at the id passed by
     * loadEarlyMessages. A non-empty result is stored, then inserted at the head of the list in
     * reverse response order. An empty result hides the load-earlier row and sets
     * shouldHiddeEarlyMessagesView.
     */
    private AsyncTask<?, ?, ?> getRemoteEarlyMessagesTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final String roomId, final String lastMessageId, final View v, final Runnable runnable) {
        return new GetChatMessagesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result) {
                try {
                    if (result.getTo() != null) {
                        MessageResponse messagesResponse = (MessageResponse) result.getTo();

                        if (messagesResponse.getSuccess() && messagesResponse.getMessages() != null && messagesResponse.getMessages().size() > 0) {

                            for (Messages message : messagesResponse.getMessages()) {
                                message.setSentOn(message.getCreatedOn());
                            }

                            chatDBHelper.storeLocalMessages(messagesResponse.getMessages());

                            for (int i=0; i<messagesResponse.getMessages().size(); i++) {

                                // The response is walked from its end. For [a, b, c], c goes in at
                                // 0, b at 1 and a at 2, so the list starts c, b, a, followed by
                                // what was shown before.
                                Messages early = messagesResponse.getMessages().get(messagesResponse.getMessages().size()-1-i);

                                chatLocalMessages.add(i, early);
                            }

                            // The load-earlier row stays visible after a non-empty batch, so
                            // another page can be requested.
                            v.setVisibility(View.VISIBLE);

                            messageAdapter.notifyDataSetChanged();

                            if (runnable != null) {
                                runnable.run();
                            }

                        } else {

                            v.setVisibility(View.GONE);
                            // From now on the adapter's shouldHiddeEaryMessageView reports true.
                            shouldHiddeEarlyMessagesView = true;

                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    } else {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), roomId, lastMessageId, "true" });
    }

    private void showSendMessageTaskError() {
        Toast.makeText(getActivity(), "Não foi possivel enviar a mensagem.", Toast.LENGTH_LONG).show();
    }

    private void showTypingMessageTaskError() {
        Toast.makeText(getActivity(), "Erro ao enviar ao servidor, status de digitação.", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends one message. It is already stored locally under its negative id by sendMessage. On
     * success, the server copy is stored and shown, keeping the local send time and text. On
     * failure, the message is marked unsent. After an error reply it is added to the list only once
     * the user dismisses the error dialog; with no reply it is added at once.
     */
    private AsyncTask<?, ?, ?> sendRemoteMessagesTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final Messages message) {

        return new SetChatMessageRequestTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result) {
                try
                {
                    if (result.getTo() != null) {
                        DefaultResponse messagesResponse = (DefaultResponse) result.getTo();

                        // Success needs both the flag and a returned message. A success flag
                        // without a message takes the error-reply branch.
                        if (messagesResponse.getSuccess() && messagesResponse.getMessage() != null) {

                            Messages localMessage = messagesResponse.getMessage();

                            // Hands the database helper the server's copy together with the local
                            // message it was created from.
                            chatDBHelper.updateLocalMessageSent(localMessage, message);

                            localMessage.setSentOn(message.getSentOn());
                            localMessage.setMessage(message.getMessage());

                            // The message enters the displayed list only now: sendMessage stored
                            // it in the database but never added it to the list.
                            chatLocalMessages.add(localMessage);

                            ChatMessages.this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    messageAdapter.notifyDataSetChanged();

                                    playSongMessageSend();
                                }
                            });

                        } else {

                            final String errorMessage = messagesResponse.getError();

                            // Clearing sentOn marks the message unsent before the database is
                            // updated.
                            message.setSentOn(null);

                            chatDBHelper.updateLocalMessageUnSent(message);

                            ((ActivityBase) ChatMessages.this.getActivity()).showInformation(getString(R.string.app_name), errorMessage, getString(R.string.ok), new Runnable() {
                                @Override
                                public void run() {
                                    ChatMessages.this.chatLocalMessages.add(message);
                                    ChatMessages.this.messageAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } else {
                        message.setSentOn(null);

                        chatDBHelper.updateLocalMessageUnSent(message);

                        // With no reply at all, the failed message is shown at once, followed by a
                        // generic toast rather than a dialog.
                        chatLocalMessages.add(message);

                        ChatMessages.this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                messageAdapter.notifyDataSetChanged();
                            }
                        });

                        showSendMessageTaskError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), message.toString() });
    }

    /**
     * Resends a message that is already in the displayed list, so success only updates it in
     * place: sentOn becomes the current time and the database receives the server's copy. An error
     * reply shows the server's error and clears sentOn in memory only, without a database update.
     * No reply shows the generic toast and leaves the message unchanged.
     */
    private AsyncTask<?, ?, ?> resendRemoteMessagesTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final Messages message) {
        return new SetChatMessageRequestTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result)
            {
                try {
                    if (result.getTo() != null) {
                        DefaultResponse messagesResponse = (DefaultResponse) result.getTo();

                        if (messagesResponse.getSuccess() && messagesResponse.getMessage() != null) {

                            Messages localMessage = messagesResponse.getMessage();

                            // Uses the same pattern as sendMessage, formatted in the device's
                            // default time zone.
                            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                            message.setSentOn(inputDateFormat.format(new Date()));

                            chatDBHelper.updateLocalMessageSent(localMessage, message);

                            ChatMessages.this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });

                        } else {

                            final String errorMessage = messagesResponse.getError();

                            ((ActivityBase) ChatMessages.this.getActivity()).showInformation(getString(R.string.app_name), errorMessage, getString(R.string.ok), new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            message.setSentOn(null);
                        }
                    } else {
                        showSendMessageTaskError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), message.toString() });
    }

    /**
     * Asks the server who is typing. The title line shows that user's name with a typing note, or
     * is cleared when nobody is typing, when there is no body, or when an exception occurs.
     */
    private AsyncTask<?, ?, ?> getWhoIsTypingTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final String roomId, final Runnable runnable) {
        return new GetChatWhoIsTypingTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result) {
                try
                {
                    if (result.getTo() != null) {
                        TypingResponse typingResponse = (TypingResponse) result.getTo();

                        if (typingResponse.getSuccess() && typingResponse.getUser() != null) {
                            roomTypingTitle.setText(String.format("%s está digitando..", typingResponse.getUser().getName()));
                        } else {
                            roomTypingTitle.setText("");
                        }
                    } else {
                        roomTypingTitle.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    roomTypingTitle.setText("");
                }

                // Placed outside the try, so the typing loop re-arms even after an exception,
                // unlike the message poll.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), roomId });
    }

    /**
     * Fire-and-forget: the reply is ignored.
     */
    private AsyncTask<?, ?, ?> sendTypingTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final String roomId) {
        return new SetChatTypingRequestTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse result) {

            }
        }).execute(new String[]{ credentials.toString(), educationalContext.toString(), roomId });
    }

    /**
     * Asks the user to confirm before resending. The negative choice passes null, so declining
     * does nothing.
     */
    private void resendMessage(final Messages message) {
        ((ActivityBase) this.getActivity()).showConfirmation(getString(R.string.app_name), "Deseja reenviar a mensagem?", "Sim", new Runnable() {
            @Override
            public void run() {
                ChatMessages.this.resendRemoteMessagesTask(credentials, educationalContext, message);
            }
        }, "Não", null);
    }

    /**
     * Builds the outgoing message under the current local id, with createdOn and sentOn both set
     * to now, stores it in the database and then starts the send. Blank text and closed rooms are
     * ignored. The counter moves down after storing: if -1 is used now, the next message gets -2,
     * even while the first send is still in flight.
     */
    private void sendMessage(String msg) {

        if(roomIsClosed || msg.trim().length() == 0) {
            return;
        }

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Messages message = new Messages();
        message.setRoomId(selectedRoom.getId());
        message.setId(messageIdSequence);
        message.setMessage(msg);
        message.setName(educationalContext.getUserName());
        message.setType("text");
        message.setCreatedBy(credentials.getLogin());
        message.setCreatedOn(inputDateFormat.format(new Date()));
        // sentOn is set up front; the send callback clears it if delivery fails.
        message.setSentOn(inputDateFormat.format(new Date()));

        ArrayList<Messages> messages = new ArrayList<Messages>();
        messages.add(message);

        // The message is stored before the network call, so it stays in the database even if the
        // request never answers.
        chatDBHelper.storeLocalMessages(messages);

        messageIdSequence--;

        sendRemoteMessagesTask(credentials, educationalContext, message);
    }

    /**
     * Runs one round of message polling after delaySecs seconds on a fresh single-thread
     * scheduler. The continuation schedules the next round 7 seconds later while the room is open.
     * Once the room is closed, it instead shows a closed-chat dialog whose OK disables the text
     * field, the send button and the emoji button.
     */
    private void checkNewUpdates(final int delaySecs) {

        if (!checkMessages) {
            return;
        }

        ScheduledExecutorService execService = Executors.newScheduledThreadPool(1);
        execService.schedule(new Runnable() {
            public void run() {

                Messages lastMessage = chatDBHelper.getLastMessage(String.valueOf(selectedRoom.getId()));

                // lastMessageId is null when nothing is stored for the room yet.
                String lastMessageId = lastMessage != null ? String.valueOf(lastMessage.getId()) : null;

                // Only the round started with delay 0 counts as the first call; every re-armed
                // round passes 7.
                getRemoteMessagesTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), lastMessageId, delaySecs == 0, new Runnable() {
                    @Override
                    public void run() {

                        if (!roomIsClosed) {
                            checkNewUpdates(7);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ActivityBase)ChatMessages.this.getActivity()).showInformation(
                                            ChatMessages.this.getString(R.string.app_name),
                                            "Chat encerrado!",
                                            ChatMessages.this.getString(R.string.ok),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    chatEditText1.setEnabled(false);
                                                    enterChatView1.setEnabled(false);
                                                    emojiButton.setEnabled(false);
                                                }
                                            });
                                }
                            });
                        }
                    }
                });
            }
        },delaySecs, TimeUnit.SECONDS);
        // ScheduledThreadPoolExecutor by default still runs delayed tasks submitted before
        // shutdown, so the round runs and the pool then ends, giving each round its own
        // short-lived executor.
        execService.shutdown();
    }

    /**
     * Follows the same loop pattern on the activity's handler, with the delay converted to
     * milliseconds (7 becomes 7000). It stops when checkMessages is cleared or the room is closed,
     * and it never shows the closed dialog itself.
     */
    private void checkWhoIsTyping(final int delaySecs) {

        if (!checkMessages) {
            return;
        }

        ((ActivityBase) ChatMessages.this.getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWhoIsTypingTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), new Runnable() {
                    @Override
                    public void run() {

                        if (!roomIsClosed) {
                            checkWhoIsTyping(7);
                        }
                    }
                });
            }
        }, delaySecs * 1000);
    }

    /**
     * Uses older messages from the local database when any are returned, and asks the server only
     * when none are.
     */
    private void loadEarlyMessages(Messages messageForLoadEarly, View v) {

        // LOAD EARLY IN LOCAL DB
        if (messageForLoadEarly.getId() <= 0) {
            return;
        }

        List<Messages> earlyLocalMessage = chatDBHelper.getLastEarlyLocalMessages(String.valueOf(selectedRoom.getId()), String.valueOf(messageForLoadEarly.getId()));

        if (earlyLocalMessage != null && earlyLocalMessage.size() > 0) {

            for (int i=0; i<earlyLocalMessage.size(); i++) {
                // Local rows are inserted at the head in the order returned, unlike the remote
                // path, which reverses its batch.
                chatLocalMessages.add(i, earlyLocalMessage.get(i));
            }

            v.setVisibility(View.VISIBLE);

            messageAdapter.notifyDataSetChanged();

            return;
        }

        // LOAD EARLY IN REMOTE DB
        getRemoteEarlyMessagesTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), String.valueOf(messageForLoadEarly.getId()), v, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Plays the send tone from an app asset through a new MediaPlayer on each call; only
     * IOException is caught.
     */
    private void playSongMessageSend() {
        try {

            AssetManager assetManager = getContext().getAssets();
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd("tones/windows_8_usb_out.mp3");

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the receive tone the same way, from a different asset.
     */
    private void playSongMessageReceive() {
        try {

            AssetManager assetManager = getContext().getAssets();
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd("tones/windows_8_usb_sound.mp3");

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. An id of 0 means the resource
     * was not found, and the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code showEmojiPopup uses for the overlay-permission screen. The
        // panel opens only if the permission was granted there.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(getActivity())) {
                showEmojiPopup(true);
            }
        }
    }

    /**
     * Shows or hides the emoji panel as an overlay window whose height is the last known keyboard
     * height. On API 23+ without overlay permission, showing opens the permission settings instead
     * and returns without changing showingEmoji; onActivityResult then retries.
     */
    private void showEmojiPopup(boolean show) {

        if (Build.VERSION.SDK_INT >= 23 && show) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1234);
                return;
            }
        }

        showingEmoji = show;

        if (showingEmoji) {
            // The view and its window params are built only once and reused for later shows.
            if (emojiView == null) {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(getActivity());

                emojiView.setListener(new EmojiView.Listener() {
                    @Override
                    public void onBackspace() {
                        chatEditText1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    @Override
                    public void onEmojiSelected(String symbol) {
                        // getSelectionEnd is -1 when there is no selection, so insertion falls
                        // back to position 0. For example, with the caret at 5 and an inserted
                        // sequence of length 2, the caret moves to 7.
                        int i = chatEditText1.getSelectionEnd();
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = Emoji.replaceEmoji(symbol, chatEditText1.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                            chatEditText1.setText(chatEditText1.getText().insert(i, localCharSequence));
                            int j = i + localCharSequence.length();
                            chatEditText1.setSelection(j, j);
                        } catch (Exception e) {
                            Log.e("vmobile", "Error showing emoji");
                        }
                    }
                });

                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                if (Build.VERSION.SDK_INT >= 21) {
                    // API 21+ uses a system overlay window type, which on API 23+ requires the
                    // overlay permission checked above. Older versions attach an application panel
                    // to the activity window's token instead.
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                }
                // Not focusable, so key input keeps going to the text field while the panel is up.
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            if (keyboardHeight <= 0) {
                // Falls back to the height persisted by onSizeChanged, or to 200dp if none was
                // saved.
                keyboardHeight = VMApplication.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
            }

            int currentHeight = keyboardHeight;

            WindowManager windowManager = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;

            try {
                // Removing the view first lets it be re-added with fresh params if it is already
                // attached.
                if (emojiView.getParent() != null) {
                    windowManager.removeViewImmediate(emojiView);
                }
            } catch (Exception ex) {
                Log.e("vmobile", ex.getMessage());
            }
            try {
                windowManager.addView(emojiView, windowLayoutParams);
            } catch (Exception ex) {
                Log.e("vmobile", ex.getMessage());
                // Returns before any padding is applied.
                return;
            }

            // Bottom padding equal to the panel height is added only while the keyboard is hidden,
            // keeping content above the panel.
            if (!keyboardVisible) {
                if (sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }
            }
        } else {
            removeEmojiWindow();
            if (sizeNotifierRelativeLayout != null) {

                // The padding reset is posted to run on the layout's message queue.
                sizeNotifierRelativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the panel is not showing.
     */
    public void hideEmojiPopup() {
        if (showingEmoji) {
            showEmojiPopup(false);
        }
    }

    /**
     * Removes the panel window if it is attached. Errors are only logged, and the view is kept for
     * the next show.
     */
    private void removeEmojiWindow() {
        if (emojiView == null) {
            return;
        }
        try {
            if (emojiView.getParent() != null) {
                WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(emojiView);
            }
        } catch (Exception e) {
            Log.e("vmobile", e.getMessage());
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Id 999 matches the observer registration. Both views are only invalidated so they
        // redraw; their data is not rebound.
        if (id == 999) {
            if (emojiView != null) {
                emojiView.invalidateViews();
            }
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    /**
     * height is the size reported by the root layout, and a positive value counts as the keyboard
     * being visible. This method learns and persists the keyboard height, resizes an open emoji
     * window to match, then updates the visibility flag and swaps between panel and keyboard when
     * needed.
     */
    @Override
    public void onSizeChanged(int height) {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // keyboardVisible still holds the previous call's state here. A height is saved only when
        // the keyboard was already up and the height exceeds 50dp, so a first report of 800 while
        // hidden is not saved until the next report.
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;

            // commit writes synchronously; showEmojiPopup reads this value back when
            // keyboardHeight is not set.
            VMApplication.getInstance().getSharedPreferences("emoji", Activity.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        if (showingEmoji) {
            int newHeight = keyboardHeight;
            // The window is updated only when the display width or the height actually changed.
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);
                if (!keyboardVisible) {
                    sizeNotifierRelativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sizeNotifierRelativeLayout != null) {
                                sizeNotifierRelativeLayout.setPadding(0, 0, 0, windowLayoutParams.height);
                                sizeNotifierRelativeLayout.requestLayout();
                            }
                        }
                    });
                }
            }
        }

        boolean oldValue = keyboardVisible;
        keyboardVisible = height > 0;
        // Positive bottom padding means the emoji panel was holding the space. When the keyboard
        // appears, the panel closes and the keyboard is requested for the text field; flag 1 is
        // InputMethodManager.SHOW_IMPLICIT.
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);

            InputMethodManager inputManager = (InputMethodManager) VMApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.showSoftInput(chatEditText1, 1);
        } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
            showEmojiPopup(false);

            InputMethodManager inputManager = (InputMethodManager) VMApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.showSoftInput(chatEditText1, 1);
        }
    }

    /**
     * The Observable callback is empty; no Observable updates are handled here.
     */
    @Override
    public void update(Observable observable, Object o) {

    }
}
