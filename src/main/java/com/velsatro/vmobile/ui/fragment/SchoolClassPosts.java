/*
 * Shows the posts of one school class and lets the user send a new one. onCreateView reads the
 * credentials from the Home activity and the class context from the JSON argument, then, after a
 * delay, fills the list with the stored posts whose class code matches. Sending checks the network
 * and the text, saves and shows the post at once, then runs a network task. Its callback updates
 * that same request object and saves the store again, marking it sent or unsent. Tapping a post
 * fetches its receivers for the listener, but only when the receivers flag resource is on.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.NotifySchoolClassTask;
import com.velsatro.vmobile.api.task.schoolposts.GetSchoolPostsReceiversTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationResponse;
import com.velsatro.vmobile.api.to.notification.SchoolClassPostsDB;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiver;
import com.velsatro.vmobile.api.to.schoolclassposts.SchoolClassPostReceiversResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolClassPostsAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SchoolClassPosts extends FragmentBase implements View.OnClickListener, SchoolClassPostsAdapter.SchoolClassPostsAdapterListener {
	
	/**
	 * Implemented by the host to receive a tapped post's receivers; it is called only when the
	 * response succeeds and has at least one item.
	 */
	public interface SchoolClassPostsListener{
		void onMessageSelected(List<SchoolClassPostReceiver> itens);
	}

	public static final String PARAM_CONTEXT = "PARAM_CONTEXT";
	
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	
	private ListView list;
	private EditText edtMessage;
	private CustomButton btnSend;
	
	/**
	 * Holds the posts of every class; the send path, the success path and the error path all
	 * change objects in its list and save it again.
	 */
	private SchoolClassPostsDB postsDB;
	
	private SchoolClassPostReceiversResponse detailsResponse;
	
	/**
	 * Set only by newInstance; loadSchoolPostDetails calls it directly.
	 */
	public SchoolClassPostsListener listener;
	
	/**
	 * Replaces every argument of an existing fragment with the new context, so its next
	 * onCreateView reads the new class; the fragment must already have an arguments bundle.
	 */
	public static void resetArgs(Fragment f, ContextResponse.EducationalContext educationalContext){
		Bundle args = f.getArguments();
		
		args.clear();
		args.putString(PARAM_CONTEXT, educationalContext.toString());
	}
	
	public static Fragment newInstance(Context c, ContextResponse.EducationalContext educationalContext, SchoolClassPostsListener listener) {
	    final Bundle args = new Bundle();
	    // The context is stored as its toString form and read back in onCreateView with
	    // createByJson.
	    args.putString(PARAM_CONTEXT, educationalContext.toString());
	    SchoolClassPosts f = (SchoolClassPosts) Fragment.instantiate(c, SchoolClassPosts.class.getName(), args);
	    f.listener = listener;
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.school_class_posts, container, false);
		((Home)getActivity()).showMenu(false);
		
		postsDB = new SchoolClassPostsDB(getActivity());
		
		credentials = ((Home)getActivity()).getCredentials();
		// Parsed from the arguments on each view creation, so arguments replaced by resetArgs take
		// effect.
		educationalContext = ContextResponse.EducationalContext.createByJson(getArguments().getString(PARAM_CONTEXT), ContextResponse.EducationalContext.class);
		
		edtMessage = (EditText)view.findViewById(R.id.school_class_posts_message);
		
		btnSend = (CustomButton)view.findViewById(R.id.school_class_posts_send);
		btnSend.setOnClickListener(this);
		
		list = (ListView)view.findViewById(R.id.school_class_posts_list);
		
		((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The delayed runnable can run after the fragment has left its activity; the list
				// load is then skipped.
				if (getActivity() == null) {
					return;
				}
				// Filtrando Itens por Turma antes de carregar a Lista
				list.setAdapter(new SchoolClassPostsAdapter(getActivity(), filterBySchoolClass(postsDB.getItems(), educationalContext.getCodTurmaDisc()), SchoolClassPosts.this));
				scrollMyListViewToBottom();
			}
		}, DefaulOperationDelay());
		
		return view;
	}
	
	/**
	 * Keeps only the posts whose class code equals codTurmaDisc, in their stored order; for stored
	 * codes A, B, A and code A the result has two items. An empty input gives an empty list.
	 */
	private List<SchoolClassNotificationRequest> filterBySchoolClass(List<SchoolClassNotificationRequest> items, String codTurmaDisc){
		List<SchoolClassNotificationRequest> newList = new ArrayList<SchoolClassNotificationRequest>();
		
		for (SchoolClassNotificationRequest req : items){
			if (req.getCodTurmaDisc().equals(codTurmaDisc))
				newList.add(req);
		}
		
		return newList;
	}
	
	private void btnSendClick(){
		// The network check runs first, so with no connection the internet error shows even when
		// the text is empty.
		if (!NetworkHelper.isOnline(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		final String message = edtMessage.getText().toString();
		
		if (!TextUtils.isEmpty(message)){
			sendMessage(message);
		}
		else{
			Toast.makeText(getActivity(), getString(R.string.empty_message_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The post is saved and shown before the request runs, so it stays in the thread if sending
	 * fails; the callback then edits this same object in place.
	 */
	private void sendMessage(String message){
		SchoolClassNotificationRequest post = new SchoolClassNotificationRequest();
		post.setCodColigada(educationalContext.getCodColigada());
		post.setCodTurmaDisc(educationalContext.getCodTurmaDisc());
		post.setDate(System.currentTimeMillis());
		post.setSenderName(((Home)getActivity()).getCurrentContextResponse().getUserName());
		post.setText(message);
		post.setUserIdentifier(credentials.getLogin());
		post.setUserIdentifierType(credentials.getPersonType());
		
		final SchoolClassNotificationRequest request = post;
		
		// Save
		postsDB.getItems().add(post);
		postsDB.save();
		
		((SchoolClassPostsAdapter)list.getAdapter()).update(post);
		scrollMyListViewToBottom();
		
		edtMessage.setText("");
		NotifySchoolClassTask task = new NotifySchoolClassTask(new TaskResult() {
			
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				((ActivityBase)getActivity()).hideProgressDialog();
				// A response with no transfer object counts as a failure and shows the default
				// message.
				if (response.getTo() != null){
					SchoolClassNotificationResponse r = (SchoolClassNotificationResponse) response.getTo();
					
					if (!r.isSuccess()){
						showError(request, r.getError());
					}else{
						setMessageIdOnMessage(r, request);
					}
				}else{
					showError(request, null);
				}
			}
		});
		// The task gets the string forms of the credentials, the context and the post.
		task.execute(credentials.toString(), educationalContext.toString(), post.toString());
		
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Closing the progress dialog cancels the send task; the post stays saved as it
				// was.
				task.cancel(true);
			}
		});
	}

	/**
	 * On success the date is reset to the confirmation time and the post is marked sent. The
	 * message id is stored only when the flag resource parses as true; parseBoolean treats any
	 * other text as false. A null id is stored as 0.
	 */
	private void setMessageIdOnMessage(SchoolClassNotificationResponse r, SchoolClassNotificationRequest request) {
		if (r.isSuccess()){
			request.setDate(System.currentTimeMillis());
			request.setUnsent(false);
			if(Boolean.parseBoolean(VMApplication.getInstance().getResources().getString(R.string.class_message_receivers_enabled))){
				request.setMessageId(r.getMessageId() != null ? r.getMessageId().intValue() : 0);
			}
			postsDB.save();
		}
	}
	
	private void scrollMyListViewToBottom() {
        // An empty list is not scrolled; posting the selection to the list delays it until the
        // list has processed the new adapter data.
        if(list.getAdapter().getCount() > 0){
            list.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    list.setSelection(list.getAdapter().getCount() - 1);
                }
            });
        }
	}

	/**
	 * Marks the post unsent, saves it and has the adapter show it as unsent. A server reason is
	 * shown as given; a null reason shows a fixed message.
	 */
	private void showError(SchoolClassNotificationRequest post, String reason){
		post.setUnsent(true);
		postsDB.save();
		((SchoolClassPostsAdapter)list.getAdapter()).unsentMessage(post);
		if(reason != null){
			Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), "Não foi possível enviar sua mensagem.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onBackPressed() {
		((Home)getActivity()).showMenu(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.school_class_posts_send){
			btnSendClick();
		}
	}
	
	@Override
	public void onItemClick(final SchoolClassNotificationRequest request) {
		// Taps are ignored unless the receivers flag resource parses as true.
		if(Boolean.parseBoolean(VMApplication.getInstance().getResources().getString(R.string.class_message_receivers_enabled))){
			loadSchoolPostDetails(request);
		}
	}

	private void loadSchoolPostDetails(final SchoolClassNotificationRequest request) {
		GetSchoolPostsReceiversTask task = new GetSchoolPostsReceiversTask(new TaskResult() {
			
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				
				((ActivityBase)getActivity()).hideProgressDialog();
				// Any exception during handling, such as a failed cast or an error in the
				// listener, ends in the same error toast.
				try{
					if(response.getTo() != null){
						SchoolClassPostReceiversResponse detailsResponse = (SchoolClassPostReceiversResponse) response.getTo();
						if(detailsResponse.getSuccess()){
							// A null or empty receiver list shows a toast and does not call the
							// listener.
							if(detailsResponse.getItems() != null && detailsResponse.getItems().size() > 0){
								listener.onMessageSelected(detailsResponse.getItems());
							}else{
								Toast.makeText(getActivity(), "Nenhum detalhe de visualização a ser exibido", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getActivity(), "Ocorreu um erro ao recuperar as informações. Tente Novamente mais tarde", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getActivity(), "Ocorreu um erro ao recuperar as informações. Tente Novamente mais tarde", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Toast.makeText(getActivity(), "Ocorreu um erro ao recuperar as informações. Tente Novamente mais tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		// Sends the post's message id as text together with its class code.
		task.execute(credentials.toString(), educationalContext.toString(), String.valueOf(request.getMessageId()), request.getCodTurmaDisc());
		
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
	}
}
