/*
 * Lets the user pick an educational context from those in the current UserSession, with a search
 * box that filters the list by name. onCreateView copies the session's contexts into a local list
 * and hands it, with the listener, to ContextTeacherAdapter. Each query change builds a filtered
 * sublist and passes it to adapter.filter while the full list stays intact, so an empty query
 * brings every entry back. onStart clears the query and focus each time the fragment starts.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.ui.adapter.ContextTeacherAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.ArrayList;
import java.util.Observable;

public class ContextTeacherFragment extends FragmentBase {

    private Context context;
    /**
     * Set directly on the instance by newInstance, not through arguments, and passed on to the
     * adapter, which reports the chosen context.
     */
    private OnContextSelectListener listener;
    private static ReportResponse reportResponse;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    private ContextTeacherAdapter adapter;
    private SearchView searchView;
    /**
     * Full unfiltered copy used as the source for every filter pass.
     */
    ArrayList<ContextResponse.EducationalContext> contexts;

    public interface OnContextSelectListener {
        void onSelect(ContextResponse.EducationalContext context);
    }

    /**
     * Arguments are null, so the listener is the only state given to the new fragment.
     */
    public static Fragment newInstance(Context context, OnContextSelectListener onContextSelectListener) {
        Fragment fragment = Fragment.instantiate(context, ContextTeacherFragment.class.getName(), null);
        ((ContextTeacherFragment) fragment).listener = onContextSelectListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.context_teacher_fragment, container, false);

        CustomTextView navBarTitle = (CustomTextView) view.findViewById(R.id.profile_nav_bar_title);
        navBarTitle.setText("Escolha a Turma");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Copying keeps filtering from touching the session's own list.
        this.contexts = new ArrayList<>();
        for (ContextResponse.EducationalContext context : UserSession.getInstance().getUserContext().getContexts()) {
            this.contexts.add(context);
        }

        this.adapter = new ContextTeacherAdapter(this.contexts, getActivity(), this.listener);
        recyclerView.setAdapter(this.adapter);

        searchView = (SearchView) view.findViewById(R.id.search_context);
        searchView.setQueryHint("Pesquisar...");
        // A tap anywhere on the search view expands it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting an empty query fires onQueryTextChange with empty text, which restores
                // the full list.
                searchView.setQuery("", true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test: both name and query are
                // lowercased, so "a" matches "Turma A", and empty text matches every context.
                ArrayList<ContextResponse.EducationalContext> filteredContexts = new ArrayList<>();
                for (ContextResponse.EducationalContext context : contexts) {
                    String name = context.getContexto().toLowerCase();
                    String criteria = newText.toLowerCase();

                    if (name.contains(criteria)) filteredContexts.add(context);
                }
                adapter.filter(filteredContexts);
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the query without submitting still triggers onQueryTextChange, so the adapter
        // shows the full list again whenever the fragment starts.
        searchView.setQuery("", false);
        searchView.clearFocus();
    }
}
