/*
 * Shows the student faces for one report in a list, loading them through GetStudentsFacesTask with
 * the credentials and current context taken from the hosting Home activity. onCreateView parses
 * the report from the arguments, sets the title, and schedules a first load that also shows a
 * progress dialog. Cancelling that dialog cancels the task and backs out of the screen.
 * Pull-to-refresh repeats the first-page load without the dialog. A result with a null userId
 * replaces the stored facesResponse and adapter, while a non-null userId appends the new items to
 * the stored list.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetStudentsFacesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.Face;
import com.velsatro.vmobile.api.to.faces.FacesResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.FacesAdapter;

import java.util.Observable;

public class StudentFaces extends FragmentBase {

    private ListView listView;
    private Report selectedReport;
    private TextView navbarTitle;
    private FacesAdapter adapter;
    private FacesResponse facesResponse;
    private ContextResponse.EducationalContext educationalContext;
    private UserContext userContext;
    private UserCredentials credentials;


    public static final String PARAM_REPORT = "PARAM_REPORT";


    /**
	 * newInstance constructor for creating fragment with arguments
	 */
	public static Fragment newInstance(Context context, Report report) {
		//First We Create A Bundle And Add The Parameters We Want To Pass To The Fragment
		Bundle bundle = new Bundle();
		// The report is passed as its string form, which onCreateView turns back into a Report
		// with Report.createByJson, so the two must stay compatible.
		bundle.putString(PARAM_REPORT, report.toString());

		//Create The Fragment
		StudentFaces fragment = (StudentFaces) StudentFaces.instantiate(context, StudentFaces.class.getName(), bundle);
        return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.students_faces, container, false);

        // The hosting activity must be Home, or these casts throw ClassCastException.
        credentials = ((Home)getActivity()).getCredentials();
        educationalContext = ((Home)getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);

        selectedReport = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

        listView = (ListView) rootView.findViewById(R.id.faces_list);

        navbarTitle = (TextView) rootView.findViewById(R.id.faces_nav_bar_title);

        navbarTitle.setText(selectedReport.getDescricao().toUpperCase());

        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // A null userId requests the first page, whose result replaces any list already
                // shown.
                getStudentsFacesWithProgress(credentials, userContext, null, null);
            }
        }, 500);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts the task directly, with no progress dialog, and also replaces
                // the whole list.
                getStudentFacesTask(credentials, userContext,null,null);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
                R.color.background_color);

        return rootView;
    }

    /**
     * Holds the first visible position seen at the previous scroll stop, so the listener can tell
     * that the list moved down.
     */
    int lastFirstVisibleItem;
    private AbsListView.OnScrollListener getScrollListener(){
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 0 is AbsListView.SCROLL_STATE_IDLE, so the check runs only
                // once scrolling stops.
                if(scrollState == 0){
                    if(view.getId()== listView.getId()){
                        int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                        if(currentFirstVisibleItem > lastFirstVisibleItem){
                            Log.i("a", "scrolling down...");
                            final int currentLastVisibleItem = listView.getCount();
                            // More data is requested only when the last row is on screen. For
                            // example, with 20 rows and last visible position 19, 19 >= 19 holds.
                            if (listView.getLastVisiblePosition() >= currentLastVisibleItem - 1){
                                Log.i("", "loading more data");

                                // The face in the last visible row is read from facesResponse's
                                // items, which is the list the adapter was built on. Its userId is
                                // passed as the point from which the next page is fetched.
                                Face selectedFace = facesResponse.getItems().get(listView.getLastVisiblePosition());

                                getStudentFacesTask(credentials, userContext,String.valueOf(selectedFace.getUserId()), new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });



                            }
                        }

                        // Updated at every idle stop, so only movement since the last stop counts.
                        lastFirstVisibleItem = currentFirstVisibleItem;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 int visibleItemCount, final int totalItemCount) {
            }
        };
    }



    /**
     * Adds DefaulOperationDelay() on top of the caller's own delay, then starts the task and shows
     * a progress dialog. The task is kept in the inherited service field so the dialog's cancel
     * listener can stop it.
     */
    private void getStudentsFacesWithProgress(final UserCredentials credentials, final UserContext userContext, final String userId, final Runnable onCompleteCallback) {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                service = getStudentFacesTask(credentials, userContext, userId, onCompleteCallback);

                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        service.cancel(true);
                        ((Home)getActivity()).onBackPressed();
                    }
                });
            }
        }, DefaulOperationDelay());

    }

    /**
     * Creates and immediately executes the task with three strings: credentials, context and
     * userId. A null userId means a first page, and any other value means an appended page. The
     * running task is returned.
     */
    public AsyncTask<?, ?, ?> getStudentFacesTask(final UserCredentials credentials, final UserContext userContext, final String userId, final Runnable onCompleteCallback) {

        GetStudentsFacesTask service = new GetStudentsFacesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try{
                    // Called first for every result, successful or not, before the response is
                    // examined.
                    finishFragment();

                    if (response.getTo() != null) {

                        final FacesResponse facesResponse = (FacesResponse) response.getTo();

                        // A result counts as data only if the success flag is set and there is at
                        // least one item. An empty page therefore shows the error toast, also when
                        // loading more.
                        if (facesResponse.getSuccess() && facesResponse.getItems() !=null && facesResponse.getItems().size() > 0) {

                            if (userId == null) {
                                StudentFaces.this.facesResponse = facesResponse;

                                // The adapter is built on the stored response's own item list, so
                                // appending to that list and calling notifyDataSetChanged shows
                                // new rows.
                                adapter = new FacesAdapter(getActivity(), StudentFaces.this.facesResponse.getItems(), credentials, StudentFaces.this.userContext);

                                listView.setAdapter(adapter);

                            } else {
                                // Appending needs a first page to be stored already. If
                                // facesResponse is null, the exception is caught below and shows
                                // the error toast.
                                for (Face f : facesResponse.getItems()) {
                                    StudentFaces.this.facesResponse.getItems().add(f);
                                }
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            showStudentFacesTaskError();
                        }

                    } else {
                        showStudentFacesTaskError();
                    }

                    // The callback runs only when nothing above threw, because the catch block
                    // skips it.
                    if(onCompleteCallback != null){
                        onCompleteCallback.run();
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    showStudentFacesTaskError();
                }
            }

        });
        service.execute(credentials.toString(), userContext.toString(), userId);
        return service;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void showStudentFacesTaskError(){
        Toast.makeText(getActivity(), "Sem dados do Carômetro no momento.", Toast.LENGTH_LONG).show();
    }

    /**
     * Back presses are not handled in this fragment.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Drops the stored response on any observed change. A later page result then has no list
        // to append to until a first page replaces it.
        facesResponse = null;
    }
}
