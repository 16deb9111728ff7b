/*
 * Lists chat rooms for the current user and educational context, loading them one page at a time
 * through GetChatRoomsTask. onCreateView reads credentials and context from the Home activity and
 * loads the first page behind a progress dialog. Swipe-to-refresh and an idle scroll at the top
 * reload page 0, while an idle scroll that moved down and reaches the last row fetches the next
 * page. The page field is shared by all these paths and is sent with each request; the result
 * handler replaces the list on page 0 and appends to the held response otherwise. Tapping a row
 * passes its Rooms object to the ChatRoomsListener given to newInstance.
 */
package com.velsatro.vmobile.ui.fragment.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.chat.GetChatRoomsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.ChatRoomResponse;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ChatRoomAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.Observable;

/**
 * Fragment listing chat rooms page by page; page 0 replaces the list, any later page extends it,
 * and a tap hands the chosen room to the listener.
 */
public class ChatRooms extends FragmentBase implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ChatRoomsListener listener;

    /**
     * Next page number to request; reset to 0 by refresh and by an idle scroll at the top,
     * incremented when the bottom is reached.
     */
    private int page = 0;
    private UserCredentials credentials;
    private UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;

    /**
     * First visible position seen at the end of the previous idle scroll, compared with the new
     * one to tell the scroll direction.
     */
    int lastFirstVisibleItem;

    /**
     * Response of the last page 0 load; its room list backs roomsAdapter and later pages are
     * appended to it.
     */
    ChatRoomResponse response;
    ChatRoomAdapter roomsAdapter;

    public interface ChatRoomsListener{
        void onSelectRoom(Rooms rooms);
    }

    public static Fragment newInstance(Context context, ChatRoomsListener listener) {
        final Bundle args = new Bundle();
        ChatRooms chatRooms = (ChatRooms) Fragment.instantiate(
                context,
                ChatRooms.class.getName(),
                args);
        // The listener is stored straight on the instance rather than in the arguments Bundle, so
        // it is set only on fragments created through this method.
        chatRooms.listener = listener;
        return chatRooms;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_rooms, container, false);

        // Both casts require the host activity to be Home.
        credentials = ((Home)getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);

        listView = (ListView) view.findViewById(R.id.chat_rooms_list);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(getScrollListener());
        // The first load passes true, so it waits 500 ms and shows a progress dialog; it requests
        // whatever page holds, which is 0 on a new instance.
        getChatRooms(credentials, educationalContext, true, page);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0 without a dialog, and the page 0 result replaces
                // the adapter.
                page = 0;
                getChatRooms(credentials, educationalContext, false, page);
            }
        });
        swipeContainer.setColorSchemeResources(
                R.color.default_navbar_color,
                R.color.background_color);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private AbsListView.OnScrollListener getScrollListener() {

        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView v, int s) {
                // 0 is SCROLL_STATE_IDLE, so paging is checked only once a scroll has stopped.
                if (s == 0) {
                    if (v.getId() == listView.getId()) {
                        int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                        if (currentFirstVisibleItem > lastFirstVisibleItem) {
                            Log.i("a", "scrolling down...");

                            int total = listView.getCount();

                            // The bottom is reached when the last visible index is the final row:
                            // with 20 rows and last visible 19, 19 >= 19 holds and the next page
                            // is requested.
                            if (listView.getLastVisiblePosition() >= total -1) {
                                Log.i("", "loading more data");
                                page ++;
                                getChatRooms(credentials, educationalContext, false, page);
                            }
                        }
                        else if(currentFirstVisibleItem < lastFirstVisibleItem){
                            Log.i("a", "scrolling up...");
                        }
                        else if(currentFirstVisibleItem == 0){
                            page = 0;
                            getChatRooms(credentials, educationalContext, false, page);
                        }
                        // Recorded after every idle check so the next comparison starts from this
                        // position.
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
     * loading true defers the request 500 ms on the activity's handler and wraps it in a
     * cancelable progress dialog; false starts the task at once with no dialog.
     */
    private void getChatRooms(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, boolean loading, final int page) {
        if(loading) {
            ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, in which case nothing
                    // is started.
                    if (getActivity() == null) {
                        return;
                    }
                    // The task is kept in service so the dialog's cancel listener can cancel it.
                    service = getChatRoomsTask(credentials, educationalContext, page, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    ((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling stops the request and then leaves the screen through
                            // Home's back handling.
                            service.cancel(true);
                            ((Home)getActivity()).onBackPressed();
                        }
                    });
                }
            }, 500);
        } else {
            getChatRoomsTask(credentials, educationalContext, page, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Sends credentials, context and page as strings; any exception while handling the result is
     * printed and swallowed, which also skips the callback.
     */
    private AsyncTask<?, ?, ?> getChatRoomsTask(UserCredentials credentials, ContextResponse.EducationalContext educationalContext, final int page, final Runnable callBack) {
        return new GetChatRoomsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // Called before the result is examined, on success and failure alike.
                    finishFragment();
                    if (response.getTo() != null) {
                        ChatRoomResponse pageResponse = (ChatRoomResponse) response.getTo();
                        if (pageResponse.getSuccess() && pageResponse.getRooms() != null && pageResponse.getRooms().size() > 0) {
                            // Page 0 builds a new adapter over the response's own room list; a
                            // later page goes to the else branch, which appends its rooms to that
                            // list and needs the adapter from an earlier page 0 to exist.
                            if(page == 0) {
                                ChatRooms.this.response = pageResponse;
                                roomsAdapter = new ChatRoomAdapter(getActivity(), ChatRooms.this.response.getRooms());
                                listView.setAdapter(roomsAdapter);
                            } else {
                                for (Rooms feed:pageResponse.getRooms()) {
                                    ChatRooms.this.response.getRooms().add(feed);
                                }
                                roomsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showFeedsTaskError();
                        }
                    } else {
                        showFeedsTaskError();
                    }

                    if (callBack != null)
                        callBack.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .execute(credentials.toString(), educationalContext.toString(),
                        String.valueOf(page));
    }

    /**
     * Reads the page field, not the page the task was started with, so the toast appears only
     * while page is 0.
     */
    private void showFeedsTaskError() {
        if(page == 0)
        Toast.makeText(getActivity(), "Sem Salas no momento.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is cast to Rooms.
        Rooms rooms = (Rooms) parent.getItemAtPosition(position);
        listener.onSelectRoom(rooms);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Drops the held response when the observed object notifies.
        response = null;
    }

    @Override
    public void onBackPressed() {}
}
