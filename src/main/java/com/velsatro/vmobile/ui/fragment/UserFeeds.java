/*
 * Shows a scrollable list of feed items for the current credentials and educational context: it
 * loads the list on start, appends another page when the user scrolls to the bottom, and polls
 * every minute for newer items. The loaded list and its adapter live in static fields, so they
 * outlast the fragment's view and are reused when the view is rebuilt; update() clears the lists
 * when the observed context changes. Loads go through getUserFeeds and then getUserFeedsTask,
 * whose result either replaces the list (no feed id) or appends a page (with an id). Loads shown
 * with a progress dialog then start checkNewUpdates, which reschedules itself on the activity
 * handler after most poll results and stops once checkFeeds is false. Sharing asks the user to
 * pick a target app in a dialog, and when that activity returns the share is logged.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.GetFeedsTask;
import com.velsatro.vmobile.api.task.feed.LogShareFeedTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ShareIntentListAdapter;
import com.velsatro.vmobile.ui.adapter.UserFeedsAdapter;
import com.velsatro.vmobile.ui.adapter.UserFeedsBaseAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.List;
import java.util.Observable;

public class UserFeeds extends FragmentBase {

    /**
     * Shared by all instances; null means nothing is cached, so onStart runs a full load. clear()
     * and update() reset it.
     */
    public static FeedResponse feedsResponse;
    /**
     * Adapter bound to feedsResponse's list; onStart reattaches it to a new ListView when the
     * cache is reused.
     */
    public static UserFeedsAdapter feedsAdapter;
    /**
     * Newer feeds found by the latest poll, held until the user taps the new-updates button.
     */
    public FeedResponse newFeedsResponse;
    /**
     * Receives requests to open comments and likes; set only in newInstance.
     */
    public FeedsListener listener;
    /**
     * Request code that lets onActivityResult recognise the return from a share started in
     * onShare.
     */
    private static final int FEED_SHARING_REQUEST = 15000;
    private ListView listView;
    private CustomButton btnNewUpdates;
    /**
     * True while this view exists; when false, checkNewUpdates schedules nothing.
     */
    private boolean checkFeeds;
    /**
     * Most recently scheduled poll, kept so onDestroyView can remove it from the handler.
     */
    private Runnable pollRunnable;
    /**
     * Feed being shared, kept until onActivityResult logs it; 0 means no pending share.
     */
    private int sharingFeedId;
    /**
     * Package of the chosen share target; null means no pending share.
     */
    private String sharingPackName;
    protected UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;
    protected UserCredentials credentials;

    /**
     * Drops only the cached list so the next onStart fetches again; the static adapter is left in
     * place.
     */
    public static void clear() {
        feedsResponse = null;
    }

    /**
     * The context must be a Home; the fragment registers with its context observer so that a
     * context change reaches update().
     */
    public static Fragment newInstance(Context context, FeedsListener listener) {
        Bundle args = new Bundle();
        UserFeeds fragment = (UserFeeds) UserFeeds.instantiate(context,
                UserFeeds.class.getName(), args);
        fragment.listener = listener;
        ((Home) context).getContextObserver().addObserver(fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_feeds,
                container, false);

        // Turns polling on for this view; onDestroyView turns it off.
        checkFeeds = true;

        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        // Built from the current context; polls and share logs send it instead of the raw context.
        userContext = new UserContext(educationalContext);

        listView = (ListView) view.findViewById(R.id.user_feeds_list);
        listView.setOnScrollListener(getScrollListener());

        swipeContainer = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeContainer);

        swipeContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // A pull-to-refresh reloads the whole list with no progress dialog and no
                        // completion callback, so it does not start a poll of its own.
                        getUserFeeds(credentials, educationalContext, false,
                                null, false);

                        // A visible button means the poll loop stopped to wait for a tap; hiding
                        // the button and calling checkNewUpdates resumes polling.
                        if (btnNewUpdates.getVisibility() == View.VISIBLE) {
                            btnNewUpdates.setVisibility(View.INVISIBLE);
                            checkNewUpdates();
                        }
                    }
                });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
                R.color.background_color);

        btnNewUpdates = (CustomButton) view.findViewById(R.id.btn_new_feeds);
        btnNewUpdates.setVisibility(View.INVISIBLE);
        btnNewUpdates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Inserts each new feed at index i so the batch keeps its server order at the top
                // of the list, ahead of the feeds already shown. A batch or list cleared by a
                // context change is skipped.
                for (int i = 0; newFeedsResponse != null && UserFeeds.feedsResponse != null
                        && i < newFeedsResponse.getFeeds().size(); i++) {
                    UserFeeds.feedsResponse.getFeeds().add(i, newFeedsResponse
                            .getFeeds().get(i));
                }

                // The adapter wraps the same list object that was just changed, so notifying it is
                // enough to show the inserted items.
                UserFeeds.feedsAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                btnNewUpdates.setVisibility(View.INVISIBLE);
                // Polling stopped when the button appeared, so it is restarted here; the next poll
                // sends the newly inserted first id.
                checkNewUpdates();
            }

        });

        // Cached feeds skip the first load, so polling restarts here with the new view.
        if (!(this instanceof FeedComments) && feedsResponse != null) {
            checkNewUpdates();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!(this instanceof FeedComments)) {
            // Only a missing cache triggers a network load with a progress dialog; otherwise the
            // cached adapter is attached to the new ListView. FeedComments instances skip this
            // step.
            if (feedsResponse == null) {
                getUserFeeds(credentials, educationalContext, true, null, false);
            } else {
                listView.setAdapter(feedsAdapter);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Makes any later poll result return early and stops checkNewUpdates from scheduling
        // again.
        checkFeeds = false;
        // The pending poll belongs to this view; a rebuilt view starts its own.
        ((ActivityBase) getActivity()).getHandler().removeCallbacks(pollRunnable);
        super.onDestroyView();
    }

    /**
     * Called on a context change; clearing both lists makes the next onStart reload for the new
     * context and keeps an old batch from being inserted on tap.
     */
    @Override
    public void update(Observable observable, Object data) {
        feedsResponse = null;
        newFeedsResponse = null;
    }

    @Override
    public boolean canBack() {
        return false;
    }

    /**
     * First visible position when the previous scroll ended; comparing against it detects a
     * downward scroll.
     */
    int lastFirstVisibleItem;

    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { 

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getId() == listView.getId()) {
                        final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                        // More data is asked for only after a downward scroll that ends with the
                        // last row visible. For example, with 20 rows and last visible position
                        // 19, the id of feed 19 is sent with pastFeeds true and the page is
                        // appended. List positions are assumed to match the indexes in
                        // feedsResponse's feeds.
                        if (currentFirstVisibleItem > lastFirstVisibleItem) {
                            Log.i("a", "scrolling down...");

                            int itemCount = listView.getCount();

                            if (feedsResponse != null && (listView.getLastVisiblePosition()) >= itemCount - 1) {

                                Log.i("", "loading more data");

                                Feeds feed = feedsResponse.getFeeds().get(listView.getLastVisiblePosition());

                                getUserFeeds(credentials, educationalContext, false, String.valueOf(feed.getId()), true);

                            }

                        }

                        // Updated after every idle scroll on this list, whether or not a load
                        // started.
                        lastFirstVisibleItem = currentFirstVisibleItem;

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Implemented by the host to open a feed's link, its comments or its likes list.
     */
    public interface FeedsListener {
        public void onOpenLink(Feeds feedData);

        public void onOpenComments(Feeds feedData);

        public void onOpenLikes(Feeds feedData);

    }

    /**
     * Builds the per-item callbacks handed to each UserFeedsAdapter: liking does nothing here,
     * comments are forwarded unless this is a FeedComments, and likes are forwarded only when the
     * feed has at least one.
     */
    public UserFeedsBaseAdapter.FeedListener getFeedListener() {
        return new UserFeedsBaseAdapter.FeedListener() {

            @Override
            public void onDoLike(Feeds feedData) {

            }

            @Override
            public void onSelectComments(Feeds feedData) {
                if (!(UserFeeds.this instanceof FeedComments)) {
                    listener.onOpenComments(feedData);
                }
            }

            @Override
            public void onSelectLikes(final Feeds feedData) {
                if (feedData.getTotalLikes() > 0) {
                    listener.onOpenLikes(feedData);
                }
            }

            @Override
            public void onShare(final Feeds feed) {
                // This intent is used only to ask which apps accept shared plain text; the intent
                // actually sent is built once the user picks an app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND, null);
                sharingIntent.setType("text/plain");

                PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> activityList = pm.queryIntentActivities(
                        sharingIntent, 0);

                final ShareIntentListAdapter adapter = new ShareIntentListAdapter(
                        getActivity(), activityList.toArray());

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle("Compartilhar via");

                builder.setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ResolveInfo info = (ResolveInfo) adapter
                                        .getItem(which);

                                Intent intent = new Intent();
                                // Targets the chosen activity directly, so no second chooser
                                // appears.
                                intent.setClassName(info.activityInfo.packageName,
                                        info.activityInfo.name);

                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                        feed.getTitle());
                                intent.setType("text/plain");

                                // Type 3 feeds share their description instead of a link
                                if (feed.getType() == Feeds.FeedsType.TEXT) {
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            feed.getDescription());
                                } else {
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            feed.getContentURL());
                                }

                                // Stored because onActivityResult reads only these fields to know
                                // which feed went to which app.
                                sharingFeedId = feed.getId();
                                sharingPackName = info.activityInfo.packageName;

                                startActivityForResult(intent,
                                        FEED_SHARING_REQUEST);
                            }
                        });
                AlertDialog dialog = builder.create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }

            }
        };
    }

    /**
     * With showProgress, waits 500 ms on the activity handler, starts the task, and shows a
     * cancellable progress dialog only if the fragment is still added; cancelling the dialog
     * cancels the task. Only this delayed path passes checkNewUpdates as the completion callback,
     * so only loads with a progress dialog start polling. The task runs even when the dialog is
     * not shown.
     */
    private void getUserFeeds(final UserCredentials credentials,
            final ContextResponse.EducationalContext context,
            final boolean showProgress, final String feedId,
            final Boolean pastFeeds) {


        if (showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            final AsyncTask<?, ?, ?> service = getUserFeedsTask(
                                    credentials, context, feedId, pastFeeds,
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            checkNewUpdates();
                                        }
                                    });

                            if (UserFeeds.this.isAdded()) {

                                ((ActivityBase) getActivity())
                                        .showProgressDialog(
                                                getString(R.string.app_name),
                                                getString(R.string.wait),
                                                new DialogInterface.OnCancelListener() {

                                                    @Override
                                                    public void onCancel(
                                                            DialogInterface dlgIface) {
                                                        service.cancel(true);
                                                    }
                                                });
                            }

                        }
                    }, 500);

        } else {

            getUserFeedsTask(credentials, context, feedId, pastFeeds, null);

        }
    }

    /**
     * Runs GetFeedsTask with credentials, context, an optional feed id and the pastFeeds flag, all
     * as strings. pastFeeds must not be null because its toString() is called. A null feedId means
     * a full load that replaces the list; a non-null one appends a page. A failed or empty answer
     * clears the cache and shows a toast only for full loads; a failed page load is silent.
     */
    private AsyncTask<?, ?, ?> getUserFeedsTask(
            final UserCredentials credentials,
            final ContextResponse.EducationalContext context,
            final String feedId,
            final Boolean pastFeeds, final Runnable completeCallback) {

        GetFeedsTask task = new GetFeedsTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task,
                    TaskResponse response) {

                try {
                    finishFragment();

                    if (response.getTo() != null) {
                        FeedResponse feedsResult = (FeedResponse) response
                                .getTo();

                        if (feedsResult.getSuccess()
                                && feedsResult.getFeeds() != null
                                && feedsResult.getFeeds().size() > 0) {

                            if (feedId == null) {

                                feedsResponse = feedsResult;
                                // A new adapter is built over the new list, so the static adapter
                                // always wraps feedsResponse's current list.
                                feedsAdapter = new UserFeedsAdapter(
                                        getActivity(),
                                        feedsResponse.getFeeds(), credentials,
                                        userContext, getFeedListener(), false);

                                listView.setAdapter(feedsAdapter);

                            } else {
                                // Appends after the existing items, relying on the cache set by
                                // the earlier full load.
                                for (Feeds ftemp : feedsResult.getFeeds()) {
                                    feedsResponse.getFeeds().add(ftemp);
                                }
                                feedsAdapter.notifyDataSetChanged();
                            }

                        } else {
                            if (feedId == null) {
                                feedsResponse = null;
                                showFeedsTaskError();
                            }
                        }
                    } else {
                        if (feedId == null) {
                            showFeedsTaskError();
                        }
                    }

                    // Runs after both success and an error toast, so polling starts whether or not
                    // the load found feeds.
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return task
                .execute(credentials.toString(), context.toString(), feedId, pastFeeds.toString());
    }

    private void showFeedsTaskError() {
        Toast.makeText(getActivity(),
                getResources().getText(R.string.no_feed_title),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Schedules one poll 60 seconds ahead on the activity handler, replacing pollRunnable; each
     * poll result decides whether to schedule the next one.
     */
    private void checkNewUpdates() {

        if (!checkFeeds) {
            return;
        }

        // Polls for feeds newer than the first one shown, once per minute
        pollRunnable = new Runnable() {
            @Override
            public void run() {

                // 0 is sent when nothing is cached, for example after a context change has cleared
                // the list.
                int firstFeedId = 0;

                if (feedsResponse != null && 
                        feedsResponse.getFeeds() != null 
                        && feedsResponse.getFeeds().size() > 0) {
                    Feeds feed = feedsResponse.getFeeds().get(0);
                    firstFeedId = feed.getId();
                }
                GetFeedsTask task = new GetFeedsTask(new TaskResult() {

                    @Override
                    public void onTaskResult(AsyncTask<?, ?, ?> task,
                            TaskResponse response) {
                        // A poll that returns after the view is gone may belong to an old context.
                        if (!checkFeeds) {
                            return;
                        }
                        try {
                            if (response.getTo() != null) {

                                FeedResponse feedsData = (FeedResponse) response
                                        .getTo();

                                if (feedsData.getSuccess()
                                        && feedsData.getFeeds() != null
                                        && feedsData.getFeeds().size() > 0) {

                                    // The server's first id differs from the cached first id, so
                                    // the button is shown and the batch waits in newFeedsResponse.
                                    // For example, cached first id 120 and polled first id 125
                                    // show the button. No further poll is scheduled until the
                                    // button is tapped or the list is refreshed.
                                    if (feedsResponse != null && feedsResponse.getFeeds() != null && 
                                            feedsResponse.getFeeds().size() > 0 && 
                                            feedsResponse.getFeeds().get(0).getId() != feedsData.getFeeds().get(0).getId()) {
                                        btnNewUpdates.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnNewUpdates
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        });

                                        newFeedsResponse = feedsData;
                                    } else if (feedsData.getFeeds() != null && 
                                            feedsData.getFeeds().size() > 0 && 
                                            (feedsResponse == null || feedsResponse.getFeeds() != null && feedsResponse.getFeeds().size() == 0)) {
                                        // Nothing was cached, so the polled batch becomes the
                                        // whole list with a fresh adapter, and polling continues.
                                        feedsResponse = feedsData;

                                        btnNewUpdates
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        btnNewUpdates
                                                                .setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                        feedsAdapter = new UserFeedsAdapter(
                                                getActivity(),
                                                feedsResponse.getFeeds(), credentials,
                                                userContext, getFeedListener(), false);

                                        listView.setAdapter(feedsAdapter);

                                        checkNewUpdates();
                                    } else {
                                        // Every other case, including equal first ids, hides the
                                        // button and polls again.
                                        btnNewUpdates
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        btnNewUpdates
                                                                .setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                        checkNewUpdates();
                                    }
                                } else {
                                    // An empty or unsuccessful answer still keeps the loop
                                    // running.
                                    checkNewUpdates();
                                }
                            } else {
                                checkNewUpdates();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An error also reschedules, so a single bad response does not end
                            // polling.
                            checkNewUpdates();
                        }
                    }
                });

                // Sends the first shown id with pastFeeds false; the polled batch is compared
                // against the cached first item above.
                task.execute(credentials.toString(), userContext.toString(),
                        String.valueOf(firstFeedId), String.valueOf(false));
            }
        };
        ((ActivityBase) getActivity()).getHandler().postDelayed(pollRunnable, 60 * 1000);

    }

    /**
     * Logs the share whatever the result code, but only when onShare left both a feed id and a
     * package name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == FEED_SHARING_REQUEST) && (sharingFeedId > 0)
                && (sharingPackName != null)) {
            try {

                LogShareFeedTask task = new LogShareFeedTask(new TaskResult() {

                    @Override
                    public void onTaskResult(AsyncTask<?, ?, ?> task,
                            TaskResponse response) {

                        // Reset once the log task answers, whatever its response.
                        sharingFeedId = 0;
                        sharingPackName = null;
                    }

                });

                task.execute(credentials.toString(), userContext.toString(),
                        Integer.toString(sharingFeedId), sharingPackName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Back presses are ignored by this fragment.
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
