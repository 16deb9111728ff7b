/*
 * Lists the user's push messages grouped by category. Loading is a two-step chain: MyDeviceTask
 * fetches the device settings with the category names, and only when that succeeds does
 * MyMessagesTask fetch the messages. loadMessages sorts the messages by category id, groups them
 * in an insertion-ordered map, labels each with its category name, and after a delay hands the
 * groups to PushCategoryAdapter. Both tasks send the credentials, the educational context and the
 * push token from the application's push helper, and categoryNames must come from the first step
 * before messages are grouped.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.MyDeviceTask;
import com.velsatro.vmobile.api.task.notification.MyMessagesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushCategoryAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

public class PushNotification extends FragmentBase implements AdapterView.OnItemClickListener {

    private UserCredentials credentials;

    private ContextResponse.EducationalContext educationalContext;

    private CustomListView list;

    private TextView txtEmptyListMessage;

    /**
     * Last messages response; update(Observable) clears it.
     */
    private MyMessagesResponse messagesResponse;

    private PushNotificationsListener listener;

    /**
     * Category id mapped to that category's messages. Because the list is sorted before it is
     * inserted, the keys iterate in ascending id order.
     */
    private LinkedHashMap<Integer, List<PushMessage>> mapMessages;

    /**
     * Categories from the last successful device-settings response, used to look up a name by id.
     */
    private List<UpdateDeviceRequest.Category> categoryNames;

    public PushNotification() {
        super();
    }

    /**
     * The arguments bundle is empty, and the listener is held only in a field.
     */
    public static Fragment newInstance(Context context, PushNotificationsListener pushListener) {
        Bundle args = new Bundle();
        PushNotification pushNotification = (PushNotification) PushNotification.instantiate(context, PushNotification.class.getName(), args);
        pushNotification.listener = pushListener;
        return pushNotification;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications, container, false);

        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        txtEmptyListMessage = (TextView) v.findViewById(R.id.notifications_empty_list_message);

        list = (CustomListView) v.findViewById(R.id.notifications_list);
        list.setOnItemClickListener(this);

        txtEmptyListMessage.setVisibility(View.GONE);

        // The first load shows a progress dialog; refreshes and update() reload without one.
        getDeviceSettings(true);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceSettings(false);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        ((Home) getActivity()).getPushCount(null);

        return v;
    }

    @Override
    public void update(Observable observable, Object o) {
        messagesResponse = null;
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public void onBackPressed() {

    }

    public void update() {
        getDeviceSettings(false);
    }

    /**
     * The progress dialog is closed whenever a result arrives. With a null response the list and
     * the empty-message view keep their state. A response that succeeds with at least one message
     * shows the list, and a failure or empty result shows the empty message instead; size() is not
     * checked on failure because && short-circuits.
     */
    private void getMyMessages() {
        new MyMessagesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                hideProgressDialog();
                if (taskResponse.getTo() != null) {
                    messagesResponse = (MyMessagesResponse) taskResponse.getTo();

                    if (messagesResponse.isSuccess() && messagesResponse.getMessages().size() > 0) {
                        txtEmptyListMessage.setVisibility(View.GONE);
                        loadMessages(messagesResponse.getMessages());
                        list.setVisibility(View.VISIBLE);
                    } else {
                        txtEmptyListMessage.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }

                }
            }
        }).execute(credentials.toString(), educationalContext.toString(), VMApplication.getInstance().getPushHelper().getToken());
    }

    private void loadMessages(List<PushMessage> lstMessages) {

        // Sorts ascending by category id, with ids unboxed from Integer so they must be non-null.
        // Collections.sort is stable, so messages in one category keep the server order: ids
        // [3,1,3,2] become [1,2,3,3].
        Collections.sort(lstMessages, new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage o1, PushMessage o2) {
                Integer id1 = o1.getPushCategoryId();
                Integer id2 = o2.getPushCategoryId();
                if (id1.compareTo(id2) < 0)
                    return -1;
                else if (id1.compareTo(id2) > 0)
                    return 1;
                else
                    return 0;
            }
        });

        mapMessages = new LinkedHashMap<>();

        // Every message gets its category name whether it starts a new group or joins one. With
        // [1,2,3,3] the map ends up as 1→1 message, 2→1, 3→2.
        for (PushMessage msg : lstMessages) {
            if (mapMessages.containsKey(msg.getPushCategoryId())) {
                msg.setExtraPushCategoryName(getCategoryName(msg.getPushCategoryId()));
                mapMessages.get(msg.getPushCategoryId()).add(msg);
            } else {
                List<PushMessage> lstCategory = new ArrayList<>();
                msg.setExtraPushCategoryName(getCategoryName(msg.getPushCategoryId()));
                lstCategory.add(msg);
                mapMessages.put(msg.getPushCategoryId(), lstCategory);
            }
        }

        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The groups are copied in key order when the delayed run fires, so the adapter
                // shows categories by ascending id.
                ArrayList<List<PushMessage>> al = new ArrayList<>(mapMessages.values());
                PushCategoryAdapter adapter = new PushCategoryAdapter(getActivity(), al);
                list.setAdapter(adapter);
            }
        }, DefaulOperationDelay());

    }

    /**
     * Linear scan where the first matching id wins; null is returned when no category has that id.
     */
    private String getCategoryName(int categoryId) {
        for (UpdateDeviceRequest.Category cat : categoryNames) {
            if (cat.getPushCategoryId() == categoryId) {
                return cat.getCategoryName();
            }
        }
        return null;
    }

    /**
     * Closes the progress dialog and stops when the response is null or unsuccessful, leaving the
     * shown list as it was. On success the categories are stored before getMyMessages runs,
     * because loadMessages needs them.
     */
    private void getDeviceSettings(boolean showProgress) {

        if (showProgress)
            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);

        new MyDeviceTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                if (taskResponse.getTo() != null) {
                    MyDeviceResponse response = (MyDeviceResponse) taskResponse.getTo();
                    if (response.isSuccess()) {
                        categoryNames = response.getCategories();
                        getMyMessages();
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                }
            }
        }).execute(credentials.toString(), educationalContext.toString(), getString(R.string.bundle_id), VMApplication.getInstance().getPushHelper().getToken());
    }

    private void hideProgressDialog() {
        // Closing the progress dialog is handed to finishFragment.
        finishFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Each row holds one category's message list, as given to PushCategoryAdapter. The row is
        // marked selected and the whole list goes to the listener.
        List<PushMessage> item = (List<PushMessage>) av.getItemAtPosition(position);
        v.setSelected(true);
        listener.onCategoryClick(item);
    }

    public interface PushNotificationsListener {
        /**
         * Usuário selecionou uma categoria.
         */
        void onCategoryClick(List<PushMessage> categoryList);

    }

}
