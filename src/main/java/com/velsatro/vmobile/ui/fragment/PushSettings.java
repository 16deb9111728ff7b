/*
 * Loads this device's push settings from the server and lets the user edit and save them.
 * onCreateView gets credentials and context from the Home activity and wires the Save button.
 * After a delay, it queries the device using the app bundle id and the current push token. A
 * successful query fills the list through PushSettingsAdapter. Save takes the request from that
 * adapter and sends it, notifying the listener on success or showing a toast on failure.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.MyDeviceTask;
import com.velsatro.vmobile.api.task.notification.UpdateDeviceTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushSettingsAdapter;

import java.util.Observable;

/**
 * Handles the Save button click itself.
 */
public class PushSettings extends FragmentBase implements View.OnClickListener {

	private ListView list;
	private PushSettingsListener listener;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;

	/**
	 * The listener is kept in a field, not in the argument bundle, so it exists only on this
	 * instance.
	 */
	public static Fragment newInstance(Context context, PushSettingsListener listener) {		
		Bundle bundle = new Bundle();
		PushSettings fragment = ((PushSettings)PushSettings.instantiate(context, PushSettings.class.getName(), bundle));
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.push_settings, container, false);

        // Obtem o credenciais do usuário
        credentials = ((Home)getActivity()).getCredentials();        
        // Obtem o contexto
        educationalContext = ((Home)getActivity()).getCurrentContext();
        
        list = (ListView)view.findViewById(R.id.push_settings_list);

        // Bind dos botoes
        view.findViewById(R.id.push_settings_btn_save).setOnClickListener(this);
        
    	// Carrega as configuracoes de push do device
    	((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the load if the fragment is detached by the time the delay ends.
				if (getActivity() == null) {
					return;
				}
				getDeviceSettings();
			}
		}, DefaulOperationDelay());

    	return view;
	}
	
	@Override
	public void onBackPressed() {}

	// Salva as configuracoes do device
	private void btnSaveClick(){
		updateDevice();
	}

	// Obtem o device
	private void getDeviceSettings(){
		
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		
		// Cria um task de consulta do device
		MyDeviceTask task = new MyDeviceTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				// The callback may arrive after detachment; with no activity it returns before
				// touching the dialog or the list.
				if(getActivity() == null)
					return;
				// Esconde o progress dialog
				((ActivityBase)getActivity()).hideProgressDialog();

				// A null or unsuccessful response leaves the list without an adapter, which makes
				// updateDevice skip the save.
				if(taskResponse.getTo() != null){

					MyDeviceResponse myDeviceResponse = (MyDeviceResponse)taskResponse.getTo();
					
					if(myDeviceResponse.isSuccess())
						list.setAdapter(new PushSettingsAdapter(getActivity(), myDeviceResponse));
				}
			}
		
		});
		// Processa a task
		task.execute(new String[] { credentials.toString(), educationalContext.toString(), getString(R.string.bundle_id), VMApplication.getInstance().getPushHelper().getToken()});
	}

	// Salva o device
	private void updateDevice(){
		
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);

		// The adapter exists only after getDeviceSettings succeeds. If Save is pressed before
		// that, nothing is saved and the progress dialog is hidden again.
		if(list.getAdapter() == null){
			((ActivityBase)getActivity()).hideProgressDialog();
			return;
		}
		// The adapter that displays the settings also supplies the request; its toString is passed
		// as the task argument.
		UpdateDeviceRequest myDevice = ((PushSettingsAdapter)list.getAdapter()).getMyDevice();
		
		// Cria um task de update do device
		new UpdateDeviceTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				if(getActivity() == null)
					return;
				// Esconde barra progresso
				((ActivityBase)getActivity()).hideProgressDialog();
				// A null response and an unsuccessful one show the same toast; the listener hears
				// only of a successful save.
				if(response.getTo() != null){
					if(((UpdateDeviceResponse)response.getTo()).isSuccess()){
						if(listener != null)
							listener.onSaveClick();
					}else
						showSaveCategoriesErrorMessage();
				}
				else
					showSaveCategoriesErrorMessage();
			}
		// Processa a task
		}).execute(new String[] { credentials.toString(), educationalContext.toString(), myDevice.toString()});	
	}
	
	// Erro de salvar o device
	private void showSaveCategoriesErrorMessage(){
		Toast.makeText(getActivity(), getString(R.string.save_categories_error), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View view) {
		// Only the Save button is bound to this listener, but its id is still checked.
		if(view.getId() == R.id.push_settings_btn_save)
			btnSaveClick();
	}
	
	/**
	 * Observer updates are ignored here.
	 */
	@Override
	public void update(Observable observable, Object data) {}
	
	/**
	 * Told only after the server reports a successful save.
	 */
	public interface PushSettingsListener {
		void onSaveClick();
	}
}
