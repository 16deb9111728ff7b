/*
 * Builds the pages and tabs of one discipline's score screen. Positions below the number of steps
 * map to that step, and the single position after them, present only when showAbscences is set,
 * maps to the absences page; isStep makes that split for getItem, getPageTitle and getTabView
 * alike. As a FragmentStatePagerAdapter it creates page fragments on demand through getItem and
 * lets the pager drop and restore them as the user moves between pages.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.api.to.schoolscore.Steps;
import com.velsatro.vmobile.ui.fragment.SchoolScoresAbscences;
import com.velsatro.vmobile.ui.fragment.SchoolScoresTests;
import com.velsatro.vmobile.util.Util;

/**
 * One page per step of the discipline with its tests and, when asked for, a last page with the
 * discipline's absences. getTabView gives the custom view of each tab.
 */
public class SchoolScoreStepPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private Disciplines discipline;
    private boolean showAbscences;

    public SchoolScoreStepPagerAdapter(FragmentManager fm, Context context, Disciplines discipline, boolean showAbscences) {
        super(fm);
        this.context = context;
        this.discipline = discipline;
        this.showAbscences = showAbscences;
    }

    /**
     * With 3 steps, positions 0 to 2 are steps and position 3 is the absences page.
     */
    private boolean isStep(int position) {
        return position < discipline.getSteps().size();
    }

    @Override
    public Fragment getItem(int position) {
        if (isStep(position)) {
            return SchoolScoresTests.newInstance(context, discipline.getSteps().get(position));
        }
        return SchoolScoresAbscences.newInstance(context, discipline);
    }

    @Override
    public int getCount() {
        // For example, 3 steps with absences shown give 4 pages; with absences hidden, the count
        // stops at 3 and the absences page is never requested.
        return discipline.getSteps().size() + (showAbscences ? 1 : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isStep(position)) {
            return discipline.getSteps().get(position).getStepName();
        }
        return context.getString(R.string.school_score_tab_abscences);
    }

    /**
     * A step tab shows the step name, its grade and the class average; the absences tab shows the
     * discipline's absences. Both start in the unselected colours of their layouts.
     */
    public View getTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (isStep(position)) {
            Steps step = discipline.getSteps().get(position);
            // Inflated without a parent, so the tab container decides the view's layout parameters
            // when the view is added to it.
            View v = inflater.inflate(R.layout.tab_school_score_step, null);
            ((TextView) v.findViewById(R.id.tab_school_score_step_name)).setText(step.getStepName());
            ((TextView) v.findViewById(R.id.tab_school_score_step_val)).setText(valueOrEmpty(step.getTotalGrades()));
            ((TextView) v.findViewById(R.id.tab_school_score_step_avg_val)).setText(
                    context.getString(R.string.school_score_tab_class_average, valueOrEmpty(step.getAverageGradeClassStep())));
            return v;
        }

        View v = inflater.inflate(R.layout.tab_school_score_abs, null);
        String abscences;
        // The absences text wins; otherwise a non-negative total is printed with no decimals, e.g.
        // 4.0 as "4", and a negative total falls back to the empty-number string.
        if (!Util.isNull(discipline.getAbsencesText())) {
            abscences = discipline.getAbsencesText();
        } else if (discipline.getTotalAbsences() >= 0) {
            abscences = String.format("%.0f", discipline.getTotalAbsences());
        } else {
            abscences = context.getString(R.string.empty_number_val);
        }
        ((TextView) v.findViewById(R.id.tab_school_score_abs_val)).setText(abscences);
        return v;
    }

    /**
     * Used for the step grade and the class average, which both come as strings.
     */
    private String valueOrEmpty(String value) {
        return Util.isNull(value) ? context.getString(R.string.empty_number_val) : value;
    }
}
