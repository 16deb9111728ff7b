/*
 * A fragment that shows one feed item, loads its comments, and posts new ones. It reuses the feed
 * screen's listener for likes and sharing. newInstance packs the feed into the arguments as a
 * string, and onCreateView rebuilds it from there. onCreateView shows the feed row with no
 * comments, then starts the comment fetch half a second later. The fetched list and any comment
 * sent from the bar are kept in comments. Each change rebuilds the list's adapter from
 * selectedFeed and that list, so the feed's comment count and the rows stay in step.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.CommentFeedTask;
import com.velsatro.vmobile.api.task.feed.GetFeedCommentsTask;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.FeedCommentsResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.CommentsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed item with its comments below it, and a bar to add a comment. Reuses the feed screen's
 * listener for likes and sharing.
 */
public class FeedComments extends UserFeeds {

    /**
     * Argument key for the feed, stored as the string that Feeds.toString gives.
     */
    public static final String PARAM_SELECTED_FEED = "PARAM_SELECTED_FEED";
    private ListView listView;
    private EditText edtComment;
    private Feeds selectedFeed;
    /**
     * Stays null until a fetch returns at least one comment, or until the first comment is sent.
     */
    private List<Comment> comments;

    public static Fragment newInstance(Context context, Feeds feed, FeedsListener listener) {
        Bundle args = new Bundle();
        // onCreateView parses this string back with Feeds.createByJson, so toString and
        // createByJson must agree on the format.
        args.putString(PARAM_SELECTED_FEED, feed.toString());
        FeedComments fragment = (FeedComments) Fragment.instantiate(context, FeedComments.class.getName(), args);
        // The listener is not part of the arguments; it is set on this instance only.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_comments, container, false);

        credentials = ((Home) getActivity()).getCredentials();
        userContext = new UserContext(((Home) getActivity()).getCurrentContext());
        // Every method below reads this feed, so it must be set before the list or the send button
        // is used.
        selectedFeed = Feeds.createByJson(getArguments().getString(PARAM_SELECTED_FEED), Feeds.class);

        listView = (ListView) rootView.findViewById(R.id.feed_comments_list);
        edtComment = (EditText) rootView.findViewById(R.id.feed_comments_edit);
        Button btnSend = (Button) rootView.findViewById(R.id.feed_comments_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSendClick();
            }
        });
        // When the feed does not allow comments, the whole input bar is removed from the layout,
        // not just disabled.
        rootView.findViewById(R.id.feed_comments_input_bar)
                .setVisibility(selectedFeed.isAllowComments() ? View.VISIBLE : View.GONE);

        // The feed row shows at once; its comments follow when they arrive.
        showComments();

        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the activity's handler; the task this returns is not kept, so the fetch
                // is never cancelled from here.
                getFeedCommentsTask();
            }
        }, 500);

        return rootView;
    }

    private void showComments() {
        // A new adapter is built on each call rather than updating the old one, so the list shows
        // the current feed fields and comments at once.
        listView.setAdapter(new CommentsAdapter(getActivity(), selectedFeed, comments, credentials, userContext, getFeedListener()));
    }

    private AsyncTask<?, ?, ?> getFeedCommentsTask() {
        return new GetFeedCommentsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    if (response.getTo() != null) {
                        FeedCommentsResponse res = (FeedCommentsResponse) response.getTo();
                        // A failed or empty answer leaves the current list as it is. For example,
                        // zero items keeps comments null, and the earlier rows stay.
                        if (res.getSuccess() && res.getItems() != null && res.getItems().size() > 0) {
                            comments = res.getItems();
                            showComments();
                        }
                    } else {
                        // Only a response with no transfer object counts as an error; success
                        // false is ignored without a message.
                        Toast.makeText(getActivity(), getString(R.string.feed_comments_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString(), String.valueOf(selectedFeed.getId()), null, String.valueOf(false));
    }

    private void btnSendClick() {
        // Checked before the text is read, so when offline the typed text stays in the field.
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            return;
        }

        final String text = edtComment.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), getString(R.string.empty_message_error), Toast.LENGTH_LONG).show();
            return;
        }

        final AsyncTask<?, ?, ?> task = new CommentFeedTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // Called before the response is checked, so it runs on both success and error.
                    finishFragment();
                    if (response.getTo() != null) {
                        // The new comment goes to the end of the list and the feed's count grows.
                        if (comments == null) {
                            comments = new ArrayList<Comment>();
                        }
                        comments.add((Comment) response.getTo());
                        // The count is raised locally, with no refetch, so the feed row matches
                        // the list that is rebuilt below.
                        selectedFeed.setTotalComments(selectedFeed.getTotalComments() + 1);
                        edtComment.setText("");
                        showComments();
                        // The feed row comes first, so comments.size() is the last row. With 3
                        // comments, the new one is at position 3.
                        listView.setSelection(comments.size());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.feed_comments_send_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString(), String.valueOf(selectedFeed.getId()), text);

        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the wait dialog interrupts the running send task.
                task.cancel(true);
            }
        });
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
