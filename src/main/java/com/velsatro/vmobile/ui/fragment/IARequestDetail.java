/*
 * Shows one request ticket, lets the user fill in its fields, and submits it. The ticket arrives
 * as text in the fragment arguments and is parsed again in onCreateView. Its visible fields are
 * sorted by display order and given to the list adapter. The send button runs validateParams over
 * that same sorted list, using list positions to find each row's label. When validation passes,
 * the field values are copied into the ticket's selected request and sent through a delayed
 * background task. The task's result either shows a message dialog that notifies the listener, or
 * shows an error.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.SetIARequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.params.Fields;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.api.to.ia.request.send.Parameters;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.IARequestDetailAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

public class IARequestDetail extends FragmentBase {
    /**
     * Taken from the hosting Home activity in onCreateView and passed to the send task with the
     * credentials.
     */
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;

    public static final String PARAM_SELECTED_REQUEST = "PARAM_SELECTED_REQUEST";
    /**
     * Rebuilt from the arguments on each onCreateView, so edits to its fields last only for the
     * current view.
     */
    IARequestTicketData ticketData;
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment instantiated any
     * other way has no listener.
     */
    private IARequestDetailListener listener;
    private CustomListView paramsListView;
    /**
     * The same list object the adapter receives, so index i here is row i of paramsListView.
     */
    private List<Fields> filteredItens;
    private ExpandableTextView requestTerms;
    private Button btnSendRequest;

    /**
     * Builds a new ArrayList holding the matching elements in iteration order and leaves target
     * unchanged. An empty target gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for(T element: target) {
            if(predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * The ticket is saved with toString and read back with createByJson, so that text must be
     * something the parser accepts.
     */
    public static Fragment newInstance(Context context, IARequestTicketData ticket, IARequestDetailListener listener) {
        Bundle args = new Bundle();
        args.putString(PARAM_SELECTED_REQUEST, ticket.toString());
        IARequestDetail fragement = (IARequestDetail) IARequestDetail.instantiate(context, IARequestDetail.class.getName(), args);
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
        View view = inflater.inflate(R.layout.ia_request_detail, container, false);

        // Both casts assume the host activity is Home; any other host throws ClassCastException
        // here.
        this.educationalContext = ((Home)getActivity()).getCurrentContext();
        ticketData = IARequestTicketData.createByJson(getArguments().getString(PARAM_SELECTED_REQUEST), IARequestTicketData.class);
        credentials = ((Home)getActivity()).getCredentials();

        this.requestTerms = (ExpandableTextView) view.findViewById(R.id.ia_request_detail_terms_text);
        this.paramsListView = (CustomListView) view.findViewById(R.id.ia_request_detail_params_list);
        this.btnSendRequest = (Button) view.findViewById(R.id.ia_btn_send_request_detail);

        requestTerms.setText(ticketData.getRequestType().getAgreementText());

        Predicate<Fields> isVisible = new Predicate<Fields>() {
            public boolean apply(Fields type) {
                return type.getVisible() == 1;
            }
        };

        // Keeps only fields whose visible flag equals 1. For example, fields with flags 1, 0, 1
        // leave two rows.
        List<Fields> itens = new ArrayList<Fields>(filter(ticketData.getFields().getFields(), isVisible));
        filteredItens = itens;
        // Sorts in place, so the adapter below gets the sorted order. Example: display orders 3,
        // 1, 2 become 1, 2, 3. Fields with equal orders compare as 0.
        Collections.sort(filteredItens, new Comparator<Fields>() {
            public int compare(Fields o1, Fields o2) {

                Integer a = o1.getDisplayOrder();
                Integer b = o2.getDisplayOrder();

                if( a.compareTo(b) < 0) {
                    return -1;
                } else if( a.compareTo(b) > 0) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });

        IARequestDetailAdapter adapter = new IARequestDetailAdapter(getActivity(), itens);
        paramsListView.setAdapter(adapter);
        paramsListView.setExpanded(true);

        this.btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means every required visible field has a value. Otherwise the text
                // names the first field that is empty.
                String error = validateParams();
                if(error != null) {
                    showErrorMessage(error);
                } else {
                    ArrayList<Parameters> parameters = new ArrayList<Parameters>();
                    // The visible fields here; the hidden ones are added by the next loop.
                    for(Fields f: ticketData.getFields().getFields()) {
                        if(f.getVisible() == 0)
                            continue;
                        Parameters p = new Parameters();
                        p.setId(f.getId());
                        p.setValue(f.getValue());
                        p.setName(f.getName());
                        p.setType(f.getType());
                        parameters.add(p);
                    }

                    Predicate<Fields> isHidden = new Predicate<Fields>() {
                        public boolean apply(Fields type) {
                            return type.getVisible() == 0;
                        }
                    };
                    List<Fields> hidden = new ArrayList<Fields>(filter(ticketData.getFields().getFields(), isHidden));
                    for(Fields f: hidden) {
                        Parameters p = new Parameters();
                        p.setId(f.getId());
                        p.setValue(f.getValue());
                        p.setName(f.getName());
                        p.setType(f.getType());
                        parameters.add(p);
                    }
                    // Replaces any parameters already on the selected request. The request object
                    // itself is what gets sent.
                    ticketData.getSelectedRequest().setParameters(parameters);
                    // The only caller, and it passes no completion callback.
                    sendRequest(credentials, educationalContext, ticketData.getSelectedRequest(), null);
                }
            }
        });

        return view;
    }

    // Returns the visible child for the position, or a freshly built view from the adapter when it is off screen
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Example: first visible 4 and 3 children give a last visible position of 6. Position 5
        // then maps to child index 1.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void showErrorMessage(String erro) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
        alertDialog.setTitle("Atenção");
        alertDialog.setMessage(erro);
        alertDialog.setPositiveButton(getResources().getString(
                R.string.user_params_dialog_ok),
                new DialogInterface.OnClickListener() {

                    // Empty handler: pressing the button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Work is posted to the activity handler after DefaulOperationDelay(), not run at once.
     */
    private void sendRequest(
            final UserCredentials crd,
            final ContextResponse.EducationalContext educationalContext,
            final IARequestTicket request,
            final Runnable completeCallback) {

        ((ActivityBase)this.getActivity()).getHandler().postDelayed(new Runnable() {
            public void run() {
                // The fragment may have been detached during the delay. Without this check the
                // ActivityBase cast and getString calls below would fail.
                if (getActivity() == null) {
                    return;
                }
                // The task starts before the progress dialog is shown. The dialog's cancel
                // listener then cancels that task and sends Home a back press.
                final AsyncTask<?,?,?> service = sendRequestTask(crd, educationalContext, request, completeCallback);
                ((ActivityBase)getActivity()).showProgressDialog(
                        getString(R.string.app_name),
                        getString(R.string.wait),
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                service.cancel(true);
                                ((Home)getActivity()).onBackPressed();
                            }
                        });
            }
        }, DefaulOperationDelay());
    }

    private AsyncTask<?,?,?> sendRequestTask(
            final UserCredentials crd,
            final ContextResponse.EducationalContext educationalContext,
            final IARequestTicket request,
            final Runnable completeCallback) {

        // The result handler runs the steps in this order: finish this fragment, show the outcome,
        // then run the optional callback.
        SetIARequestTask task = new SetIARequestTask(new TaskResult() {
            public void onTaskResult(final AsyncTask<?, ?, ?> task, TaskResponse response) {

                IARequestResponse resp = null;
                try {

                    // Runs before the response is checked, so the fragment closes on success, on
                    // failure and when no response object came back.
                    finishFragment();

                    // A null response object shows a toast. Otherwise its success flag chooses
                    // between a message dialog and an information box with the server error.
                    if(response.getTo() != null) {

                        resp = (IARequestResponse) response.getTo();

                        if(resp.getSuccess()) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IARequestDetail.this.getActivity());
                            alertDialog.setMessage(resp.getMessage());
                            alertDialog.setPositiveButton(getResources().getString(
                                    R.string.user_params_dialog_ok),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // The listener is told only when the user confirms the
                                            // success dialog, not when the response arrives.
                                            listener.onfinishTicketClick();
                                        }
                                    });
                            alertDialog.show();
                        }
                        else {
                            ((ActivityBase)getActivity()).showInformation(
                                    getString(R.string.app_name),
                                    resp.getError(),
                                    getString(R.string.ok),
                                    null);
                        }

                    }
                    else {
                        showRequestTaskError();
                    }

                    if(completeCallback != null) {
                        completeCallback.run();
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // All three inputs go to the task as strings. execute returns the task itself, and
        // sendRequest uses it for cancellation.
        return task.execute(crd.toString(), educationalContext.toString(), request.toString());
    }

    private void showRequestTaskError() {
        // Shown when the task response carries no response object.
        Toast toast = Toast.makeText(IARequestDetail.this.getActivity(), "Não foi possível enviar sua Solicitação.",
                Toast.LENGTH_LONG);
        toast.show();
    }

    public interface IARequestDetailListener {
        public void onfinishTicketClick();
    }

    public interface Predicate<T> { boolean apply(T type); }

    /**
     * Stops at the first empty required field and returns its message. Labels checked before it
     * are reset to the normal color, and labels after it keep their previous color.
     */
    private String validateParams() {
        Boolean isValid = false;
        for(int i=0; i<filteredItens.size(); i++) {
            // Only these type codes are checked; fields with other types always pass. Each branch
            // reads its label from a different view id in the row.
            if (filteredItens.get(i).getType() == 18.0) {
                View view = getViewByPosition(i, paramsListView);
                TextView txtLookupName = (TextView) view.findViewById(R.id.list_ia_request_detail_item_lookup_name);
                // Empty means null, the text "null" in any case, blank after trim, or the
                // placeholder "-1". Here "-1" is used for this type, while the branches below use
                // "0".
                if (filteredItens.get(i).getRequired() == 1.0 && filteredItens.get(i).getVisible() == 1.0 &&
                        (filteredItens.get(i).getValue() == null || "-1".equals(filteredItens.get(i).getValue()) ||
                         filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0)) {
                    // isValid is false at this point, so the label takes the alert color.
                    changeTextColorForInvalidField(txtLookupName, isValid);
                    String errorMessage = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                    return errorMessage;
                }else{
                    changeTextColorForInvalidField(txtLookupName, true);
                }
            }else if (filteredItens.get(i).getType() == 5.0) {
                View view = getViewByPosition(i, paramsListView);
                TextView txtDateName = (TextView) view.findViewById(R.id.list_ia_request_detail_item_date_name);
                if (filteredItens.get(i).getRequired() == 1.0 && filteredItens.get(i).getVisible() == 1.0 &&
                        (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) ||
                         filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0)) {
                    changeTextColorForInvalidField(txtDateName, isValid);
                    String errorMessage = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                    return errorMessage;
                }else{
                    changeTextColorForInvalidField(txtDateName, true);
                }
            }else if (filteredItens.get(i).getType() == 7.0 || filteredItens.get(i).getType() == 11.0) {
                View view = getViewByPosition(i, paramsListView);
                TextView txtNumberName = (TextView) view.findViewById(R.id.list_ia_request_detail_item_number_name);
                if (filteredItens.get(i).getRequired() == 1.0 && filteredItens.get(i).getVisible() == 1.0 &&
                        (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) ||
                         filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0)) {
                    changeTextColorForInvalidField(txtNumberName, isValid);
                    String errorMessage = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                    return errorMessage;
                }else{
                    changeTextColorForInvalidField(txtNumberName, true);
                }
            }else if (filteredItens.get(i).getType() == 16.0) {
                View view = getViewByPosition(i, paramsListView);
                TextView txtTextName = (TextView) view.findViewById(R.id.list_ia_request_detail_item_text_name);
                if (filteredItens.get(i).getRequired() == 1.0 && filteredItens.get(i).getVisible() == 1.0 &&
                        (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) ||
                         filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0)) {
                    changeTextColorForInvalidField(txtTextName, isValid);
                    String errorMessage = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                    return errorMessage;
                }else{
                    changeTextColorForInvalidField(txtTextName, true);
                }
            }else if (filteredItens.get(i).getType() == 3.0) {
                View view = getViewByPosition(i, paramsListView);
                TextView txtBooleanName = (TextView) view.findViewById(R.id.list_ia_request_detail_item_boolean_name);
                if (filteredItens.get(i).getRequired() == 1.0 && filteredItens.get(i).getVisible() == 1.0 &&
                        (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) ||
                         filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0)) {
                    changeTextColorForInvalidField(txtBooleanName, isValid);
                    String errorMessage = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                    return errorMessage;
                }else{
                    changeTextColorForInvalidField(txtBooleanName, true);
                }
            }
        }
        return null;
    }

    /**
     * True restores the normal sub-text color and false sets the alert color. A null argument
     * would throw while unboxing.
     */
    private void changeTextColorForInvalidField(TextView currentView, Boolean isValid) {
        if(isValid)
            currentView.setTextColor(getResources().getColor(R.color.score_sub_text_color));
        else
        currentView.setTextColor(getResources().getColor(R.color.score_cell_alert_color));
    }
}
