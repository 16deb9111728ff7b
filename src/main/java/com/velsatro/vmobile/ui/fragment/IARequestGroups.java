/*
 * Shows request groups and their entries in an expandable list and reports the entry the user
 * picks. The groups come from a response object that newInstance saves as text in the arguments.
 * onCreateView parses it again and opens every group. Clicks on group headers are consumed, so
 * groups stay expanded. A click on an entry is mapped back to that group's child and passed to the
 * listener.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.Groups;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.ui.adapter.IARequestGroupAdapter;

import java.util.Observable;

public class IARequestGroups extends FragmentBase implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    public static final String PARAM_IA_REQUEST_GROUPS = "PARAM_IA_REQUEST_GROUPS";
    /**
     * Re-parsed on each onCreateView. The click handler uses it to map positions back to child
     * objects.
     */
    private IAGroupsResponse response;
    private ExpandableListView listView;
    /**
     * Given only by newInstance and not kept in the arguments, so it is lost if the fragment is
     * recreated.
     */
    private IARequestGroupsListener listener;

    private TextView txtTitle;

    public static Fragment newInstance(
            Context context,
            IAGroupsResponse response,
            IARequestGroupsListener listener) {

        Bundle args = new Bundle();
        // The response is saved with toString and parsed with createByJson, so that text must
        // round-trip.
        args.putString(PARAM_IA_REQUEST_GROUPS, response.toString());
        IARequestGroups fragement = (IARequestGroups) IARequestGroups.instantiate(context, IARequestGroups.class.getName(), args);
        fragement.listener = listener;
        return fragement;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ia_request_groups, container, false);

        response = IAGroupsResponse.createByJson(getArguments().getString(PARAM_IA_REQUEST_GROUPS), IAGroupsResponse.class);

        listView = (ExpandableListView) view.findViewById(R.id.ia_request_group_list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        IARequestGroupAdapter adapter = new IARequestGroupAdapter(getActivity(), response.getGroups());
        listView.setAdapter(adapter);

        // Expand all
        for(int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        return view;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Assumes the adapter lists groups and children in the same order as the response lists.
        Groups group = response.getGroups().get(groupPosition);
        Childs selectedChild = group.getChilds().get(childPosition);
        listener.onRequestClick(selectedChild);
        // Returning false leaves the click unhandled for the list's default processing.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the header click, so the list never collapses a group.
        return true;
    }

    public interface IARequestGroupsListener {
        public void onRequestClick(Childs ticketRequest);
    }

}
