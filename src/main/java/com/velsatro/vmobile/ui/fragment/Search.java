/*
 * Lists reports grouped by category in an ExpandableListView and routes a tapped report. Native
 * reports go by their type letter to a SearchListener callback, and the rest go through a
 * parameter fetch. The loaded ReportResponse and its adapter are kept in static fields shared by
 * every instance, so onStart reuses them and fetches again only when the response is null.
 * clear(), pull-to-refresh and an update from the Home context observer reset that cache. The
 * parameter path runs GetReportParametersTask, binds the parameters through the activity, and
 * either builds the report at once or hands it to onSelectReportWithParameters.
 */
package com.velsatro.vmobile.ui.fragment;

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
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.task.reports.GetReportsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SubCategoryAdapter;

import java.util.List;
import java.util.Observable;

public class Search extends FragmentBase implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private TextView txtTitle;
	private ExpandableListView listView;
	
	/**
	 * Static so the list survives recreation of the fragment; any instance that calls showReports
	 * replaces it.
	 */
	private static SubCategoryAdapter subCategoryAdapter;
	private static ReportResponse reportResponse;
	/**
	 * Set only in newInstance and not stored in the arguments, so a fragment recreated by the
	 * system has a null listener; every use checks for null.
	 */
	private SearchListener listener;
	
	/**
	 * The context must be Home, because the new fragment registers itself with that activity's
	 * context observer so that update() can drop the cached reports.
	 */
	public static Fragment newInstance(Context context, SearchListener listener) {
		Bundle bundle = new Bundle();
        Search newFragment = (Search) Fragment.instantiate(context, Search.class.getName(), bundle);
        
        newFragment.listener = listener;
        ((Home) context).getContextObserver().addObserver(newFragment);
        return newFragment;
    }
	
	public interface SearchListener {
		public void onSelectReportWithParameters(Report _report, ReportParamResponse response);
		public void onSelectReportSchoolScoresNative(Report _report);
		public void onSelectReportSchoolFinanceEntriesNative(Report _report);
		public void onSelectReportClassEventNative(Report _report);
		public void onSelectReportClassTimeNative(Report _report);
		public void onSelectReportFacesNative(Report _report);

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, container, false);
		
		this.credentials = ((Home)getActivity()).getCredentials();
		this.educationalContext = ((Home)getActivity()).getCurrentContext(); 
		
		this.txtTitle = (TextView) view.findViewById(R.id.search_title);		
		this.txtTitle.setText(this.getString(R.string.reports_choice_titulo_lista));
		
		this.listView = (ExpandableListView) view.findViewById(R.id.search_list);
		this.listView.setOnChildClickListener(this);
		this.listView.setOnGroupClickListener(this);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		// A pull clears the static cache and reloads with no progress dialog; the spinner is
		// stopped in the GetReportsTask callback.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clear();
				getReports(false);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
				R.color.background_color);



		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.init();
	}
	
	
	/**
	 * Fetches with a progress dialog when nothing is cached; otherwise it redraws from the cache,
	 * but only if an adapter was built before.
	 */
	public void init(){
		
		if(reportResponse == null) {
			getReports(true);
		}else{
			if (subCategoryAdapter != null){
				showReports(reportResponse);
			}
		}


	}

	/**
	 * Static, so it drops the cached reports for every instance; the next init() fetches again.
	 */
	public static void clear(){
		reportResponse = null;
	}
	
	/**
	 * When online with progress, the task is started inside a zero-delay post on the activity
	 * handler and kept in service, so the dialog's cancel can cancel it. The dialog is shown only
	 * if the fragment is still added. When offline, only a toast is shown.
	 */
	private void getReports(Boolean progress){
		if (NetworkHelper.isOnline(getActivity())){

			if (progress){
				((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
					public void run() {
						service = getReportsTask();
						if (isAdded()) {
							((ActivityBase) getActivity()).showProgressDialog(
									getString(R.string.app_name),
									getString(R.string.wait),
									new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											service.cancel(true);
										}
									});
						}
					}
				},0);
			}else{
				getReportsTask();
			}


		}else{
			Toast.makeText(this.getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Sends the credentials and a UserContext built from the current educational context, both as
	 * text. The callback stops the refresh spinner and caches and shows the response only when it
	 * carries a transfer object; any exception is printed and swallowed.
	 */
	private AsyncTask<?, ?, ?> getReportsTask(){
		UserContext userContext = new UserContext(this.educationalContext);
		return  new GetReportsTask(new TaskResult() {
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				try {
					finishFragment();
					swipeContainer.setRefreshing(false);
					if(response.getTo() != null){
						reportResponse = (ReportResponse) response.getTo();
						showReports(reportResponse);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}).execute(credentials.toString(), userContext.toString());
	}
	 
		
	/**
	 * The task is started first and then a progress dialog is shown whose cancel action cancels
	 * that task.
	 */
	public void getReportParameters(Report _report){
		if (NetworkHelper.isOnline(getActivity())){
			final AsyncTask<?, ?, ?> service = getReportParametersTask(_report); 
			((ActivityBase) getActivity()).showProgressDialog(
					getString(R.string.app_name), 
					getString(R.string.wait), 
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							service.cancel(true);
						}
					});
		
		}else{
			Toast.makeText(this.getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
		}
		
	}

	private AsyncTask<?, ?, ?> getReportParametersTask(final Report report){
		final UserContext userContext = new UserContext(this.educationalContext);
		return new GetReportParametersTask(new TaskResult() {
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				try {		
					if (response.getTo() != null) {
						ReportParamResponse reportParamResponse = (ReportParamResponse) response.getTo();
						if (!TextUtils.isEmpty(reportParamResponse.getError())){
							finishFragment();
							Toast.makeText(getActivity(), reportParamResponse.getError(), Toast.LENGTH_LONG).show();
						}else{ 
							
							List<Param> parametersList = ((ActivityBase) getActivity()).bindParameters(credentials, educationalContext, reportParamResponse.getReportParams());

							// Due to operator precedence, this reads as (list not null and sizes
							// equal) or no parameters at all. With 2 parameters and 2 bound, the
							// report is built at once; with only 1 bound, or a null list, the
							// listener receives the response; with 0 parameters, it is built with
							// whatever list came back.
							if (parametersList != null && parametersList.size() == reportParamResponse.getReportParams().size() || reportParamResponse.getReportParams().size() == 0){
	                        	buildReport(credentials, userContext, report, getParamsJson(parametersList));
							}else{
								finishFragment();

								if (listener != null){
									listener.onSelectReportWithParameters(report, reportParamResponse);
								}
							}
						}
					} else {
						finishFragment();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(this.credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql()));
	}
	
		
	/**
	 * Rebuilds the static adapter from the response and expands every group, since group clicks
	 * are consumed and groups cannot be opened by tapping.
	 */
	private void showReports(ReportResponse response){
		Category category = Category.createByReports(response);
		List<Category> subCategoryList = category.getSubCategory();
		UserContext userContext = new UserContext(this.educationalContext);
		subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryList, credentials, userContext);
		this.listView.setAdapter(subCategoryAdapter);
		
		for (int i = 0; i < subCategoryAdapter.getGroupCount(); i++){			
			this.listView.expandGroup(i);
		}
	}
	
	
	/**
	 * Only invalidates the cache; the list reloads on the next init(), which onStart calls.
	 */
	@Override
	public void update(Observable observable, Object data) {
		reportResponse = null;
	}

	@Override
	public boolean canBack(){
		return false;
	}

	@Override
	public void onBackPressed() {

	}



	/**
	 * Returning true consumes group clicks, so the default expand and collapse never happens and
	 * groups stay as showReports left them.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Category category = (Category) subCategoryAdapter.getChild(groupPosition, childPosition);

		// A group row between categories holds no report to open.
		if (category.getReport() == null)
			return false;

		// Native reports are routed by type letter: E to class time, A to class events, J to
		// finance entries, H to school scores and C to faces. A native report with any other
		// letter does nothing.
		if (category.getReport().isNative()){

			if (category.getReport().getTipo().equalsIgnoreCase("E")){
				if (listener != null)
					listener.onSelectReportClassTimeNative(category.getReport());
			}else if (category.getReport().getTipo().equalsIgnoreCase("A")){
				if (listener != null)
					listener.onSelectReportClassEventNative(category.getReport());
			}else if (category.getReport().getTipo().equalsIgnoreCase("J")){
				if (listener != null)
					listener.onSelectReportSchoolFinanceEntriesNative(category.getReport());
			}else if (category.getReport().getTipo().equalsIgnoreCase("H")){
				if (listener != null)
					listener.onSelectReportSchoolScoresNative(category.getReport());
			}else if (category.getReport().getTipo().equalsIgnoreCase("C")){
				if (listener != null)
					listener.onSelectReportFacesNative(category.getReport());
			}

		}else {
			getReportParameters(category.getReport());
		}

		// Returns false on every path, whether or not the click was routed.
		return false;
	}


}
