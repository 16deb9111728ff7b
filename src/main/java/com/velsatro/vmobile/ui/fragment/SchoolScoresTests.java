/*
 * Lists the school tests of one score step. The step arrives as text in the fragment arguments,
 * onCreateView parses it with Steps.createByJson, and its tests feed a ScoreDetailTestAdapter on
 * the ListView. The value column title shows only when the Home activity's current context enables
 * test values, and its text is replaced by the ConfigHelper title when that title is not null.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Steps;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ScoreDetailTestAdapter;
import com.velsatro.vmobile.util.Util;

import java.util.Observable;

public class SchoolScoresTests extends FragmentBase {

    private ListView tests;
    private TextView scoreValTitle;

    private Steps selectedStep;
    public static final String PARAM_SELECTED_SCORE_STEP = "PARAM_SELECTED_SCORE_STEP";

    /**
     * The step is stored as its toString() text and read back by Steps.createByJson, so these two
     * forms must match.
     */
    public static SchoolScoresTests newInstance(Context context, Steps selectedStep) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SELECTED_SCORE_STEP, selectedStep.toString());
        return (SchoolScoresTests) instantiate(context, SchoolScoresTests.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.school_score_detail_tests, container, false);
        selectedStep = Steps.createByJson(getArguments().getString(PARAM_SELECTED_SCORE_STEP), Steps.class);

        tests = (ListView) v.findViewById(R.id.school_score_tests_list);
        ScoreDetailTestAdapter adapter =
                new ScoreDetailTestAdapter(getContext(), selectedStep.getSchoolTests());
        tests.setAdapter(adapter);

        scoreValTitle = (TextView) v.findViewById(R.id.school_scores_detail_test_val_title);
        // A flag value of exactly 1 enables the column; INVISIBLE rather than GONE keeps the
        // title's space in the layout when it is disabled.
        boolean _valueEnabled = ((Home) getActivity()).getCurrentContext().getSchoolTestValueEnabled() == 1;
        if (_valueEnabled) {
            scoreValTitle.setVisibility(View.VISIBLE);
        } else {
            scoreValTitle.setVisibility(View.INVISIBLE);
        }

        // When the configured title is null, the text from the layout stays.
        if (!Util.isNull(ConfigHelper.schoolTestValueTitle())) {
            scoreValTitle.setText(ConfigHelper.schoolTestValueTitle());
        }

        return v;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

}
