/*
 * Lists the title details of one borrowed item. newInstance stores the list on a public field,
 * onCreateView inflates the layout and finds the list view, and onActivityCreated reads the
 * credentials and current educational context from the Home activity and sets a
 * LibraryItemDetailAdapter built from them and that list.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryItemDetailAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Observable;

public class LibraryItemDetail extends FragmentBase {

    private ListView listView;

    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;

    /**
     * Set only by newInstance, not through the arguments Bundle, and read when the adapter is
     * built.
     */
    public List<TitleDetails> titleDetailsList;

    public static LibraryItemDetail newInstance(Context context, List<TitleDetails> titleDetailsList) {
        Bundle b = new Bundle();
        LibraryItemDetail fr = (LibraryItemDetail) Fragment.instantiate(context, LibraryItemDetail.class.getName(), b);
        fr.titleDetailsList = titleDetailsList;
        return fr;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_item_detail, container, false);

        listView = (ListView) view.findViewById(R.id.library_item_detail_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so listView is already assigned; the cast requires the host
        // activity to be Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        listView.setAdapter(new LibraryItemDetailAdapter(getContext(), titleDetailsList, educationalContext, credentials));
    }
}
