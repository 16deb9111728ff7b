/*
 * Shows one ticket's details and lets the user add a comment to it. newInstance puts the ticket on
 * the fragment. onCreateView takes the credentials and educational context from the hosting Home
 * activity, fills the views from the ticket, and wires the add-comment button to a text-input
 * dialog. Confirming the dialog calls setTicketComment, which after a delay starts a
 * SetIATicketCommentTask and shows a cancellable progress dialog. The task's result handler
 * changes the shared selectedTicket by appending the comment to its discussion, then redraws that
 * view or shows the server's error.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.SetIATicketCommentTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

public class IATicketDetail extends FragmentBase {

    public static final String PARAM_SELECTED_TICKET = "PARAM_SELECTED_TICKET";

    private TextView tickedtId;
    private TextView ticketStatus;
    private TextView ticketOpenDate;
    private ExpandableTextView ticketRequest;
    private TextView ticketClosingDate;
    private ExpandableTextView ticketCloseComent;
    private ExpandableTextView ticketComent;
    private TextView ticketDetailTitle;

    private LinearLayout ticketClosingDateContainer;
    private Button btnAddComent;

    /**
     * Read from the Home activity in onCreateView and captured later by the comment request, so
     * they stay null until the view has been created.
     */
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    private Tickets selectedTicket;

    /**
     * Builds the fragment through Fragment.instantiate with no argument bundle and assigns the
     * ticket straight to the field. onCreateView dereferences selectedTicket at once, so a
     * non-null ticket is a precondition.
     */
    public static Fragment newInstance(Context context, Tickets selectedTicket){
        final IATicketDetail ticketDetail =
                (IATicketDetail) Fragment.instantiate(context, IATicketDetail.class.getName(), null);
        ticketDetail.selectedTicket = selectedTicket;
        return ticketDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.ia_ticket_detail, container, false);

        // Casting the host to Home means this fragment only works when attached to a Home
        // activity.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();


        btnAddComent = (CustomButton) view.findViewById(R.id.ia_btn_addComent);
        // The button shows only when getAllowInteraction() is exactly 1. Any other value makes it
        // INVISIBLE, so it still keeps its layout space.
        btnAddComent.setVisibility(selectedTicket.getAllowInteraction() == 1 ? View.VISIBLE : View.INVISIBLE);

        btnAddComent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new EditText is made on each click, so every dialog starts empty. Its text is
                // read only when the positive button fires.
                final EditText input = new EditText(getActivity());
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setView(input);
                dialog.setTitle("Novo comentário");

                dialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The typed text goes in as it is, even when empty, paired with the id of
                        // the ticket on screen.
                        final IATicketComment comment = new IATicketComment();
                        comment.setText(input.getText().toString());
                        comment.setTicketId(selectedTicket.getId());

                        // The no-op Runnable is the completion callback. The result handler runs
                        // it after handling the response.
                        setTicketComment(credentials, educationalContext, true, comment,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.user_params_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog. No request is sent.
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

        tickedtId = (TextView) view.findViewById(R.id.ia_ticket_id_title_text);
        ticketStatus = (TextView) view.findViewById(R.id.ia_ticket_status_text);
        ticketOpenDate = (TextView) view.findViewById(R.id.ia_ticket_open_date_text);
        ticketRequest = (ExpandableTextView) view.findViewById(R.id.ia_ticket_request_view);
        ticketClosingDate = (TextView) view.findViewById(R.id.ia_ticket_closing_date_text);
        ticketClosingDateContainer = (LinearLayout) view.findViewById(R.id.ia_ticket_closing_container);
        ticketCloseComent = (ExpandableTextView) view.findViewById(R.id.ia_ticket_close_title_text);
        ticketComent = (ExpandableTextView) view.findViewById(R.id.ia_ticket_comment_title_text);
        ticketDetailTitle = (TextView) view.findViewById(R.id.ia_ticket_detail_title);

        tickedtId.setText(selectedTicket.getIdUI());
        ticketStatus.setText(selectedTicket.getCurrentStep());

        // Input follows yyyy-MM-dd'T'HH:mm:ss and output is day/month/year hours:minutes, so
        // seconds are dropped. Text after the seconds is ignored by parse(String). On a
        // ParseException the trace is printed and the view keeps its layout text.
        try {
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdfOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            final Date dataFormatada = sdfIn.parse(selectedTicket.getOpenDate());

            ticketOpenDate.setText(sdfOut.format(dataFormatada));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a closing date only the date text is hidden with INVISIBLE. The closing
        // container itself is left as laid out.
        if(selectedTicket.getClosingDate() != null){
            try {
                SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat sdfOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                final Date dataFormatada = sdfIn.parse(selectedTicket.getClosingDate());

                ticketClosingDate.setText(sdfOut.format(dataFormatada));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            ticketClosingDate.setVisibility(View.INVISIBLE);
        }

        ticketRequest.setText(selectedTicket.getRequest());
        // The solution is rendered as HTML, and a null solution becomes empty text. Request and
        // discussion are set as plain text.
        ticketCloseComent.setText(selectedTicket.getSolution() != null ? Html.fromHtml(selectedTicket.getSolution()) : "");
        ticketComent.setText(selectedTicket.getDiscussion());
        ticketDetailTitle.setText(selectedTicket.getName());

        return view;
    }

    /**
     * Work is posted on the activity's handler to run after DefaulOperationDelay(), not started at
     * once. The task starts before the progress dialog appears, and the dialog's cancel listener
     * holds the task so it can stop it.
     */
    private void setTicketComment(final UserCredentials credentials, final ContextResponse.EducationalContext context,
                                  final boolean showProgress, final IATicketComment comment, final Runnable completeCallback)
    {
        ((ActivityBase) getActivity())
                .getHandler()
                .postDelayed(new Runnable() {
                                 @Override
                                 public void run()
                                 {
                                     // This runs later than the call, by which time the fragment
                                     // may be detached. Returning here avoids casting a null
                                     // activity and starting a request for a screen that is gone.
                                     if (getActivity() == null) {
                                         return;
                                     }
                                     final AsyncTask<?, ?, ?> task = setTicketsTask(credentials,
                                             context, comment, completeCallback);

                                     ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                                             getString(R.string.wait), new DialogInterface.OnCancelListener()
                                             {
                                                 @Override
                                                 public void onCancel(DialogInterface arg0)
                                                 {
                                                     // Cancelling the progress dialog interrupts the
                                                     // request and then navigates back through Home.
                                                     task.cancel(true);
                                                     ((Home) getActivity()).onBackPressed();
                                                 }
                                             });
                                 }
                             }, DefaulOperationDelay());
    }

    /**
     * Builds the result handler and executes SetIATicketCommentTask with the string forms of the
     * credentials, context and comment. It returns the running task so the progress dialog can
     * cancel it.
     */
    private AsyncTask<?, ?, ?> setTicketsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context,
                                              final IATicketComment comment, final Runnable completeCallback)
    {
        final TaskResult taskResult = new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response)
            {
                try
                {
                    // Called first on every result, before the response is examined, whether it
                    // succeeded or failed.
                    finishFragment();
                    if (response.getTo() != null)
                    {
                        IATicketResponse ticketResposne = (IATicketResponse) response.getTo();

                        // On success the comment is added on the device rather than reloaded from
                        // the server. For example, discussion "A" plus comment "ok" becomes "A", a
                        // newline, then the current device time as dd/MM/yyyy HH:mm followed by ":
                        // ok". A null discussion gets only the new line.
                        if(ticketResposne.getSuccess()) {
                            final String today = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());

                            if(selectedTicket.getDiscussion() != null) {
                                selectedTicket.setDiscussion(selectedTicket.getDiscussion().concat("\n")
                                        .concat(String.format("%s: %s", today, comment.getText())));
                            }else{
                                selectedTicket.setDiscussion(String.format("%s: %s", today, comment.getText()));
                            }

                            ticketComent.setText(selectedTicket.getDiscussion());

                        }else if(ticketResposne.getError() != null){
                            ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                    ticketResposne.getError(),
                                    getString(R.string.ok), null);
                        }
                    }

                    // The callback runs after either branch, even when getTo() is null. Any
                    // exception in the handler is caught and printed, so it never reaches the
                    // task.
                    if (completeCallback != null)
                        completeCallback.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };


        return new SetIATicketCommentTask(
                taskResult).execute(credentials.toString(),
                context.toString(), comment.toString());
    }

    /**
     * Observable updates are ignored. The displayed ticket changes only through the comment result
     * handler.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {

    }
}
