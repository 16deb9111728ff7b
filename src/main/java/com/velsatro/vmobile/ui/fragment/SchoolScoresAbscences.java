/*
 * Shows the absences of one discipline. newInstance stores the discipline's string form under
 * PARAM_SELECTED_SCORE_ABS, and onCreateView rebuilds it with createByJson and binds getAbsenses()
 * to a ScoreDetailAbscenceAdapter. No request is made, so the list shows the discipline exactly as
 * it was passed.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.ui.adapter.ScoreDetailAbscenceAdapter;

import java.util.Observable;

public class SchoolScoresAbscences extends FragmentBase {

    public static final String PARAM_SELECTED_SCORE_ABS = "PARAM_SELECTED_SCORE_ABS";

    private Disciplines seletedDiscipline;
    private ListView abscences;

    public static SchoolScoresAbscences newInstance(Context context, Disciplines selectedScoreToAbscence) {
        Bundle args = new Bundle();
        args.putString(PARAM_SELECTED_SCORE_ABS, selectedScoreToAbscence.toString());
        SchoolScoresAbscences fragment = (SchoolScoresAbscences) SchoolScoresAbscences.instantiate(context,
                SchoolScoresAbscences.class.getName(), args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.school_score_detail_abscences, container, false);
        seletedDiscipline = Disciplines.createByJson(getArguments().getString(PARAM_SELECTED_SCORE_ABS), Disciplines.class);
        abscences = (ListView) view.findViewById(R.id.school_score_abscences_list);
        abscences.setAdapter(new ScoreDetailAbscenceAdapter(getContext(), seletedDiscipline.getAbsenses()));

        return view;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Context changes are ignored here, because the discipline shown is fixed when the fragment is
     * created.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

}
