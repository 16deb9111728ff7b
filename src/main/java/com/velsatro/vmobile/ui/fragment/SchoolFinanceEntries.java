/*
 * Shows the finance entries of the current student for one report and lets the user act on entries
 * whose status is 2. onCreateView reads the credentials and educational context from the Home
 * activity and rebuilds the Report from its arguments. It then calls getSchoolEntries, which runs
 * GetSchoolFinanceEntriesTask and fills the ListView with an EntriesAdapter. Tapping an entry
 * either copies its bar code to the clipboard or runs GetReportParametersTask, which appends the
 * entry id as the last parameter and calls buildReport. The service field holds the running task
 * so a progress dialog's cancel listener can cancel it.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.task.school.GetSchoolFinanceEntriesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.schoolfinance.Entries;
import com.velsatro.vmobile.api.to.schoolfinance.SchoolEntriesResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.EntriesAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;
import java.util.Observable;

public class SchoolFinanceEntries extends FragmentBase implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Read from the Home activity once in onCreateView and reused by swipe refresh and by the
     * report-parameter task, so they hold the values from when the view was created.
     */
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Rebuilt from the arguments; its description becomes the title, and its getIdSql() is sent to
     * GetReportParametersTask.
     */
    private Report report;

    private ListView listView;

    public static final String PARAM_REPORT = "PARAM_REPORT";

    /**
     * The report is stored as its toString() form under PARAM_REPORT in the fragment arguments,
     * and onCreateView turns it back into a Report with createByJson.
     */
    public static Fragment newInstance(Context context, Report report) {
        Bundle args = new Bundle();
        args.putString(PARAM_REPORT, report.toString());
        SchoolFinanceEntries fragment = (SchoolFinanceEntries) SchoolFinanceEntries.instantiate(context, SchoolFinanceEntries.class.getName(), args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.school_entries, container, false);

        // The casts require the hosting activity to be Home; any other host throws
        // ClassCastException here.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        report = Report.createByJson( getArguments().getString( PARAM_REPORT ), Report.class );

        listView = (ListView) view.findViewById(R.id.school_entries_list);
        listView.setOnItemClickListener(this);

        CustomTextView title = (CustomTextView)view.findViewById(R.id.school_entries_title);
        title.setText(this.report.getDescricao().toUpperCase());

        // The first load goes through the delayed progress dialog; the empty Runnable means
        // nothing extra runs after the result arrives.
        getSchoolEntries(credentials, educationalContext, true, new Runnable() {
            @Override
            public void run() {

            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh skips the progress dialog and starts the task at once, with no
                // completion callback.
                getSchoolEntries(credentials, educationalContext, false, null);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
        return view;
    }

    /**
     * With a null or empty bar code the clipboard is left untouched and the first message is
     * shown. Otherwise the code is placed on the clipboard as a labelled plain-text clip and the
     * message changes. Either way exactly one short toast appears.
     */
    private void copyBarCodeToClipboard(String barCode) {

        String message = "Código de barras indisponível";
        if (barCode != null && !barCode.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Código de barras", barCode);
            clipboard.setPrimaryClip(clip);
            message = "Código de barras copiado";
        }

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Entries entrie = (Entries) parent.getItemAtPosition(position);
        // Only entries with status 2 react to a tap. If the bar code is set and invoiceDoc is 1 or
        // -1, a choice dialog opens. If the bar code is null and invoiceDoc is 1 or -1, the report
        // request starts directly. If the bar code is set and invoiceDoc is, for example, 0, the
        // code is copied directly. If the bar code is null and invoiceDoc is 0, nothing happens.
        if (entrie.getStatus() == 2) {
            if (entrie.getInvoiceBarCode() != null && entrie.getStatus() == 2 && (entrie.getInvoiceDoc() == 1 || entrie.getInvoiceDoc() == -1)) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                dialog.setContentView(R.layout.custom_alert_finance);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_alert_finance_border);
                // The window's current attributes are copied so that only width and height change;
                // they are applied after show() further down.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                final LinearLayout layoutSv = (LinearLayout) dialog.findViewById(R.id.linearLayoutSv);
                final LinearLayout layoutCc = (LinearLayout) dialog.findViewById(R.id.linearLayoutCc);

                final TextView tvSegundaVia = (TextView) dialog.findViewById(R.id.tvSegundaVia);
                final TextView tvCopiarCodigo = (TextView) dialog.findViewById(R.id.tvCopiarCodigo);
                final TextView tvDescricao = (TextView) dialog.findViewById(R.id.tvDescricaoBoleto);
                tvDescricao.setText(entrie.getDescription());

                // The rows and the text views inside them get the same two actions, so a tap on
                // either one works, and every action dismisses the dialog.
                layoutCc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyBarCodeToClipboard(entrie.getInvoiceBarCode());
                        dialog.dismiss();

                    }
                });

                layoutSv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getReportParameters(report, entrie);
                        dialog.dismiss();
                    }
                });

                tvCopiarCodigo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyBarCodeToClipboard(entrie.getInvoiceBarCode());
                        dialog.dismiss();

                    }
                });

                tvSegundaVia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getReportParameters(report, entrie);
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The wrap-content size is set on the window only after the dialog is shown.
                dialog.getWindow().setAttributes(layoutParams);

            } else if (entrie.getInvoiceBarCode() == null && entrie.getStatus() == 2
                    && (entrie.getInvoiceDoc() == 1 || entrie.getInvoiceDoc() == -1)) {
                getReportParameters(report, entrie);
            } else if (entrie.getInvoiceBarCode() != null && entrie.getInvoiceDoc() != 1) {
                copyBarCodeToClipboard(entrie.getInvoiceBarCode());
            }
        }
    }

    /**
     * When showDialog is true, the work is posted to the activity handler after
     * DefaulOperationDelay(). The posted work starts the task, keeps it in service and shows a
     * progress dialog; cancelling that dialog cancels the task and leaves the screen through
     * Home.onBackPressed. When showDialog is false, the task starts at once and nothing is shown.
     */
    private void getSchoolEntries(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showDialog, final Runnable onComplete) {
        if (showDialog) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Because the post is delayed, the fragment may already be detached when it
                    // runs; in that case it does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    service = getSchoolEntriesTask(credentials, context, onComplete);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    service.cancel(true);
                                    ((Home) getActivity()).onBackPressed();
                                }
                            });

                }

            }, DefaulOperationDelay());

        } else {
            getSchoolEntriesTask(credentials, context, onComplete);
        }
    }

    /**
     * Creates GetSchoolFinanceEntriesTask and starts it with the string forms of the credentials
     * and context, then returns the running task.
     */
    private AsyncTask<?, ?, ?> getSchoolEntriesTask(UserCredentials credentials, ContextResponse.EducationalContext context, final Runnable onComplete) {
        return new GetSchoolFinanceEntriesTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> task, final TaskResponse response) {

                try {

                    // finishFragment runs first for every result, before the response is examined.
                    finishFragment();

                    if (response.getTo() != null) {

                        SchoolEntriesResponse to = (SchoolEntriesResponse) response.getTo();

                        // The list is filled only when the success flag is set and at least one
                        // entry came back. A successful response with an empty list shows the
                        // error toast and leaves any earlier adapter in place.
                        if (to.getSuccess() && to.getEntries() != null && to.getEntries().size() > 0) {

                            EntriesAdapter adapter = new EntriesAdapter(getActivity(), to.getEntries());
                            listView.setAdapter(adapter);

                        } else {

                            showEntriesTaskError();
                        }
                    } else {
                        showEntriesTaskError();
                    }

                    // Runs after both the filled-list and the error paths, but not if an exception
                    // is thrown earlier in the try.
                    if (onComplete != null) {
                        onComplete.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), context.toString()});
    }

    private void showEntriesTaskError() {
        Toast.makeText(getActivity(), "Não foram encontrados lançamentos.", Toast.LENGTH_LONG).show();
    }


    /**
     * Checks connectivity first; when offline, it only shows a toast. Otherwise it starts the
     * task, stores it in service and shows a progress dialog whose cancel only cancels the task.
     * Unlike the entries load, cancelling here keeps the user on this screen.
     */
    public void getReportParameters(Report report, final Entries entries) {

        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        } else {

            service = getReportParametersTask(report, entries);
            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    service.cancel(true);
                }
            });
        }
    }

    private AsyncTask<?, ?, ?> getReportParametersTask(final Report report, final Entries entries) {
        // Built from the educational context at call time. Its string form is sent with the
        // request, and the same object is later passed to buildReport.
        final UserContext userContext = new UserContext(educationalContext);

        return new GetReportParametersTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    if (response.getTo() != null) {
                        ReportParamResponse to = (ReportParamResponse) response.getTo();

                        if (TextUtils.isEmpty(to.getError())) {

                            // The host activity turns the returned report parameters into Param
                            // values using the credentials and context.
                            List<Param> paramsUI = ((ActivityBase) getActivity()).bindParameters(credentials, educationalContext, to.getReportParams());

                            // The last report parameter receives the selected entry id
                            ReportParam paramInvoice = to.getReportParams().get(to.getReportParams().size() - 1);

                            // The parameter list must hold at least one element. With zero
                            // parameters, get(-1) throws IndexOutOfBoundsException, which the
                            // catch below prints. The appended Param pairs the tapped entry's id
                            // with that last parameter.
                            paramsUI.add(new Param(entries.getId(), paramInvoice));

                            // The collected parameters are serialized by getParamsJson and handed
                            // to buildReport together with the report and user context.
                            buildReport(credentials, userContext, report, getParamsJson(paramsUI));
                        } else {

                            // A non-empty error text from the server is shown as it is. A null
                            // response, handled below, shows the generic internet error instead.
                            finishFragment();
                            Toast.makeText(getActivity(), to.getError(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        finishFragment();
                        Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql())});
    }
}
