/*
 * Shows the user's library bookings in a list fetched through GetLibraryBookingTask. onStart reads
 * credentials and context from the Home activity, registers a reload runnable with the
 * application's global observer and runs it once; swipe-to-refresh and the adapter's
 * booking-update callback reload as well. Each successful non-empty result builds a new
 * LibraryBookingAdapter, records its item list for row clicks and shows a result count. An empty
 * list shows the empty message instead, and failures show a toast or the server's error dialog.
 * Tapping a row that has title details passes them to the LibraryBookingListener.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryBookingTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BookingItems;
import com.velsatro.vmobile.api.to.library.LibraryBookingResponse;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryBookingAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class LibraryBooking extends FragmentBase {

    /**
     * Last response received; replaced on each result that carries a non-null transfer object.
     */
    private LibraryBookingResponse libraryBookingResponse;
    /**
     * Item list the current adapter was built from; row clicks index into it.
     */
    private List<BookingItems> boundBookingItems;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    private ListView listView;
    /**
     * Set by newInstance on the instance itself, not through the arguments Bundle.
     */
    public LibraryBookingListener listener;
    private TextView txtEmptyListMessage;
    private TextView txtTotalResults;

    public interface LibraryBookingListener {
        void onSeeItemClick(List<TitleDetails> titleDetails);
    }

    public static LibraryBooking newInstance(Context context, LibraryBookingListener listener) {

        final Bundle args = new Bundle();
        LibraryBooking lb = (LibraryBooking) Fragment.instantiate(
                context,
                LibraryBooking.class.getName(),
                args);

        lb.listener = listener;

        return lb;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.library_option_booking, container, false);

        listView = (ListView) view.findViewById(R.id.library_option_booking_list);

        txtEmptyListMessage = (TextView) view.findViewById(R.id.booking_empty_list_message);
        // Both labels start hidden until a result decides which one to show.
        txtEmptyListMessage.setVisibility(View.GONE);

        txtTotalResults = (TextView) view.findViewById(R.id.booking_total_results);
        txtTotalResults.setVisibility(View.GONE);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The count is made invisible, keeping its space, until the refreshed result shows
                // it again; the refresh runs with no delay and no callback.
                txtTotalResults.setVisibility(View.INVISIBLE);
                getBooking(credentials, educationalContext, false, null);
            }
        });
        swipeContainer.setColorSchemeResources(
                R.color.default_navbar_color,
                R.color.background_color);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView <?> parent, View view, int position, long id) {
                // Position indexes straight into the list the current adapter was built from, which
                // matches the rows.
                BookingItems bookItems = boundBookingItems.get(position);
                // Rows whose title details are null or empty are ignored.
                if(bookItems.getTitleDetails() != null && bookItems.getTitleDetails().size()>0)
                    listener.onSeeItemClick(bookItems.getTitleDetails());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Credentials and context are read again on every start, so each load uses the activity's
        // current values.
        educationalContext = ((Home)getActivity()).getCurrentContext();
        credentials = ((Home)getActivity()).getCredentials();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                getBooking(credentials, educationalContext, true, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };

        // The runnable is handed to the global observer and also run immediately, giving one load
        // per onStart.
        VMApplication.getInstance().getGlobalObserver().setTask(task);
        task.run();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * showProgress only adds a 500 ms delay on the activity's handler before starting the task; no
     * dialog is shown here.
     */
    private void getBooking(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext,
                            boolean showProgress, final Runnable task)  {
       if(showProgress) {
           ((ActivityBase)getActivity()).getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBookingTask(credentials, educationalContext, task);
                        }
                    }, 500);
       } else {
           getBookingTask(credentials, educationalContext, task);
       }
    }

    /**
     * Sends credentials and context as strings; the handler updates the views, runs
     * completeCallback unless handling threw, and calls finishFragment in every case.
     */
    private AsyncTask<?, ?, ?> getBookingTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final Runnable completeCallback) {
        return new GetLibraryBookingTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    if(response.getTo() != null) {
                        libraryBookingResponse = (LibraryBookingResponse) response.getTo();

                        // On success, a null item list leaves every view unchanged.
                        if(libraryBookingResponse.getSuccess()) {

                            if (libraryBookingResponse.getBookingItems() != null && libraryBookingResponse.getBookingItems().size() > 0) {
                                txtEmptyListMessage.setVisibility(View.GONE);

                                boundBookingItems = libraryBookingResponse.getBookingItems();
                                // A new adapter is built on every load; its booking-update
                                // callback reloads after the 500 ms delay using the fragment's
                                // current context.
                                listView.setAdapter(new LibraryBookingAdapter(getContext(), libraryBookingResponse.getBookingItems(), LibraryBooking.this.educationalContext, credentials,
                                        new LibraryBookingAdapter.LibraryBookingAdapterListener() {
                                    @Override
                                    public void onBookingUpdate() {
                                        getBooking(credentials, LibraryBooking.this.educationalContext, true, new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                }));
                                txtTotalResults.setVisibility(View.VISIBLE);
                                // The label picks singular or plural: 1 item gives "1 resultado",
                                // 3 items give "3 resultados".
                                txtTotalResults.setText(libraryBookingResponse.getBookingItems().size() == 1
                                        ? String.format(Locale.getDefault(), "%d resultado", libraryBookingResponse.getBookingItems().size())
                                        : libraryBookingResponse.getBookingItems().size() == 0
                                        ? "Nenhum resultado"
                                        : String.format(Locale.getDefault(), "%d resultados", libraryBookingResponse.getBookingItems().size()));
                            }
                            else if(libraryBookingResponse.getBookingItems() != null && libraryBookingResponse.getBookingItems().size() == 0) {
                                // An empty successful list swaps the count for the empty message
                                // and clears the adapter, while boundBookingItems keeps the
                                // previous list.
                                txtEmptyListMessage.setVisibility(View.VISIBLE);
                                txtTotalResults.setVisibility(View.GONE);
                                listView.setAdapter(null);
                            }
                        } else if(libraryBookingResponse.isNotFoundResults()) {
                            showBookingTaskError();
                        } else if(!libraryBookingResponse.getSuccess()) {
                            // Other failures show the server's error text in a dialog.
                            showDialogError(libraryBookingResponse.getError(), null);
                        } else {
                            showBookingTaskError();
                        }
                    } else {
                        // A response with no transfer object is reported the same way as having no
                        // bookings.
                        showBookingTaskError();
                    }
                    if (completeCallback != null)
                        completeCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether handling succeeded or threw.
                    finishFragment();
                }
            }
        })
                .execute(credentials.toString(), educationalContext.toString());
    }

    private void showBookingTaskError() {
        Toast.makeText(getActivity(), "Sem reservas no momento.", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows an information dialog whose OK button runs callBack, if one is given.
     */
    private void showDialogError(String msg, final Runnable callBack) {
        ((ActivityBase)getActivity()).showInformation(
                getString(R.string.app_name),
                msg,
                getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.run();
                        }
                    }
                });

    }

    @Override
    public void onBackPressed() {

    }
}
