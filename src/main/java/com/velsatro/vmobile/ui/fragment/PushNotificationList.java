/*
 * Shows the push messages of one category in a list and lets the user read, delete or open each
 * one. onCreateView reverses the message list. It picks the survey or plain message adapter from
 * the first message's category, sets that category's name as the header, and attaches the adapter
 * after a delay through the activity handler. onItemClick parses the clicked message's payload and
 * routes by payload type to a dialog whose buttons mark the message read, delete it, or open its
 * material, report or survey. Read and delete results return through task callbacks, which update
 * the current adapter at the clicked position and consume the pending push.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.DeleteNotificationTask;
import com.velsatro.vmobile.api.task.notification.SetNotificationReadTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.DeleteNotificationResponse;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushMessageAdapter;
import com.velsatro.vmobile.ui.adapter.PushSurveyAdapter;
import com.velsatro.vmobile.util.NotificationPlayer;
import com.velsatro.vmobile.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Acts as its own item click listener, which is registered on the list only when there are
 * messages.
 */
public class PushNotificationList extends FragmentBase implements AdapterView.OnItemClickListener {

	private ListView list;
	/**
	 * Set only by newInstance, not stored in the fragment arguments. It is reversed in place in
	 * onCreateView, so the list object the caller passed in is reordered too.
	 */
	private List<PushMessage> messages;
	/**
	 * Notified when the list becomes empty and when a survey or custom survey is opened.
	 */
	private PushNotificationListListener listener;
	/**
	 * Header that shows the first message's category name; onItemClick reuses its text as the
	 * dialog title for most payload types.
	 */
	private TextView title;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	/**
	 * Built from the activity's credentials and context each time the view is created; it fetches
	 * material files and builds reports for the Open buttons.
	 */
	private NotificationPlayer notificationPlayer;

	/**
	 * The messages and listener are assigned to plain fields rather than put in the empty argument
	 * bundle, so they exist only on this instance.
	 */
	public static Fragment newInstance(Context context, List<PushMessage> messages, PushNotificationListListener listener) {		
		Bundle bundle = new Bundle();
		PushNotificationList fragment = ((PushNotificationList)PushNotificationList.instantiate(context, PushNotificationList.class.getName(), bundle));
		fragment.messages = messages;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.notification_list, container, false);

        // Obtem o credenciais do usuário
        credentials = ((Home)getActivity()).getCredentials();        
        // Obtem o contexto
        educationalContext = ((Home)getActivity()).getCurrentContext();
        // Obtem o player de push de acordo com o contexto do usuario
        notificationPlayer = new NotificationPlayer(getActivity(), credentials, educationalContext);
        
    	title = (TextView)view.findViewById(R.id.notification_list_title);
    	list = (ListView)view.findViewById(R.id.notification_list_list);
    	
    	// Inverte a lista
		Collections.reverse(messages);

		// The first message decides the category for the whole list: its id picks the adapter, and
		// its name fills the header.
		if(messages != null && messages.size() > 0){
			
			final Integer pushCategoryId = messages.get(0).getPushCategoryId();
			
			// Atualiza a lista
	    	((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// The delayed runnable can fire after the fragment is detached; with no
					// activity it returns before creating an adapter.
					if (getActivity() == null) {
						return;
					}
					if(pushCategoryId == Constant.PushCategories.SURVEY_CATEGORY){
						list.setAdapter(new PushSurveyAdapter(getActivity(), messages));						
					}else{
						list.setAdapter(new PushMessageAdapter(getActivity(), messages));
					}
				}
			}, DefaulOperationDelay());

	    	// Seta o listener de itens da lista
			list.setOnItemClickListener(this);
	    	
