/*
 * Shows who liked one feed entry in a paged list, with a title that reflects the total like count.
 * newInstance stores the feed as a JSON string in the fragment arguments. onCreateView rebuilds
 * the feed, reads credentials and context from the hosting Home activity, and schedules the first
 * fetch 500 ms later on the activity handler. getFeedLikesTask runs GetFeedLikesTask; a first page
 * replaces the list and adapter, while later pages append to the shared likesResponse item list.
 * The scroll listener asks for the next page when the list comes to rest after a downward scroll
 * with its final row visible, so the first page must have loaded before paging can work.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.GetFeedLikesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedLikesResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.api.to.feed.Like;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.LikesAdapter;

import java.util.Observable;

public class FeedLikes extends FragmentBase {

    public static final String PARAM_SELECTED_FEED = "PARAM_SELECTED_FEED";
    private UserCredentials credentials;
    private UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;
    private ListView listView;
    private TextView navbarTitle;
    private LikesAdapter adapter;
    private FeedLikesResponse likesResponse;
    private Feeds selectedFeed;

    /**
     * The feed crosses the arguments Bundle as text, so Feeds.toString must produce the JSON that
     * Feeds.createByJson reads back in onCreateView.
     */
    public static Fragment newInstance(Context context, Feeds feed) {
        Bundle args = new Bundle();
        args.putString(PARAM_SELECTED_FEED, feed.toString());
        return Fragment.instantiate(context, FeedLikes.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.feed_likes, container, false);

        // Both casts require the host activity to be Home; any other host throws
        // ClassCastException here.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);
        selectedFeed = Feeds.createByJson(getArguments().getString(FeedLikes.PARAM_SELECTED_FEED), Feeds.class);

        listView = (ListView) rootView.findViewById(R.id.likes_list);
        listView.setOnScrollListener(getScrollListener());
        navbarTitle = (TextView) rootView.findViewById(R.id.like_nav_bar_title);
        // The title first shows the count carried by the feed itself, before any likes are
        // fetched.
        setTotalLikesTitle(selectedFeed.getTotalLikes());

        //Get Data
        ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null likeId marks this as the first page, so the result replaces the list
                // rather than appending; goToTop is false and no callback is needed.
                getFeedLikesTask(credentials, userContext, String.valueOf(selectedFeed.getId()), null, false, null);
            }
        }, 500);

        return rootView;
    }

    /**
     * Holds the first visible position seen at the previous idle state; comparing against it tells
     * a downward scroll from an upward one.
     */
    int lastFirstVisibleItem = 0;
    private AbsListView.OnScrollListener getScrollListener() {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work happens only when scrolling stops, so one fling leads to at most one page
                // request.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if(view.getId() == listView.getId()) {
                        final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                        if(currentFirstVisibleItem > lastFirstVisibleItem) {
                            Log.i("a", "scrolling down...");
                            int itemsCount = listView.getCount();

                            // The end is reached when the last visible position is the final
                            // index; for example, 20 rows with last visible position 19 gives 19
                            // >= 19 and loads more.
                            if(listView.getLastVisiblePosition() >= itemsCount-1) {
                                Log.i("", "loading more data");
                                // The id of the last loaded like is the cursor sent as likeId, so
                                // the next page follows that item; the index matches likesResponse
                                // because the adapter was built on that same list.
                                Like like = likesResponse.getItems().get(listView.getLastVisiblePosition());

                                getFeedLikesTask(credentials, userContext, String.valueOf(selectedFeed.getId()), String.valueOf(like.getId()), false, new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }

                        // Updated on every idle event, including upward scrolls, so the next
                        // comparison is against where the list last stopped.
                        lastFirstVisibleItem = currentFirstVisibleItem;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        };

        return scrollListener;
    }

    /**
     * Picks the wording from the count: 0 gives the invite text, above 1 the plural, anything else
     * the singular. %.0f prints no decimals, so 3.0 shows "3 curtidas" and 1.0 shows "1 curtida".
     * The value is also written back to selectedFeed.
     */
    private void setTotalLikesTitle(double totalLikes) {
        if (totalLikes == 0) {
            navbarTitle.setText("Seja o primeiro a curtir");
        } else if (totalLikes > 1) {
            navbarTitle.setText(String.format("%.0f curtidas", totalLikes));
        } else {
            navbarTitle.setText(String.format("%.0f curtida", totalLikes));
        }

        selectedFeed.setTotalLikes(totalLikes);
    }

    /**
     * Starts the request and returns the running task. Arguments reach the task in the fixed order
     * credentials, context, feed id, like id, goToTop. goToTop must be non-null because toString
     * is called on it, while likeId may be null to ask for the first page.
     */
    public AsyncTask<?, ?, ?> getFeedLikesTask(final UserCredentials credentials,
                                               final UserContext userContext,
                                               final String feedId,
                                               final String likeId,
                                               final Boolean goToTop,
                                               final Runnable callBack) {
        return new GetFeedLikesTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response)
            {
                try
                {
                    // A null transfer object counts as a failure and shows a toast; a response
                    // that is unsuccessful or has no items leaves the list unchanged with no
                    // message.
                    if (response.getTo() != null) {
                        FeedLikesResponse res = (FeedLikesResponse)response.getTo();

                        if (res.getSuccess() && res.getItems() != null && res.getItems().size() > 0) {
                            if (likeId == null) {
                                likesResponse = res;
                                adapter = new LikesAdapter(getActivity(), likesResponse.getItems(), credentials, userContext);
                                listView.setAdapter(adapter);
                            } else {
                                // Appending into the same list the adapter holds lets
                                // notifyDataSetChanged show the new rows without building a new
                                // adapter.
                                for (Like item : res.getItems()) {
                                    likesResponse.getItems().add(item);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        showFeedLikesTaskError();
                    }

                    // The callback runs after both success and failure, but is skipped when an
                    // exception is thrown above.
                    if (callBack != null) {
                        callBack.run();
                    }

                }
                catch (Exception e)
                {
                    // Exceptions from the cast or the list updates are only printed, so the screen
                    // keeps its current rows.
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{
                credentials.toString(),
                userContext.toString(),
                feedId,
                likeId,
                goToTop.toString()});
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showFeedLikesTaskError() {
        Toast.makeText(getActivity(), "Sem likes no momento.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
