/*
 * Shows who has read a class post. The caller turns the receiver list into a string bundle
 * argument, and onCreateView parses it back with Gson into SchoolClassPostReceiver objects listed
 * through SchoolClassPostReceiversAdapter. Credentials and a UserContext built from the Home
 * activity's current educational context go to the adapter. Observer updates and back presses
 * trigger nothing.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiver;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiversResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolClassPostReceiversAdapter;

import java.util.List;
import java.util.Observable;

public class SchoolClassPostReceivers extends FragmentBase {

    /**
     * Bundle key for the serialized receiver list; newInstance writes it and onCreateView reads
     * it.
     */
    public static final String PARAM_POST_LIST = "PARAM_POST_LIST";

    private SchoolClassPostReceiversResponse receiversResponse;
    private SchoolClassPostReceiversAdapter adapter;
    private UserCredentials credentials;
    private UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;
    private ListView listView;
    private TextView navbarTitle;

    /**
     * Observer notifications are ignored; the list is built once per view creation.
     */
    @Override
    public void update(Observable observable, Object o) {
    }

    /**
     * @param context
     * context used to instantiate the fragment
     * @param postList
     * receivers to show, passed on as their string form
     * @return new instance of the {@link SchoolClassPostReceivers} fragment
     */
    public static Fragment newInstance(final Context context, List<SchoolClassPostReceiver> postList) {
        // The list is stored through toString. List.toString joins each element's own string
        // inside brackets with comma-and-space separators, so the Gson parse in onCreateView only
        // works if each receiver's toString yields a JSON object.
        Bundle params = new Bundle();
        params.putString(PARAM_POST_LIST, postList.toString());


        final SchoolClassPostReceivers myFragment = (SchoolClassPostReceivers) Fragment.instantiate(
                context, SchoolClassPostReceivers.class.getName(), params);

        return myFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =
                inflater.inflate(R.layout.school_class_posts_receivers, container, false);

        // Requires Home as the host activity for these casts.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);

        // Relies on the argument bundle set by newInstance.
        final String postList = getArguments().getString(PARAM_POST_LIST);

        listView = (ListView) view.findViewById(R.id.school_posts_receivers_list);
        List<SchoolClassPostReceiver> items = null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<SchoolClassPostReceiver> type at
        // runtime, so Gson builds receiver objects rather than maps. A null or empty argument
        // string makes fromJson return null, and that null is passed to the adapter.
        items = gson.fromJson(postList, new TypeToken<List<SchoolClassPostReceiver>>() {
        }.getType());

        navbarTitle = (TextView) view.findViewById(R.id.school_post_receivers_nav_bar_title);
        navbarTitle.setText("Usuários que leram");

        adapter = new SchoolClassPostReceiversAdapter(getActivity(),
                items,
                credentials,
                userContext);

        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showSchoolPostsTaskError() {
        Toast.makeText(getActivity(), "Nenhuma visualização", Toast.LENGTH_LONG).show();
    }

    /**
     * Back presses trigger no action on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
