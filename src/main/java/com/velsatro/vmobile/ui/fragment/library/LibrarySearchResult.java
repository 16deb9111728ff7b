/*
 * Lists the hits of a library search that newInstance hands over, shows a count line above them
 * and passes the tapped hit to the listener. onActivityCreated reads Home's context and
 * credentials, sets an adapter over the response's search items and picks the count text. A click
 * takes the row position as an index into that same search-item list.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibrarySearchAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.Locale;
import java.util.Observable;

public class LibrarySearchResult extends FragmentBase {

    /**
     * Callback to the host with the search item the user tapped.
     */
    public interface LibrarySearchResultListener {

        void onSeeDetailClick(SearchItems searchItem);
    }

    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    private ListView listView;
    private TextView txtTotalResults;
    public LibrarySearchResultListener listener;
    /**
     * Set only by newInstance; it must be non-null before onActivityCreated, which reads its item
     * list without a check.
     */
    public LibrarySearchResponse librarySearchResponse;

    public static LibrarySearchResult newInstance(Context context, LibrarySearchResultListener listener, LibrarySearchResponse librarySearchResponse) {

        Bundle args = new Bundle();

        LibrarySearchResult fragment = (LibrarySearchResult) Fragment.instantiate(context, LibrarySearchResult.class.getName(), args);
        fragment.listener = listener;
        fragment.librarySearchResponse = librarySearchResponse;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.library_search_result, container, false);

        listView = (ListView) view.findViewById(R.id.library_search_result_list);
        txtTotalResults = (TextView) view.findViewById(R.id.search_total_results);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into the list the adapter was built
                // from, so rows and items have to stay in the same order.
                SearchItems searchItem = librarySearchResponse.getSearchItems().get(position);
                listener.onSeeDetailClick(searchItem);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        // Casting to Home above means this screen only works inside that activity.
        listView.setAdapter(new LibrarySearchAdapter(getContext(), librarySearchResponse.getSearchItems(), educationalContext, credentials));

        // One item gives "1 resultado"; Locale.getDefault() decides how the digits are written.
        if (librarySearchResponse.getSearchItems().size() == 1)
            txtTotalResults.setText(String.format(Locale.getDefault(), "%d resultado", librarySearchResponse.getSearchItems().size()));
        else {
            // An empty list gets fixed text without a number; any larger count, for example 12,
            // gives "12 resultados".
            if (librarySearchResponse.getSearchItems().size() == 0)
                txtTotalResults.setText("Nenhum resultado");
            else
                txtTotalResults.setText(String.format(Locale.getDefault(), "%d resultados", librarySearchResponse.getSearchItems().size()));
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable o, Object arg) {
    }
}
