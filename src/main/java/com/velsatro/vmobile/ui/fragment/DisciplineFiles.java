/*
 * Lists a discipline's files, passed in through newInstance, and downloads one when tapped so it
 * can be opened in another app. Before showing the list, each file receives the session's external
 * parameters as download headers. The adapter is attached after DefaulOperationDelay on the
 * activity handler. A tap runs a GetFileTask subclass whose progress drives the activity's
 * download dialog; on completion the dialog is hidden and either a toast reports failure or the
 * intent from createFileIntent is started.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.material.GetFileTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.ExternalParams;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.DisciplineFileAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.List;
import java.util.Observable;

public class DisciplineFiles extends FragmentBase implements AdapterView.OnItemClickListener {
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private CustomListView listView;
	private List<ClassDisciplineFileListResponse.DisciplineFile> disciplineFiles;
	private DisciplineFilesListener listener;

	public interface DisciplineFilesListener {
		public void onDisciplineFilesCancel();
	}

	/**
	 * The file list and listener are set directly on the instance; the arguments Bundle stays
	 * empty.
	 */
	public static Fragment newInstance(Context context, List<ClassDisciplineFileListResponse.DisciplineFile> disciplineFiles, DisciplineFilesListener listener) {
		Bundle args = new Bundle();

		DisciplineFiles fragment = (DisciplineFiles) Fragment.instantiate(context, DisciplineFiles.class.getName(), args);
		fragment.disciplineFiles = disciplineFiles;
		fragment.listener = listener;

		return fragment;
	}

	/**
	 * Copies the session's list into an array; called once per file, so every file gets its own
	 * array holding the same ExternalParams objects.
	 */
	private static ExternalParams[] fileUrlHeaderHelper() {
		List<ExternalParams> externalParams = UserSession.getInstance().getExternalParams();
		ExternalParams[] params = new ExternalParams[externalParams.size()];

		for (int i = 0; i < externalParams.size(); i++) {
			params[i] = externalParams.get(i);
		}
		return params;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.discipline_files, container, false);

		// Passa os headers necessários para o download do arquivo.
		if (UserSession.getInstance().getExternalParams() != null) {
			// Requires disciplineFiles to be non-null; the session list was null-checked just
			// above, which fileUrlHeaderHelper depends on.
			for (ClassDisciplineFileListResponse.DisciplineFile file : disciplineFiles) {
				file.setFileUrlHeader(fileUrlHeaderHelper());
			}
		}

		this.credentials = ((Home) getActivity()).getCredentials();
		this.educationalContext = ((Home) getActivity()).getCurrentContext();

		listView = (CustomListView) v.findViewById(R.id.discipline_files_list);
		listView.setOnItemClickListener(this);

		((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				listView.setAdapter(new DisciplineFileAdapter(getActivity(), disciplineFiles));
				listView.setExpanded(true);
			}
		}, DefaulOperationDelay());

		return v;
	}

	private void getFile(ClassDisciplineFileListResponse.DisciplineFile disciplineFile) {
		// The task receives the activity, credentials, a UserContext built from the current
		// educational context, and the tapped file.
		GetFileTask downloader = new GetFileTask(getActivity(), credentials, new UserContext(educationalContext), disciplineFile) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Show progress dialog
				((ActivityBase) DisciplineFiles.this.getActivity()).showDownloadProgressDialog(DisciplineFiles.this.getString(R.string.app_name), "Baixando arquivo...", new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// getInstance is needed because inside the anonymous listener this refers
						// to the listener, not the task.
						getInstance().cancel(true);
					}
				});
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);

				// Update progress dialog
				((ActivityBase) DisciplineFiles.this.getActivity()).updateDownloadProgressDialog(progress[0]);
			}

			@Override
			protected void onPostExecute(GetFileResponse response) {
				((ActivityBase) DisciplineFiles.this.getActivity()).hideProgressDialog();

				// A null response and one carrying an exception are both reported as a cancelled
				// download.
				if (response == null || response.getException() != null) {
					Toast.makeText(DisciplineFiles.this.getActivity(), "Download cancelado...", Toast.LENGTH_LONG).show();
				}
				else {
					// Any exception while creating or starting the viewer intent, including no
					// matching app, ends in the information dialog instead.
					try {
						Intent target = ((ActivityBase) DisciplineFiles.this.getActivity()).createFileIntent(response.getFileName());
						// FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity off the back stack
						// once the user leaves it.
						target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						DisciplineFiles.this.startActivityForResult(target, 899);
					} catch (Exception e) {
						((ActivityBase) DisciplineFiles.this.getActivity()).showInformation(DisciplineFiles.this.getString(R.string.app_name), "Não foi encontrado nenhum aplicativo para abrir o arquivo.\nBaixe um aplicativo compatível no Google Play e tente novamente.", "Ok", null);
					}
				}
			}

			private AsyncTask<?, ?, ?> getInstance() {
				return this;
			}
		};

		downloader.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be DisciplineFile instances for this cast to hold.
		ClassDisciplineFileListResponse.DisciplineFile disciplineFile = (ClassDisciplineFileListResponse.DisciplineFile) parent.getItemAtPosition(position);
		getFile(disciplineFile);
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onBackPressed() {
	}
}
