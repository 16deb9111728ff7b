/*
 * Shows a library search form and hands search results to a listener supplied at creation.
 * Lifecycle order matters: onCreateView binds the views, onActivityCreated reads the educational
 * context and credentials from the Home activity, onStart loads the search options and the search
 * history, and onResume attaches the keyword listeners. Each remote call follows the same pattern:
 * a delayed post on the activity handler, an AsyncTask under a cancellable progress dialog, and a
 * TaskResult callback that updates shared fields such as librarySearchRequest and
 * libraryArgsResponse. Successful searches, whether typed or picked from history, end in
 * listener.onSeeResultsClick.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryHistoryTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchArgsTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchHistoryTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.HistoryItems;
import com.velsatro.vmobile.api.to.library.LibraryArgsResponse;
import com.velsatro.vmobile.api.to.library.LibraryHistoryResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.LibraryUnit;
import com.velsatro.vmobile.api.to.library.MediaType;
import com.velsatro.vmobile.api.to.library.SearchArgs;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryArgAdapter;
import com.velsatro.vmobile.ui.adapter.library.LibraryHistoryAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

public class LibrarySearch extends FragmentBase {


    /**
     * Creates the fragment through Fragment.instantiate with an empty bundle, then assigns the
     * listener field directly on the returned object. Search and history results are delivered to
     * that listener.
     */
    public static LibrarySearch newInstance(Context context, LibrarySearchListener listenner) {
        Bundle bundle = new Bundle();
        LibrarySearch fragment = (LibrarySearch) LibrarySearch.instantiate(context, LibrarySearch.class.getName(), bundle);
        fragment.listener = listenner;
        return fragment;
    }

    /**
     * Receives successful search responses from doSearchTask and doSearchHistoryTask; both call it
     * without a null check.
     */
    public LibrarySearchListener listener;

    private DynamicGridView gridView;
    private Spinner spinnerMediaTypes;
    private Spinner spinnerLibraryUnits;
    private CustomEditText searchText;
    private CustomTextView searchRequiredTextView;
    private CustomButton buttonSearch;
    private ListView listView;
    private LinearLayout historyContainer;
    private ImageView imageIconlibraryHistory;

    /**
     * Set in getArgsTask whenever the server returns a transfer object. The grid and spinner
     * selection handlers index into its lists by position, so their positions line up only with
     * the adapters built from this same response.
     */
    private LibraryArgsResponse libraryArgsResponse;
    /**
     * Kept only from a successful history response. The history list click handler reads items
     * from it by position.
     */
    private LibraryHistoryResponse libraryHistoryResponse;
    /**
     * Created in onStart and filled in by the grid, the spinners and the keyword listeners;
     * doSearch sends it as the search request.
     */
    private LibrarySearchRequest librarySearchRequest;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every widget is looked up from this one layout, so each id below must exist in it or the
        // cast call will fail.
        final View view = inflater.inflate(R.layout.library_option_search, container, false);

        this.gridView = ( DynamicGridView) view.findViewById(R.id.library_option_search_arguments_list);
        this.spinnerMediaTypes = (Spinner) view.findViewById(R.id.library_option_search_media_type);
        this.spinnerLibraryUnits = (Spinner) view.findViewById(R.id.library_option_search_libray_units);
        this.searchText = (CustomEditText) view.findViewById(R.id.library_option_search_text);
        this.searchRequiredTextView = (CustomTextView) view.findViewById(R.id.library_option_search_text_required);
        // INVISIBLE rather than GONE keeps the space for the required-field warning, so the layout
        // does not shift when the warning appears.
        this.searchRequiredTextView.setVisibility(View.INVISIBLE);
        this.buttonSearch = (CustomButton) view.findViewById(R.id.library_option_search_button);
        this.buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        // Tapping a search-argument tile replaces the request's argument. It also records the
        // position in the static index, so later argument loads reselect the same tile.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                librarySearchRequest.setSearchArg(libraryArgsResponse.getSearchArgs().get(position));
                lastArgSelectecIndex = position;
            }
        });
        this.listView = (ListView) view.findViewById(R.id.library_history_list);
        // Replays a past search by sending the tapped history item's id to the server, not by
        // refilling the form.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItems item = libraryHistoryResponse.getHistoryItems().get(position);
                doRemoteSearchHistory(credentials, educationalContext, item, null);
            }
        });
        this.imageIconlibraryHistory = (ImageView) view.findViewById(R.id.ico_library_history);
        // Tints the history icon with the navbar color resource, since the drawable alone does not
        // carry the theme color.
        imageIconlibraryHistory.setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color));
        this.historyContainer = (LinearLayout) view.findViewById(R.id.search_history_container);

        // The history block stays hidden until getHistoryTask receives at least one item.
        this.historyContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enter is handled only on ACTION_DOWN, so the matching ACTION_UP does not start a second
        // search. The soft keyboard is hidden first. When the text is blank, the keyword is left
        // as it is and doSearch shows the required-field dialog.
        this.searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    final EditText editText = (EditText) v;
                    final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (editText.getText().toString().trim().isEmpty()) {
                        searchRequiredTextView.setVisibility(View.VISIBLE);
                    } else {
                        searchRequiredTextView.setVisibility(View.INVISIBLE);
                        librarySearchRequest.setKeyword(editText.getText().toString());
                    }
                    doSearch();
                    // Returning true consumes the Enter key, so the EditText does not also insert
                    // a newline. Other keys return false and are handled normally.
                    return true;
                }
                return false;
            }
        });

        // Keeps the request's keyword in step with the text box. Blank or whitespace-only text
        // sets it to null, which is the condition doSearch checks before showing the
        // required-field dialog.
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchText.getText().toString().trim().isEmpty()) {
                    librarySearchRequest.setKeyword(null);
                    searchRequiredTextView.setVisibility(View.VISIBLE);
                } else {
                    searchRequiredTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The raw, untrimmed text is stored here; doSearch replaces it with the trimmed
                // text just before sending.
                if (editable.toString().trim().isEmpty()) {
                    librarySearchRequest.setKeyword(null);
                    searchRequiredTextView.setVisibility(View.VISIBLE);
                } else {
                    searchRequiredTextView.setVisibility(View.INVISIBLE);
                    librarySearchRequest.setKeyword(editable.toString());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values are cached for every later remote call, which passes them through toString.
        // The cast means this fragment must be hosted by Home.
        this.educationalContext = ((Home) getActivity()).getCurrentContext();
        this.credentials = ((Home) getActivity()).getCredentials();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The option load runs with a progress dialog and an empty completion callback. Because
        // getArgs posts its work after 500 ms, the request created on the next line exists before
        // the result handler writes the saved search argument into it.
        getArgs(credentials, educationalContext, true, new Runnable() {
            @Override
            public void run() {

            }
        });
        // A new request is made on every start, so filters chosen before the fragment stopped are
        // dropped. Spinner selections are set again when the options reload.
        librarySearchRequest = new LibrarySearchRequest();



        // The history refresh is wrapped in a Runnable so it can be both registered with the
        // global observer and run right away. Each run waits 500 ms on the activity handler before
        // starting the history task.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHistoryTask(credentials, educationalContext, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }, 500);
            }
        };

        // Registers the refresh with the application-wide observer, which then holds this
        // fragment's refresh task.
        VMApplication.getInstance().getGlobalObserver().setTask(task);
        task.run();
    }

    private void getArgs(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgressDialog, final Runnable completeCallback) {
        // With a dialog, the work is delayed 500 ms and skipped if the fragment has since been
        // detached. Cancelling the dialog cancels the AsyncTask and sends the user back through
        // Home.onBackPressed. Without a dialog, the task starts at once.
        if (showProgressDialog) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // The task is started before the dialog is shown, so the cancel listener
                    // always holds a running task to cancel.
                    final AsyncTask task = getArgsTask(credentials, context, completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, 500);
        } else {
            getArgsTask(credentials, context, completeCallback);
        }
    }

    private AsyncTask<?, ?, ?> getArgsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback) {
        GetLibrarySearchArgsTask task = new GetLibrarySearchArgsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // A null transfer object and a response with success false are reported
                    // differently: the first as a short toast, the second with the server's own
                    // error text in a dialog.
                    if (response.getTo() != null) {
                        libraryArgsResponse = (LibraryArgsResponse) response.getTo();
                        if (libraryArgsResponse.getSuccess()) {
                            if (libraryArgsResponse.getSearchArgs() != null && libraryArgsResponse.getSearchArgs().size() > 0) {
                                // The adapter receives the saved index so the tile chosen last is
                                // shown as selected. The request is then preset to that same
                                // argument. For example, after a tap on position 2, the next load
                                // marks and selects argument 2.
                                gridView.setAdapter(new LibraryArgAdapter(getContext(), libraryArgsResponse.getSearchArgs(), 4, lastArgSelectecIndex));
                                librarySearchRequest.setSearchArg(libraryArgsResponse.getSearchArgs().get(lastArgSelectecIndex));
                            }
                            if (libraryArgsResponse.getMediaTypes() != null && libraryArgsResponse.getMediaTypes().size() > 0) {
                                // getView and getDropDownView each inflate a fresh TextView and
                                // show the item's getName. Because they ignore convertView, the
                                // item types need no toString for display.
                                ArrayAdapter mediaTypeAdapter = new ArrayAdapter<MediaType>(getActivity(), R.layout.spinner_item_classtime, libraryArgsResponse.getMediaTypes()) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        TextView v = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
                                        v.setText(this.getItem(position).getName());
                                        return (v);
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        TextView v = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
                                        v.setText(this.getItem(position).getName());
                                        return (v);
                                    }
                                };
                                spinnerMediaTypes.setAdapter(mediaTypeAdapter);
                                spinnerMediaTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        MediaType mediaType = libraryArgsResponse.getMediaTypes().get(position);
                                        // Only one media type is ever chosen; it is wrapped in a
                                        // new ArrayList because the request holds a list. Spinners
                                        // report their initial selection, so the first item is set
                                        // without any user action.
                                        librarySearchRequest.setMediaType(new ArrayList<>(Arrays.asList(mediaType)));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                            // Same setup as the media-type spinner, but for library units: one
                            // selected unit is stored as a single-element list on the request.
                            if (libraryArgsResponse.getLibraryUnits() != null && libraryArgsResponse.getLibraryUnits().size() > 0) {
                                ArrayAdapter mediaTypeAdapter = new ArrayAdapter<LibraryUnit>(getActivity(), R.layout.spinner_item_classtime, libraryArgsResponse.getLibraryUnits()) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        TextView v = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
                                        v.setText(this.getItem(position).getName());
                                        return (v);
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        TextView v = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
                                        v.setText(this.getItem(position).getName());
                                        return (v);
                                    }
                                };
                                spinnerLibraryUnits.setAdapter(mediaTypeAdapter);
                                spinnerLibraryUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        LibraryUnit libraryUnit = libraryArgsResponse.getLibraryUnits().get(position);
                                        librarySearchRequest.setLibraryUnits(new ArrayList<>(Arrays.asList(libraryUnit)));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        } else if (!libraryArgsResponse.getSuccess()) {
                            showDialogError(libraryArgsResponse.getError(), null);
                        } else {
                            showSearchArgsTaskError();
                        }
                    } else {
                        showSearchArgsTaskError();
                    }
                    // The callback runs only when processing finishes without an exception,
                    // because an exception jumps straight to the catch block.
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, including a thrown exception, since it is in the
                    // finally block.
                    finishFragment();
                }
            }
        });
        // The task receives only string forms of the credentials and context; it never sees the
        // objects themselves.
        task.execute(credentials.toString(), context.toString());
        return task;
    }

    private void showSearchArgsTaskError() {
        Toast.makeText(getActivity(), "Não foi possível obter os dados.", Toast.LENGTH_LONG).show();
    }

    /**
     * Static, so the last chosen argument position is shared by every instance and kept for the
     * life of the process. It is written by grid taps and read each time arguments load.
     */
    private static int lastArgSelectecIndex = 0;

    /**
     * Observer notifications are ignored; the history refresh is driven by the task registered in
     * onStart instead.
     */
    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Starts a search only when the request has a keyword. Non-blank text is stored trimmed. When
     * the box is blank, the keyword the text watcher already set to null stays null, so the dialog
     * path runs. After OK, the required-field label is shown.
     */
    private void doSearch() {
        if (!searchText.getText().toString().trim().isEmpty()) {
            librarySearchRequest.setKeyword(searchText.getText().toString().trim());
        }
        if (librarySearchRequest.getKeyword() == null) {
            showDialogError("Campo \"Termo da Pesquisa\" deve ser informado.", new Runnable() {
                @Override
                public void run() {
                    searchRequiredTextView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            doRemoteSearch(credentials, educationalContext, librarySearchRequest, null);
        }
    }

    /**
     * Shows a single-button information dialog titled with the app name. The optional Runnable
     * runs after OK; a null message is passed on as is.
     */
    private void showDialogError(String message, final Runnable successRunnable) {
        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), message, getString(R.string.ok), new Runnable() {
            @Override
            public void run() {
                if (successRunnable != null) {
                    successRunnable.run();
                }

            }
        });
    }

    /**
     * Same delayed, cancellable progress-dialog pattern as getArgs, but the delay comes from
     * DefaulOperationDelay. The request object is passed as a parameter, so it is read when the
     * task starts rather than when the search was requested.
     */
    private void doRemoteSearch(final UserCredentials credentials, final ContextResponse.EducationalContext context, final LibrarySearchRequest librarySearchRequest, final Runnable completeCallback) {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                final AsyncTask task = doSearchTask(credentials, context, librarySearchRequest, completeCallback);
                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                        ((Home) getActivity()).onBackPressed();
                    }
                });
            }
        }, DefaulOperationDelay());
    }

    private AsyncTask<?, ?, ?> doSearchTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final LibrarySearchRequest librarySearchRequest, final Runnable completeCallback) {
        GetLibrarySearchTask task = new GetLibrarySearchTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // A null transfer object is ignored with no message to the user. Otherwise,
                    // success goes to the listener and failure shows the server's error text.
                    if (response.getTo() != null) {
                        LibrarySearchResponse librarySearchResponse = (LibrarySearchResponse) response.getTo();
                        if (librarySearchResponse.getSuccess()) {
                            listener.onSeeResultsClick(librarySearchResponse);
                        } else {
                            showDialogError(librarySearchResponse.getError(), null);
                        }
                    }

                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finishFragment();
                }
            }
        });
        // The request is sent through its toString, so whatever that method produces is what the
        // server receives.
        task.execute(credentials.toString(), context.toString(), librarySearchRequest.toString());
        return task;
    }

    /**
     * Loads past searches without a progress dialog. On success with items, the list gets an
     * adapter and the history block is shown. On success with no items, the block is hidden. On
     * failure, both the stored response and the display are left unchanged.
     */
    private AsyncTask<?, ?, ?> getHistoryTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback) {
        GetLibraryHistoryTask task = new GetLibraryHistoryTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    if (response.getTo() != null) {
                        LibraryHistoryResponse libraryHistoryResponse = (LibraryHistoryResponse) response.getTo();
                        if (libraryHistoryResponse.getSuccess()) {
                            LibrarySearch.this.libraryHistoryResponse = libraryHistoryResponse;
                            if (libraryHistoryResponse.getHistoryItems() != null && libraryHistoryResponse.getHistoryItems().size() > 0) {
                                // The adapter also receives the context and credentials, besides
                                // the items themselves.
                                listView.setAdapter(new LibraryHistoryAdapter(getContext(), libraryHistoryResponse.getHistoryItems(), educationalContext, credentials));
                                historyContainer.setVisibility(View.VISIBLE);
                            } else {
                                historyContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finishFragment();
                }
            }
        });
        task.execute(credentials.toString(), context.toString());
        return task;
    }

    /**
     * Mirrors doRemoteSearch, but the server replays a stored history entry instead of receiving a
     * built request.
     */
    private void doRemoteSearchHistory(final UserCredentials credentials, final ContextResponse.EducationalContext context, final HistoryItems historyItems, final Runnable completeCallback) {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                final AsyncTask task = doSearchHistoryTask(credentials, context, historyItems, completeCallback);
                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                        ((Home) getActivity()).onBackPressed();
                    }
                });
            }
        }, DefaulOperationDelay());
    }

    /**
     * Handles the response the same way as doSearchTask: success goes to the listener, failure
     * shows a dialog, and a null transfer object is ignored.
     */
    private AsyncTask<?, ?, ?> doSearchHistoryTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final HistoryItems historyItems, final Runnable completeCallback) {
        GetLibrarySearchHistoryTask task = new GetLibrarySearchHistoryTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    if (response.getTo() != null) {
                        LibrarySearchResponse librarySearchResponse = (LibrarySearchResponse) response.getTo();
                        if (librarySearchResponse.getSuccess()) {
                            listener.onSeeResultsClick(librarySearchResponse);
                        } else {
                            showDialogError(librarySearchResponse.getError(), null);
                        }
                    }

                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finishFragment();
                }
            }
        });
        // Only the history item's id is sent, converted with String.valueOf, along with the string
        // forms of the credentials and context.
        task.execute(credentials.toString(), context.toString(), String.valueOf(historyItems.getId()));
        return task;
    }

    /**
     * Implemented by the host to receive successful search results from both the form search and
     * the history replay.
     */
    public interface LibrarySearchListener {
        public void onSeeResultsClick(LibrarySearchResponse librarySearchResponse);
    }
}
