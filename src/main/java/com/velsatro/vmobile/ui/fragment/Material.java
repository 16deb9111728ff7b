/*
 * Lists the class disciplines for the current educational context and, when one is tapped, fetches
 * its files and passes them to the listener. The discipline response is cached in a static field:
 * onStart fetches only while that field is null and otherwise rebuilds the list from it.
 * newInstance registers the fragment with Home's context observer, and update() clears the cache,
 * so a context change leads to a fresh fetch on the next onStart. Swipe-to-refresh always fetches
 * without a progress dialog.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.material.GetClassDisciplineFileListTask;
import com.velsatro.vmobile.api.task.material.GetClassDisciplinesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse.DisciplineFile;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse.Discipline;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.DisciplinesAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.List;
import java.util.Observable;

public class Material extends FragmentBase implements OnItemClickListener {

	private UserCredentials credentials;
	private EducationalContext educationalContext;
	/**
	 * Shared cache of the last usable discipline response. It is null after clear(), after
	 * update() or after a failed response, and each of these makes the next onStart request the
	 * list again.
	 */
	public static GetClassDisciplinesResponse disciplineResponse;
	private CustomListView listView;
	private MaterialListener listener;

	public static void clear() {
		disciplineResponse = null;
	}

	public static Fragment newInstance(Context context, MaterialListener fragmentListener) {

		Bundle bundle = new Bundle();
		Material f = (Material) Fragment.instantiate(context, Material.class.getName(), bundle);
		f.listener = fragmentListener;

		((Home) context).getContextObserver().addObserver(f);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.material, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home)getActivity()).getCurrentContext();

		listView = (CustomListView)content.findViewById(R.id.material_list);
		listView.setOnItemClickListener(this);
		listView.setExpanded(true);

		swipeContainer = (SwipeRefreshLayout) content.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getClassDisciplines(credentials, educationalContext, false);
			}
		});

		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

		return content;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Null means either nothing was fetched yet or the cache was dropped, and both cases start
		// a request with a progress dialog.
		if (disciplineResponse == null) {
			getClassDisciplines(credentials, educationalContext, true);
		} else {
			listView.setAdapter(new DisciplinesAdapter(getActivity(), disciplineResponse.getClassDisciplines()));
		}
	}
	
	@Override
	public boolean canBack() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * With showProgress the request is delayed by 500 ms. The task starts even if the fragment has
	 * been detached by then, but the dialog is shown only while it is still added.
	 */
	private void getClassDisciplines(final UserCredentials credentials, final EducationalContext context, boolean showProgress) {
		if (showProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					final AsyncTask<?, ?, ?> service = getClassDisciplinesTask(credentials, context);
					if (Material.this.isAdded()) {
						((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),
								getString(R.string.wait), new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								service.cancel(true);
							}
						});
					}
				}
			}, 500);
		} else {
			getClassDisciplinesTask(credentials, context);
		}
	}

	/**
	 * A successful non-empty list is shown, and a successful empty list keeps the cache but shows
	 * a toast. Any other response resets the cache so the next onStart retries. When there is no
	 * response object the cache keeps its previous value and only finishFragment runs.
	 */
	private AsyncTask<?, ?, ?> getClassDisciplinesTask(final UserCredentials credentials, final EducationalContext context) {
		AsyncTask<String, ?, ?> service = new GetClassDisciplinesTask(new TaskResult() {
			
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					finishFragment();
					
					if(taskResponse.getTo() != null) {
						disciplineResponse = (GetClassDisciplinesResponse) taskResponse.getTo();
						if (disciplineResponse.isSuccess() && disciplineResponse.getClassDisciplines() != null
								&& disciplineResponse.getClassDisciplines().size() > 0) {
							listView.setAdapter(new DisciplinesAdapter(getActivity(), disciplineResponse.getClassDisciplines()));
						} else if(disciplineResponse.isSuccess() && disciplineResponse.getClassDisciplines() != null
								&& disciplineResponse.getClassDisciplines().size() == 0) {
							showGetClassDisciplineEmptyListError();
						} else {
							disciplineResponse = null;
							showDisciplinesTaskError();
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		service.execute(credentials.toString(), context.toString());
		return service;
	}
	
	private void showDisciplinesTaskError() {
		Toast.makeText(getActivity(), "Sem disciplinas no momento.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Unlike the discipline request, this starts at once with no delay or isAdded check. The
	 * progress dialog is shown right after the task starts, and cancelling it cancels the task.
	 */
	private void getClassDisciplineFileList(String disciplineCode) {
		// The file-list task is given a UserContext built from the current educational context
		// rather than the context itself.
		final UserContext context = new UserContext(educationalContext);
		final AsyncTask<?, ?, ?> service = getClassDisciplineFileListTask(credentials, context, disciplineCode);

		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),
				getString(R.string.wait), new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				service.cancel(true);
			}
		});
	}

	private AsyncTask<?, ?, ?> getClassDisciplineFileListTask(UserCredentials credentials, UserContext context, String disciplineCode) {
		AsyncTask<String, ?, ?> service = new GetClassDisciplineFileListTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					finishFragment();
					
					if (taskResponse.getTo() != null) {
						// Without a listener the result is dropped silently, even an empty list.
						if(listener != null) {
							ClassDisciplineFileListResponse files = (ClassDisciplineFileListResponse) taskResponse.getTo();
							if(files.getFileList() != null && files.getFileList().size() > 0) {
								listener.onGetDisciplineFiles(files.getFileList());
							} else {
								showGetClassDisciplineFileListError();
							}
						}
					} else {
						showGetClassDisciplineFileListTaskError();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The discipline code goes third, after credentials and context.
		service.execute(credentials.toString(), context.toString(), disciplineCode);
		return service;
	}
	
	private void showGetClassDisciplineFileListTaskError() {
		Toast.makeText(getActivity(), "Sem arquivos no momento.", Toast.LENGTH_LONG).show();
	}
	
	private void showGetClassDisciplineFileListError() {
		Toast.makeText(getActivity(), "Nenhum arquivo disponível.", Toast.LENGTH_LONG).show();
	}
	
	private void showGetClassDisciplineEmptyListError() {
		Toast.makeText(getActivity(), "Sem Materiais no momento.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row is a Discipline from DisciplinesAdapter, and only its class discipline code is
		// used for the file request.
		Discipline selectedItem = (Discipline) parent.getItemAtPosition(position);
		getClassDisciplineFileList(selectedItem.getClassDisciplineCode());
	}

	@Override
	public void update(Observable observable, Object data) {
		// Called through the observer registered in newInstance. The arguments are ignored and
		// only the cache is dropped, so the list on screen stays until the next fetch.
		disciplineResponse = null;
	}

	public interface MaterialListener {
		void onGetDisciplineFiles(List<DisciplineFile> files);
	}
}
