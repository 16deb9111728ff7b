/*
 * Shows the user's library borrows in a pull-to-refresh list. On start it reads the credentials
 * and current educational context from the Home activity, registers a loader runnable with the
 * global observer and runs it. Loading goes through getBorrows, which can wait one second on the
 * activity handler before getBorrowsTask starts the asynchronous request. The task callback stores
 * a successful response and either fills the list through an adapter or shows the empty message,
 * and it reports failures by toast or dialog. Tapping a row hands that item's title details to the
 * listener.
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
import com.velsatro.vmobile.api.task.library.GetLibraryBorrrowsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BorrowItems;
import com.velsatro.vmobile.api.to.library.LibraryBorrowResponse;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryBorrowAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class LibraryBorrows extends FragmentBase {

    private ListView listView;
    /**
     * Last successful response; item clicks index into its borrow items, so it must stay in step
     * with the adapter currently shown.
     */
    private LibraryBorrowResponse libraryBorrowResponse;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    private TextView txtEmptyListMessage, txtTotalResults;

    /**
     * Assigned only by newInstance, outside the arguments Bundle, and called from the list's item
     * click handler.
     */
    public LibraryBorrowsListener listener;

    public static LibraryBorrows newInstance(Context context, LibraryBorrowsListener listener) {
        Bundle b = new Bundle();
        // The arguments Bundle is empty; the listener is attached directly to the instance
        // afterwards.
        LibraryBorrows fr = (LibraryBorrows) Fragment.instantiate(context, LibraryBorrows.class.getName(), b);
        fr.listener = listener;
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
        View view = inflater.inflate(R.layout.library_option_borrows, container, false);

        listView = (ListView) view.findViewById(R.id.library_option_borrows_list);

        txtEmptyListMessage = (TextView) view.findViewById(R.id.borrows_empty_list_message);
        txtEmptyListMessage.setVisibility(View.GONE);

        txtTotalResults = (TextView) view.findViewById(R.id.borrows_total_results);
        txtTotalResults.setVisibility(View.GONE);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The count is hidden while refreshing and becomes visible again only if the
                // reload returns at least one item.
                txtTotalResults.setVisibility(View.INVISIBLE);
                // Passing false skips the one-second delay, so a pull-to-refresh starts the
                // request at once.
                getBorrows(credentials, educationalContext, false, null);
            }
        });

        // Configura as cores da animacao do swipe container.
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into the stored response's list because the adapter
                // was built from that same list.
                BorrowItems item = libraryBorrowResponse.getBorrowItems().get(position);

                // Only items with at least one title detail open the detail view; other taps do
                // nothing.
                if (item.getTitleDetails() != null && item.getTitleDetails().size() > 0) {

                    listener.onSeeItemClick(item.getTitleDetails());
                }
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

        // Read on every start so a restarted fragment uses Home's current context; the cast
        // requires the host activity to be Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // The first load uses the delayed path and passes a callback that does nothing.
                getBorrows(credentials, educationalContext, true, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };

        // Seta a referencia da tarefa no observer global e a executa.
        VMApplication.getInstance().getGlobalObserver().setTask(r);
        // The runnable is run right after it is registered, so the first load does not wait for
        // the observer.
        r.run();
    }

    /**
     * Obtem os borrows do usuário, com atraso de 1 segundo quando animate for verdadeiro.
     */
    private void getBorrows(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, boolean animate, final Runnable doneCallback) {

        // For example, with animate true the request starts about 1000 ms after this call; with
        // false it starts immediately.
        if (animate) ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                getBorrowsTask(credentials, educationalContext, doneCallback);
            }
        }, 1000);
        else
            getBorrowsTask(credentials, educationalContext, doneCallback);
    }

    /**
     * The task receives the string forms of the credentials and the context as its two parameters.
     */
    private AsyncTask<?, ?, ?> getBorrowsTask(final UserCredentials credentials, ContextResponse.EducationalContext educationalContext, final Runnable doneCallback) {

        return new GetLibraryBorrrowsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {

                try {

                    // A null transfer object skips every view update, but the callback and
                    // finishFragment still run.
                    if (taskResponse.getTo() != null) {

                        LibraryBorrowResponse libraryBorrowResponse = (LibraryBorrowResponse) taskResponse.getTo();

                        if (libraryBorrowResponse.getSuccess()) {

                            // Only successful responses replace the stored one, so failed reloads
                            // keep the previous list clickable.
                            LibraryBorrows.this.libraryBorrowResponse = libraryBorrowResponse;

                            if (libraryBorrowResponse.getBorrowItems() != null && libraryBorrowResponse.getBorrowItems().size() > 0) {

                                txtEmptyListMessage.setVisibility(View.GONE);

                                // The adapter gets the fragment's context field, and its update
                                // callback reloads the list with the one-second delay.
                                listView.setAdapter(new LibraryBorrowAdapter(getContext(), libraryBorrowResponse.getBorrowItems(), LibraryBorrows.this.educationalContext, credentials, new LibraryBorrowAdapter.LibraryBorrowAdapterListener() {
                                    @Override
                                    public void onBorrowUpdate() {

                                        getBorrows(credentials, LibraryBorrows.this.educationalContext, true, null);
                                    }
                                }));

                                txtTotalResults.setVisibility(View.VISIBLE);
                                // For example, one item gives "1 resultado" and three items give
                                // "3 resultados".
                                txtTotalResults.setText(libraryBorrowResponse.getBorrowItems().size() == 1 ? String.format(Locale.getDefault(), "%d resultado", libraryBorrowResponse.getBorrowItems().size()) : (libraryBorrowResponse.getBorrowItems().size() == 0) ? "Nenhum resultado" : String.format(Locale.getDefault(), "%d resultados", libraryBorrowResponse.getBorrowItems().size()));
                            } else if (libraryBorrowResponse.getBorrowItems() != null && libraryBorrowResponse.getBorrowItems().size() == 0) {

                                // An empty list clears the adapter and shows the message; a null
                                // list matches neither branch and leaves the views as they were.
                                listView.setAdapter(null);
                                txtEmptyListMessage.setVisibility(View.VISIBLE);
                                txtTotalResults.setVisibility(View.GONE);
                            }
                        } else {

                            // A not-found result is shown as a toast, and any other failure shows
                            // the server's error text in a dialog.
                            if (libraryBorrowResponse.isNotFoundResults()) {

                                showBorrowsTaskError();
                            } else if (!libraryBorrowResponse.getSuccess()) {
                                showDialogError(libraryBorrowResponse.getError(), null);
                            }
                        }
                    }

                    // Reached only when nothing above threw.
                    if (doneCallback != null) doneCallback.run();

                } catch (Exception ex) {

                    // Exceptions from parsing or view updates are printed and not rethrown.
                    ex.printStackTrace();
                } finally {

                    // Runs after every result, whether it succeeded, failed or threw.
                    finishFragment();
                }
            }
        }).execute(credentials.toString(), educationalContext.toString());
    }

    private void showBorrowsTaskError() {

        Toast.makeText(getActivity(), "Sem Empréstimos no momento.", Toast.LENGTH_LONG).show();
    }

    /**
     * Exibe o dialog com a mensagem de erro recebida como parametro.
     */
    private void showDialogError(String errorMessage, final Runnable doneCallback) {

        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), errorMessage, getString(R.string.ok), new Runnable() {

            @Override
            public void run() {

                // The callback is optional; the only caller here passes null.
                if (doneCallback != null)
                    doneCallback.run();
            }
        });
    }

    /**
     * Implemented by the host to open the title details of a tapped borrow.
     */
    public interface LibraryBorrowsListener {

        void onSeeItemClick(List<TitleDetails> titleDetailsList);
    }
}
