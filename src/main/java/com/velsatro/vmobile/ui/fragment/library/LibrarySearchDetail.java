/*
 * Shows one library search hit, its title and author, and then asks the server through
 * GetLibraryBookInfoTask for that book's copies, filling an available-copies header and a list of
 * copies. The fragment must be built through newInstance, because onActivityCreated reads the book
 * set there plus the Home activity's context and credentials. The fetch runnable is handed to the
 * application's global observer through setTask and is also run once at once. Each copy-list
 * adapter can start the same fetch again, and the detail button passes title details to the
 * listener only after a non-empty list has arrived.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryBookInfoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryCopiesResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryUnitsAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;
import java.util.Observable;

public class LibrarySearchDetail extends FragmentBase {
    
    /**
     * Callback to the host, given the title details of the loaded book when the user asks to see
     * them.
     */
    public interface LibrarySearchDetailListener {
        
        void onSeeItemClick(List<TitleDetails> titleDetailsList);
    }

    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    /**
     * Latest task result; it stays null until the first response with a body comes back, and the
     * detail button checks for that.
     */
    private LibraryCopiesResponse libraryCopiesResponse;
    /**
     * Held only in memory, not in the arguments Bundle, so it is set only when the fragment is
     * built through newInstance.
     */
    private SearchItems selectedBook;

    private CustomTextView bookTitle;
    private TextView bookAuthor;
    private CustomButton buttonSeeDetail;
    private CustomTextView bookTotalCopies;

    private ListView listView;
    
    public LibrarySearchDetailListener listener;

    /**
     * The arguments Bundle stays empty; listener and book are written straight into fields on the
     * new instance.
     */
    public static LibrarySearchDetail newInstance(Context context, LibrarySearchDetailListener listener, SearchItems selectedBook) {

        Bundle args = new Bundle();

        LibrarySearchDetail fragment = (LibrarySearchDetail) Fragment.instantiate(context, LibrarySearchDetail.class.getName(), args);
        fragment.listener = listener;
        fragment.selectedBook = selectedBook;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.library_search_result_detail, container, false);
        
        bookTitle = (CustomTextView) view.findViewById(R.id.library_search_item_name);
        bookAuthor = (TextView) view.findViewById(R.id.library_search_item_author);
        buttonSeeDetail = (CustomButton) view.findViewById(R.id.library_book_item_detail);
        bookTotalCopies = (CustomTextView) view.findViewById(R.id.library_book_item_total);

        buttonSeeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until a response carrying at least one title detail has arrived, the button does
                // nothing; an unsuccessful response can still pass this check if it has title
                // details.
                if (libraryCopiesResponse != null && libraryCopiesResponse.getTitleDetails() != null && libraryCopiesResponse.getTitleDetails().size() > 0) {

                    listener.onSeeItemClick(libraryCopiesResponse.getTitleDetails());
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.library_search_result_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both casts need the host to be Home; any other activity throws ClassCastException here.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        bookTitle.setText(selectedBook.getTitle());
        bookAuthor.setText(selectedBook.getAuthor());

        // Reloads with a progress dialog; the completion runnable is empty, so nothing runs after
        // the list is filled.
        Runnable callback = new Runnable() {
            @Override
            public void run() {

                getCopies(credentials, educationalContext, true, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };

        // Running it straight away makes the first load start without waiting for the observer.
        VMApplication.getInstance().getGlobalObserver().setTask(callback);
        callback.run();

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * With showProgress the work is posted to the activity's handler after DefaulOperationDelay()
     * and a dialog is shown; without it the task starts at once and no dialog appears.
     */
    private void getCopies(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgress, final Runnable completeCallback) {

        if (showProgress) {

            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The fragment may have been detached during the delay, and every later call
                    // here needs the activity.
                    if (getActivity() == null) {
                        return;
                    }

                    // getCopiesTask already executes the task, so the request is running before
                    // the dialog opens; the reference is kept only so the dialog can cancel it.
                    final AsyncTask service = getCopiesTask(credentials, context, completeCallback);

                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // cancel(true) also lets AsyncTask interrupt the worker thread; the
                            // screen then goes back through Home.
                            service.cancel(true);

                            // Go back!
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, DefaulOperationDelay());

        } else {

            getCopiesTask(credentials, context, completeCallback);
        }
    }

    /**
     * Builds the task, starts it with three strings (the credentials and context as text, then the
     * book id) and returns it so callers can cancel it.
     */
    private AsyncTask<?, ?, ?> getCopiesTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback) {

        return new GetLibraryBookInfoTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                try {

                    if (response.getTo() != null) {

                        // The body is stored even when getSuccess() is false, so the detail button
                        // may still find title details in it.
                        libraryCopiesResponse = (LibraryCopiesResponse) response.getTo();

                        if (libraryCopiesResponse.getSuccess()) {

                            // The header is only updated on success; a failed response leaves the
                            // earlier text.
                            bookTotalCopies.setText(libraryCopiesResponse.getTotalCopiesAvailableHeaderDescription());

                            // An adapter is set only when copies exist, so with none the list
                            // keeps whatever adapter it had before, which on a first load means
                            // none.
                            if (libraryCopiesResponse.getCopyItems() != null && libraryCopiesResponse.getCopyItems().size() > 0) {

                                listView.setAdapter(new LibraryUnitsAdapter(getContext(), libraryCopiesResponse.getCopyItems(), educationalContext, credentials, new LibraryUnitsAdapter.LibraryUnitsAdapterListener() {
                                    @Override
                                    public void onLibraryUpdate() {
                                        // An adapter can ask for a fresh load; it goes through the
                                        // same delayed, progress-dialog path as the first load.
                                        getCopies(credentials, educationalContext, true, new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                }));
                            }
                        }
                    }

                    // Runs whether or not the response succeeded, but is skipped if an exception
                    // is thrown above.
                    if (completeCallback != null) {

                        completeCallback.run();
                    }

                } catch (Exception e) {
                    // Any error while handling the response is printed and swallowed, so the
                    // callback never throws.
                    e.printStackTrace();

                } finally {
                    // Being in finally, this runs after every response, whether it succeeded,
                    // failed or threw.
                    finishFragment();
                }
            }
        }).execute(credentials.toString(), context.toString(), selectedBook.getId() /*book id*/);
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
