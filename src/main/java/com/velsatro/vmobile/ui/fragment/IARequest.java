/*
 * Shows one request type, lets the user enter a justification and pick a delivery place, and then
 * submits it. onCreateView parses the request from the fragment arguments, hides the sections it
 * does not need and wires the send button. The button checks the inputs and then calls getParams,
 * which runs GetIARequestParamsTask. Depending on what that task returns, a ticket is either
 * handed to the listener's onCompleteTicketClick for a further step or posted straight away
 * through SetIARequestTask, whose success dialog then calls onSendTicketClick. selectedPlaceOption
 * is shared by the spinner listener, the send check and the ticket built from the parameter
 * response.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.GetIARequestParamsTask;
import com.velsatro.vmobile.api.task.ia.SetIARequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.DeliveryPlaces;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.IARequestServicesAdapter;
import com.velsatro.vmobile.util.Util;

import java.util.ArrayList;
import java.util.Observable;

public class IARequest extends FragmentBase {
	/**
	 * Argument key under which newInstance stores the request as a string and onCreateView reads
	 * it back as JSON.
	 */
	public static final String PARAM_SELECTED_REQUEST = "PARAM_SELECTED_REQUEST";
	/**
	 * onCompleteTicketClick gets the assembled ticket data when more input is needed;
	 * onSendTicketClick runs after the user confirms the success dialog of a direct send.
	 */
	public interface IARequestListener{
		public void onCompleteTicketClick(IARequestTicketData data);
		public void onSendTicketClick();
	}
	private Childs selectedRequest;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;

	private ExpandableTextView requestDescription;
	private ExpandableTextView requestGuideLine;

	private Button btnSendRequest;
	private TextView deliveryTitle;

	private TextView justifyTitle;
	private EditText justifyText;
	private TextView requestTitle;

	private Spinner sprDeliveryPlace;
	/**
	 * Stays null when the request has no delivery places, because it is only assigned in the
	 * branch that fills the spinner; otherwise it starts as the "-1" placeholder.
	 */
	private DeliveryPlaces selectedPlaceOption;

	private LinearLayout services_container;
	private LinearLayout justify_container;
	private LinearLayout delivery_container;
	private LinearLayout guideline_container;

	private ListView servicesListView;

	private IARequestListener listener;

	public static Fragment newInstance(Context context, Childs selectedRequest, IARequestListener listener) {
		Bundle args = new Bundle();
		// The request travels as its toString output and is parsed back with Childs.createByJson;
		// the listener is not put in the bundle and lives only in the instance field.
		args.putString(PARAM_SELECTED_REQUEST, selectedRequest.toString());
		IARequest fragment = (IARequest)Fragment.instantiate(context, IARequest.class.getName(), args);
		fragment.listener = listener;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.ia_request, container, false);
		// The host activity is cast to Home here and for the credentials, so this fragment expects
		// a Home host.
		educationalContext = ((Home)getActivity()).getCurrentContext();
		String json = getArguments().getString(PARAM_SELECTED_REQUEST);
		selectedRequest = Childs.createByJson(json, Childs.class);
		credentials = ((Home)getActivity()).getCredentials();
		requestDescription = (ExpandableTextView)result.findViewById(R.id.ia_request_description_text);
		requestGuideLine = (ExpandableTextView)result.findViewById(R.id.ia_request_guideline_text);
		requestTitle = (TextView)result.findViewById(R.id.ia_request_title);
		services_container = (LinearLayout)result.findViewById(R.id.services_container);
		servicesListView = (ListView)result.findViewById(R.id.ia_request_services_list);
		justify_container = (LinearLayout)result.findViewById(R.id.justify_container);
		justifyTitle = (TextView)result.findViewById(R.id.ia_request_justify_title);
		justifyText = (EditText)result.findViewById(R.id.ia_request_justify_text);
		justifyText.setText(selectedRequest.getJustificationText());
		delivery_container = (LinearLayout)result.findViewById(R.id.delivery_container);
		deliveryTitle = (TextView)result.findViewById(R.id.ia_request_delivery_title);
		sprDeliveryPlace = (Spinner)result.findViewById(R.id.ia_request_delivery_place);
		btnSendRequest = (Button)result.findViewById(R.id.ia_btn_send_request);

		requestDescription.setText(selectedRequest.getDescription());
		requestTitle.setText(selectedRequest.getName());
		guideline_container = (LinearLayout)result.findViewById(R.id.guideline_container);
		// The guideline section is hidden when the text is null or empty; otherwise the expandable
		// text shows it.
		if(selectedRequest.getGuideLines() == null || selectedRequest.getGuideLines().isEmpty()){
			guideline_container.setVisibility(View.GONE);
		}else{
			requestGuideLine.setText(selectedRequest.getGuideLines());
		}
		// The services list gets an adapter only when the request has at least one service; with
		// none, the whole section is hidden.
		if(selectedRequest.getServices().size() > 0){
			IARequestServicesAdapter adapter = new IARequestServicesAdapter(getActivity(), selectedRequest.getServices());
			servicesListView.setAdapter(adapter);
		}else{
			services_container.setVisibility(View.GONE);
		}
		// The justification section is hidden only when the flag is 0, while the send check below
		// demands text only when it is 1.
		if(selectedRequest.getJustificationRequired() == 0){
			justify_container.setVisibility(View.GONE);
		}
		if(selectedRequest.getDeliveryPlaces().size() == 0){
			delivery_container.setVisibility(View.GONE);
		}else{
			sprDeliveryPlace.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);
			// Inserts a placeholder with id "-1" at position 0 of the request's own delivery list
			// and makes it the initial selection; sending is refused while it stays selected.
			DeliveryPlaces selectOption = new DeliveryPlaces();
			selectOption.setId("-1");
			selectOption.setName("Selecione");
			selectedRequest.getDeliveryPlaces().add(0, selectOption);
			selectedPlaceOption = selectedRequest.getDeliveryPlaces().get(0);
			prepareDeliveryView();
		}
		btnSendRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both titles are reset to the normal color first, so after this click only the
				// field that fails the check can be turned red.
				changeTextColorForInvalidField(justifyTitle, true);
				changeTextColorForInvalidField(deliveryTitle, true);
				// Checks run in order: justification first, then delivery place, so only one error
				// dialog appears per click.
				if(selectedRequest.getJustificationRequired() == 1 && justifyText.getText().toString().trim().length() == 0 ){
					showErrorMessage("O campo \"Justificativa\" deve ser informado.", justifyTitle);
				}else if (selectedPlaceOption != null && selectedPlaceOption.getId().equalsIgnoreCase("-1")){
					showErrorMessage("O campo \"Local da Entrega\" deve ser informado.", deliveryTitle);
				}else{
					// Goes through the delayed path with a progress dialog and no completion
					// callback.
					getParams(credentials, educationalContext, true, selectedRequest.getId(), null);
				}
			}
		});
		// A non-null agreement text relabels the button as a next step, matching the parameter
		// handler, which routes such requests to onCompleteTicketClick.
		if(!Util.isNull(selectedRequest.getAgreementText())){
			btnSendRequest.setText(R.string.ia_request_next_step);
		}
		return result;
	}

	private void prepareDeliveryView() {
		// Each call inflates a new TextView and ignores convertView; both the closed and the
		// drop-down rows show DeliveryPlaces.getName.
		ArrayAdapter<DeliveryPlaces> adapter = new ArrayAdapter<DeliveryPlaces>(getActivity(), R.layout.spinner_item_classtime, selectedRequest.getDeliveryPlaces()){
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
				tv.setText(getItem(position).getName());
				return tv;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
				tv.setText(getItem(position).getName());
				return tv;
			}

		};						
		sprDeliveryPlace.setAdapter(adapter);
		sprDeliveryPlace.setOnItemSelectedListener(getSelectedContext());

	}
	private AdapterView.OnItemSelectedListener getSelectedContext() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is replaced only when the new item's id differs, compared
				// case-insensitively, from the current one.
				if(!((DeliveryPlaces)parent.getItemAtPosition(position)).getId().equalsIgnoreCase(selectedPlaceOption.getId())){
					selectedPlaceOption = (DeliveryPlaces)parent.getItemAtPosition(position);
				}
				// Picking a real place restores the title's normal color; picking the placeholder
				// leaves any red mark in place.
				if(!selectedPlaceOption.getId().equalsIgnoreCase("-1")){
					changeTextColorForInvalidField(deliveryTitle, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};	
	}
	/**
	 * isValid true gives the normal color; false gives the alert color that marks a failed field.
	 */
	private void changeTextColorForInvalidField(TextView view, Boolean isValid) {
		if(isValid){
			view.setTextColor(getResources().getColor(R.color.score_sub_text_color));
		}else{
			view.setTextColor(getResources().getColor(R.color.score_cell_alert_color));
		}
	}
	/**
	 * The field's title turns red only when the user presses the dialog's OK button.
	 */
	private void showErrorMessage(String message, final TextView errorField) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeTextColorForInvalidField(errorField, false);
			}
		});
		builder.show();
	}
	private void getParams(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean fromButton, final String id,
			final Runnable completeCallback) {
		// With fromButton, the task starts after DefaulOperationDelay on the activity handler and
		// a progress dialog is shown; otherwise it starts at once with no dialog.
		if (fromButton) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The fragment may have been detached during the delay, so nothing runs
					// without an activity.
					if (getActivity() == null) {
						return;
					}
					final AsyncTask<?, ?, ?> service = getParamsTask(credentials, context, id, completeCallback);
					((ActivityBase)getActivity()).showProgressDialog(
							getString(R.string.app_name), getString(R.string.wait),
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the progress dialog cancels the task and then
									// navigates back through Home.
									service.cancel(true);
									((Home)getActivity()).onBackPressed();
								}
							});

				}
			}, DefaulOperationDelay());

		} else {
			getParamsTask(credentials, context, id, completeCallback);
		}
	}

	private AsyncTask<?, ?, ?> getParamsTask(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, String id, final Runnable completeCallback) {
		// The task is started here with the string forms of the credentials and context and the
		// request id.
		return new GetIARequestParamsTask(
				new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> service, final TaskResponse taskResponse) {
						try{
							if (taskResponse.getTo() != null) {
								IAParamResponse paramResponse = (IAParamResponse)taskResponse.getTo();
								// This local ticket shadows the field of the same name, which is
								// why the request type is read through IARequest.this.
								IARequestTicket selectedRequest = new IARequestTicket();
								selectedRequest.setJustificationText(justifyText.getText().toString());
								selectedRequest.setTicketTypeId(IARequest.this.selectedRequest.getId());
								selectedRequest.setDeliveryPlace(selectedPlaceOption);
								selectedRequest.setTicketTypeName(IARequest.this.selectedRequest.getName());
								// Example: success with 2 fields, or any agreement text at all,
								// opens the next step; success with 0 fields and no agreement text
								// falls to the direct send; a failed response with an error
								// message only shows that message.
								if((paramResponse.getSuccess() && paramResponse.getFields() != null && paramResponse.getFields().size() > 0) || !Util.isNull(IARequest.this.selectedRequest.getAgreementText())){
									finishFragment();
									IARequestTicketData ticketData = new IARequestTicketData();
									ticketData.setFields(paramResponse);
									ticketData.setRequestType(IARequest.this.selectedRequest);
									ticketData.setSelectedRequest(selectedRequest);
									listener.onCompleteTicketClick(ticketData);
								}else if(paramResponse.getSuccess()){
									// No extra fields were requested, so the ticket is sent with
									// an empty parameter list.
									selectedRequest.setParameters(new ArrayList<>());
									sendRequestTask(credentials, context, selectedRequest, completeCallback);
								}else if(paramResponse.getError() != null){
									((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), 
											paramResponse.getError(), getString(R.string.ok),
											null);
								}
							} else {
								// A response without a transfer object closes the fragment and
								// shows a toast.
								finishFragment();
								showParamsTaskError();
							}
							// The callback runs after whichever branch above completed without
							// throwing.
							if(completeCallback != null){
								completeCallback.run();
							}
						}catch (Exception e) {
							// Any exception while handling the response closes the fragment and is
							// only printed.
							finishFragment();
							e.printStackTrace();
						}
					}
				}).execute(credentials.toString(), context.toString(), id);			
	}
	private void showParamsTaskError() {
		Toast.makeText(getActivity(), "Não foi possível obter Parametros.",
				Toast.LENGTH_LONG).show();
	}
	/**
	 * Posts the finished ticket; the fragment is closed as soon as the result arrives, before the
	 * outcome is shown.
	 */
	private AsyncTask<?, ?, ?> sendRequestTask(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, final IARequestTicket params, final Runnable completeCallback) {
		return new SetIARequestTask(
				new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> service, final TaskResponse taskResponse) {
						try{
							finishFragment();
							if (taskResponse.getTo() != null) {
								IARequestResponse sendParamsResponse = (IARequestResponse)taskResponse.getTo();
								// On success the server's message is shown, and the listener is
								// told only when OK is pressed; on failure the server's error is
								// shown instead.
								if (sendParamsResponse.getSuccess()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(sendParamsResponse.getMessage());
									builder.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											listener.onSendTicketClick();
										}
									});
									builder.show();
								} else {
									((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), 
											sendParamsResponse.getError(), getString(R.string.ok),
											null);
								}
							} else {
								showParamsTaskError();
							}	
							if(completeCallback != null){
								completeCallback.run();
							}				
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).execute(credentials.toString(), context.toString(), params.toString());
	}

	/**
	 * Left empty, so this fragment adds no back-press handling of its own.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Left empty, so notifications from the observed object have no effect here.
	 */
	@Override
	public void update(Observable observable, Object data) {

	}
}