	    	// Atualiza o controle de categoria
	    	title.setText(messages.get(0).getExtraPushCategoryName());	
		}else{
			// With no messages, nothing is bound and the listener is told at once.
			if(listener != null)
				listener.onEmptyList();
		}

    	return view;
	}

	/**
	 * Back presses do nothing in this fragment.
	 */
	@Override
	public void onBackPressed() {}

	// Exclusao do push
	private void deleteNotification(final PushMessage message, final int position){

		// Cria um task de exclusao de push
		DeleteNotificationTask task = new DeleteNotificationTask(new TaskResult() {
			// Runs when the delete task finishes; the success flag is read from the
			// DeleteNotificationResponse.
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				// Esconde barra de progresso
				((ActivityBase)getActivity()).hideProgressDialog();

				// The row is removed only on success. The adapter type is checked at runtime
				// because onCreateView chose it by category. consumePush runs afterwards whether
				// or not the delete succeeded.
				if(response.getTo() != null && ((DeleteNotificationResponse)response.getTo()).isSuccess()){
					// Deleta a mensagem da lista
					if(list.getAdapter().getClass().equals(PushMessageAdapter.class)){
						((PushMessageAdapter)list.getAdapter()).delete(position);

						// Avisa que a lista foi esvaziada
						if(((PushMessageAdapter)list.getAdapter()).getMessages().size() == 0 && listener != null)
							listener.onEmptyList();
					}else{						
						((PushSurveyAdapter)list.getAdapter()).delete(position);
						
						// Avisa que a lista foi esvaziada
						if(((PushSurveyAdapter)list.getAdapter()).getMessages().size() == 0 && listener != null)
							listener.onEmptyList();
					}
					
				}
				// Limpa as mensagens
				VMApplication.getInstance().getPushHelper().consumePush();
			}
		});
		// Processa a task
		task.execute(new String[] {credentials.toString(), educationalContext.toString(), message.toString()});
	}

	// Seta a notificacao como lida
	private void setNotificationRead(final PushMessage message, final int position){
		
		// Cria um task para markar a mensagem como lida
		SetNotificationReadTask task = new SetNotificationReadTask(new TaskResult() {

			// The adapter cast follows the clicked message's category, matching the choice
			// onCreateView made from the first message.
			@SuppressWarnings("unchecked")
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				
				if(message.getPushCategoryId() == Constant.PushCategories.SURVEY_CATEGORY){
					// consumePush runs before the row is marked read, and only on success; an
					// empty or failed response leaves the row unread.
					if(response.getTo() != null && ((SetNotificationReadResponse)response.getTo()).isSuccess()){
						VMApplication.getInstance().getPushHelper().consumePush();
						((PushSurveyAdapter)list.getAdapter()).read(position);
					}
				}else{
					if(response.getTo() != null && ((SetNotificationReadResponse)response.getTo()).isSuccess()){
						VMApplication.getInstance().getPushHelper().consumePush();
						((PushMessageAdapter)list.getAdapter()).read(position);}
					}
				}
		});
		// Processa a task
		task.execute(new String[] {credentials.toString(), educationalContext.toString(), message.toString()});
	}
	
	// Apenas exibe notificacao sem botao de acao
	private void showAlert(final String title, final PushMessage message, final Payload payload, final int position){
		
		((ActivityBase)getActivity()).showConfirmation(title, message.getAlert(),
				getString(R.string.close), new Runnable() {
					// Close sends a read request only for a still-unread message, so closing an
					// already-read message makes no server call.
					@Override
					public void run() {
						if(!message.isRead())
							setNotificationRead(message, position);
					}
		}, getString(R.string.delete),  new Runnable() {
			@Override
			public void run() {
				// Deleta o push da lista
				deleteNotification(message, position);
			}
		});
	}
	
	// Exibe mensagem com botao de acao (download de arquivo)
	private void showMaterial(final String title, final PushMessage message, final Payload payload, final int position){

		((ActivityBase)getActivity()).showConfirmation(title, message.getAlert(), 
				getString(R.string.close), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);
			}
		}, getString(R.string.delete), new Runnable() {
			@Override
			public void run() {
				deleteNotification(message, position);
			}
		}, getString(R.string.open), new Runnable() {
			// Open marks the message read, then builds a DisciplineFile from the payload's file
			// fields so the player can fetch it like a listed material. The payload file name
			// fills both name fields.
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);
				
				// Cria um controle de arquivo ficticio
				ClassDisciplineFileListResponse.DisciplineFile file = new ClassDisciplineFileListResponse.DisciplineFile();
				file.setClassDisciplineCode(payload.getClassDisciplineCode());
				file.setFileId(payload.getFileId());
				file.setFileName(payload.getFileName());
				file.setFileNameUI(payload.getFileName());
				file.setFileUrl(payload.getFileUrl());
				// Tenta abrir o arquivo
				notificationPlayer.getFile(file);
			}
		});
	}

	// Mensagem de relatorio
	private void showReport(final String title, final PushMessage message, final Payload payload, final String params, final int position){

		((ActivityBase)getActivity()).showConfirmation(title, message.getAlert(), 
				getString(R.string.close), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);
			}
		}, getString(R.string.delete), new Runnable() {
			@Override
			public void run() {
				deleteNotification(message, position);
			}
		}, getString(R.string.open), new Runnable() {
			// The report gets a fixed description and an active flag. params is the dumped payload
			// from onItemClick and is passed on to buildReport.
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);

				// Cria um controle de relatorio ficticio
				Report report = new Report();
				report.setAtivo(true);
				report.setDescricao("report");
				// idLayout and idSql arrive as strings and must be numeric; Integer.parseInt
				// throws NumberFormatException otherwise.
				report.setIdLayout(Integer.parseInt(payload.getIdLayout()));
				report.setIdSql(Integer.parseInt(payload.getIdSql()));
				// Tenta exibir o relatorio
				notificationPlayer.buildReport(credentials, report, params);
			}
		});
	}
	
	// Mensagem de pesquisa
	private void showPesquisa(final String title, final PushMessage message, final Payload payload, final int position){

		((ActivityBase)getActivity()).showConfirmation(title, message.getAlert(), 
				getString(R.string.close), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);
			}
		}, getString(R.string.delete), new Runnable() {
			@Override
			public void run() {
				deleteNotification(message, position);
			}
		}, getString(R.string.open), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);

				// IdPesquisa and Host are read from the payload parameters as strings and handed
				// to the listener, which opens the survey.
				listener.onOpenSurvey(payload.getParameters().get("IdPesquisa").getAsString(), 
						payload.getParameters().get("Host").getAsString());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// The item comes from the adapter, which already holds the reversed order, so position
		// matches the index later passed to the adapter's read and delete.
		PushMessage message = (PushMessage)listView.getItemAtPosition(position);		
		String title = this.title.getText().toString();
		
		// The raw payload is both dumped into a parameter string and parsed into a Payload; only
		// the RP branch uses the dump.
		String params = Util.dumpParameters(message.getPayload());
		Payload payload = (Payload) Payload.createByJson(message.getPayload(), Payload.class);

		// An AL payload with a URL parameter opens the custom survey dialog; without one it is a
		// plain alert titled by the payload's own title instead of the header. A type other than
		// the four checked here shows nothing.
		if(payload.getPayloadType().equalsIgnoreCase("AL")){
			if(payload.getParameters().get("URL") != null){
				showCustomSurvey(title, message, payload, position);
			}else{
				showAlert(payload.getTitle(), message, payload, position);
			}
		
		}else if(payload.getPayloadType().equalsIgnoreCase("MT")){
			showMaterial(title, message, payload, position);
			
		}else if(payload.getPayloadType().equalsIgnoreCase("RP")){
			showReport(title, message, payload, params, position);
			
		}else if(payload.getPayloadType().equalsIgnoreCase("PS")){
			// The start date uses a pattern with seconds and no zone, so it is read in the
			// device's default time zone. If it cannot be parsed, the exception is only printed
			// and no dialog appears.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date dataInicial = payload.getDataInicial() == null ? null : sdf.parse(payload.getDataInicial());
				
				// The survey opens once the current time equals or passes dataInicial, or at once
				// without one. Before that, only a notice is shown, and closing it still marks the
				// message read.
				if(dataInicial == null || !new Date().before(dataInicial)){
					showPesquisa(title, message, payload, position);
				}else{
					((ActivityBase)getActivity()).showInformation("Atenção", "Pesquisa não disponível ainda.", 
							getString(R.string.ok), new Runnable() {
								@Override
								public void run() {
									if(!message.isRead())
										setNotificationRead(message, position);
								}
					});
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Offers the same three buttons as the other dialogs; Open passes all payload parameters to
	 * the listener as a single JSON string produced by Gson.
	 */
	private void showCustomSurvey(final String title, final PushMessage message, final Payload payload, final int position){

		((ActivityBase)getActivity()).showConfirmation(title, message.getAlert(), 
				getString(R.string.close), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);
			}
		}, getString(R.string.delete), new Runnable() {
			@Override
			public void run() {
				deleteNotification(message, position);
			}
		}, getString(R.string.open), new Runnable() {
			@Override
			public void run() {
				if(!message.isRead())
					setNotificationRead(message, position);

				listener.onOpenCustomSurvey(new Gson().toJson(payload.getParameters()));
			}
		});
	}
	
	/**
	 * Observer updates from the base type are ignored here.
	 */
	@Override
	public void update(Observable observable, Object data) {}
	
	/**
	 * Implemented by the host to open surveys and to react when no messages remain.
	 */
	public interface PushNotificationListListener {
		void onOpenSurvey(String surveyId, String host);
		void onOpenCustomSurvey(String parameters);
		void onEmptyList();
	}
}
