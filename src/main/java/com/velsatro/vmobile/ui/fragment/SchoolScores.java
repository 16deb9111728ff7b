/*
 * Lists the current student's disciplines with their scores and keeps the last response so the
 * list can be rebuilt without a new request. newInstance registers the fragment with Home's
 * context observer; a context change calls update, which drops the cached response so the next
 * first load fetches again. getSchoolScores either rebinds the cached disciplines or runs
 * GetSchoolScoresTask behind a progress dialog, while swipe refresh always runs the task. A
 * successful result fills the list, shows the subtitle button and builds subtitleText. That text
 * is shown by the button and passed, together with a tapped discipline, to the
 * SchoolScoresListener.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScoresTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.api.to.schoolscore.SchoolScoresResponse;
import com.velsatro.vmobile.api.to.schoolscore.Subtitles;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ScoresAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomListView;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.Observable;

public class SchoolScores extends FragmentBase implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String PARAM_REPORT = "PARAM_REPORT";

    private Report report;
    private Button btnSubtitle;
    private String subtitleText;
    private CustomListView listView;

    /**
     * Set directly by newInstance rather than through the arguments; onItemClick calls it.
     */
    private SchoolScoresListener schoolScoresListener;
    /**
     * Holds the last task result. It is null before the first result and again after update clears
     * it.
     */
    private SchoolScoresResponse schoolScoresResponse;

    /**
     * The context must be Home, both for the cast and so the fragment can be added to its context
     * observer.
     */
    public static Fragment newInstance(Context context, SchoolScoresListener schoolScoresListener, Report report) {
        Bundle args = new Bundle();
        args.putString(PARAM_REPORT, report.toString());
        SchoolScores schoolScores = (SchoolScores) SchoolScores.instantiate(context, SchoolScores.class.getName(), args);
        schoolScores.schoolScoresListener = schoolScoresListener;

        ((Home) context).getContextObserver().addObserver(schoolScores);
        return schoolScores;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.school_scores, container, false);
        report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

        btnSubtitle = (CustomButton) view.findViewById(R.id.school_scores_btn_subtitle);
        btnSubtitle.setOnClickListener(this);
        // Kept invisible until a result with disciplines arrives, so the subtitle button cannot
        // show an empty legend.
        btnSubtitle.setVisibility(View.INVISIBLE);

        listView = (CustomListView) view.findViewById(R.id.school_scores_list);
        listView.setOnItemClickListener(this);
        listView.setFocusable(false);

        UserCredentials credentials = ((Home) getActivity()).getCredentials();
        ContextResponse.EducationalContext context = ((Home) getActivity()).getCurrentContext();
        // The first load passes showDialog true, so it may reuse the cached response instead of
        // making a request.
        getSchoolScores(credentials, context, true, new Runnable() {

            @Override
            public void run() {

            }
        });

        CustomTextView title = (CustomTextView) view.findViewById(R.id.school_scores_title);
        title.setText(this.report.getDescricao().toUpperCase());

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reads credentials and context from Home again each time and always runs
                // the task, bypassing both the cache and the progress dialog.
                getSchoolScores(((Home) getActivity()).getCredentials(), ((Home) getActivity()).getCurrentContext(), false, null);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
        return view;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Clearing the cache forces the next first load to request the scores again for the new
        // context.
        schoolScoresResponse = null;
    }

    // ----------------------------------------------
    // CALLBACK
    // ----------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Disciplines score = (Disciplines) parent.getItemAtPosition(position);
        // Only disciplines with at least one step are forwarded to the listener; a tap on a
        // discipline with zero steps is ignored.
        if (score.getSteps().size() > 0) {

            schoolScoresListener.onSchoolScoreClick((Disciplines) parent.getItemAtPosition(position), subtitleText);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.school_scores_btn_subtitle:

                btnShowSubtitleClick();

                break;
        }
    }

    // PRIVATES

    private void btnShowSubtitleClick() {
        ((ActivityBase) getActivity()).showInformation("Legenda", subtitleText, getString(R.string.ok), null);

    }

    // ----------------------------------------------
    // TASK
    // ----------------------------------------------

    private void getSchoolScores(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showDialog, final Runnable onComplete) {

        if (showDialog) {

            // The cached response is reused only if it succeeded and has at least one discipline.
            // For example, a cached success with 3 disciplines is rebound after 200 ms with no
            // request and no progress dialog. subtitleText keeps its earlier value, and onComplete
            // is not run on this path.
            if (schoolScoresResponse != null && schoolScoresResponse.getSuccess() && schoolScoresResponse.getDisciplines() != null
                    && schoolScoresResponse.getDisciplines().size() > 0) {

                btnSubtitle.setVisibility(View.VISIBLE);
                ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // The adapter's absence flag is true only when the current context's
                        // getSchoolAbscenseEnabled() equals 1.
                        listView.setAdapter(new ScoresAdapter(getActivity(), schoolScoresResponse.getDisciplines(),
                                ((Home) getActivity()).getCurrentContext().getSchoolAbscenseEnabled() == 1));

                    }
                }, 200);

            } else {
                ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        service = getSchoolScoresTask(credentials, context, onComplete);
                        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        service.cancel(true);
                                        ((Home) getActivity()).onBackPressed();
                                    }
                                });

                    }

                }, DefaulOperationDelay());
            }

        } else {
            getSchoolScoresTask(credentials, context, onComplete);
        }
    }

    /**
     * Any non-null response is stored as the cache, even an unsuccessful one. The success and size
     * checks at the cache reuse decide whether it can be used later.
     */
    private AsyncTask<?, ?, ?> getSchoolScoresTask(UserCredentials credentials, ContextResponse.EducationalContext context, final Runnable onComplete) {
        return new GetSchoolScoresTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> task, final TaskResponse response) {
                try {

                    finishFragment();
                    if (response.getTo() != null) {

                        schoolScoresResponse = (SchoolScoresResponse) response.getTo();

                        if (schoolScoresResponse.getSuccess() && schoolScoresResponse.getDisciplines() != null
                                && schoolScoresResponse.getDisciplines().size() > 0) {

                            btnSubtitle.setVisibility(View.VISIBLE);

                            ScoresAdapter adapter = new ScoresAdapter(getActivity(), schoolScoresResponse.getDisciplines(),
                                    ((Home) getActivity()).getCurrentContext().getSchoolAbscenseEnabled() == 1);
                            listView.setAdapter(adapter);

                            // Rebuilt from scratch on each successful result as one line per
                            // subtitle, in the form "title = description" followed by a newline.
                            // For example, subtitles (A, x) and (B, y) give "A = x\nB = y\n".
                            // Failed results keep the previous text.
                            subtitleText = new String();
                            for (Subtitles subtile : schoolScoresResponse.getSubtitles()) {
                                subtitleText = subtitleText.concat(subtile.getTitle() + " = " + subtile.getDescription() + "\n");
                            }

                        } else {

                            // Hidden again on failure, so a legend from an earlier result cannot
                            // be opened against an empty or stale list.
                            btnSubtitle.setVisibility(View.INVISIBLE);
                            showScoresTaskError();

                        }
                    } else {
                        showScoresTaskError();
                    }
                    // Runs after both the success and the error paths, unless an exception ends
                    // the try first.
                    if (onComplete != null) {
                        onComplete.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), context.toString()});
    }

    private void showScoresTaskError() {
        Toast.makeText(getActivity(), "Sem Notas no momento.", Toast.LENGTH_LONG).show();
    }

    /**
     * Implemented by the host that creates the fragment. It receives the tapped discipline and the
     * current subtitle text, which is null if no successful result has arrived yet.
     */
    public interface SchoolScoresListener {

        public void onSchoolScoreClick(Disciplines score, String subtitle);

    }
}
