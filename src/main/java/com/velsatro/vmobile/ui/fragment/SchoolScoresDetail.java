/*
 * Shows the detail screen for one discipline. newInstance packs the discipline as text into the
 * fragment arguments, and onCreateView parses it back and fills the name, total grade and, when
 * the Home activity's current educational context enables absences, an absence figure. It then
 * builds a tabbed ViewPager of step pages from SchoolScoreStepPagerAdapter. Each tab carries the
 * adapter's custom view as its tag, and setTabSelected and setTabUnselected recolour that view,
 * choosing between step-tab and absence-tab view ids by comparing the tab position with the step
 * count. The subtitle button opens a legend dialog through the host ActivityBase.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolScoreStepPagerAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.util.Util;

import java.util.Observable;

public class SchoolScoresDetail extends FragmentBase implements View.OnClickListener {

    private ImageView imageViewUser;
    private ImageView imageViewGroup;

    private TabLayout tabSteps;
    private ViewPager viewPager;
    private ScrollView scrollView;

    /**
     * Rebuilt from the argument text on every onCreateView, so it reflects only what newInstance
     * stored.
     */
    private Disciplines selectedDiscipline;
    /**
     * Read from the Home activity at view creation; it controls both the absence block and the
     * step/absence split in the tab styling methods.
     */
    private ContextResponse.EducationalContext educationalContext;
    public static final String PARAM_SELECTED_SCORE = "PARAM_SELECTED_SCORE";
    public static final String PARAM_SCORE_SUBTITLE = "PARAM_SCORE_SUBTITLE";
    public static final String PARAM_EDUCATIONAL_CONTEXT = "PARAM_EDUCATIONAL_CONTEXT";

    private TextView disciplineName;
    private TextView disciplineVal;
    private TextView abscenceVal;
    private LinearLayout abscenseContainer;

    private Button btnSubtitle;
    private String subtitleText;

    /**
     * The discipline travels as its toString() text, which onCreateView parses back with
     * Disciplines.createByJson, so the two forms must stay compatible; a null discipline throws
     * here at toString().
     */
    public static Fragment newInstance(Context context, Disciplines selectedDiscipline, String subTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SELECTED_SCORE, selectedDiscipline.toString());
        bundle.putString(PARAM_SCORE_SUBTITLE, subTitle);
        return (SchoolScoresDetail) instantiate(context, SchoolScoresDetail.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.school_scores_detail, container, false);

        // The cast fails unless the fragment is hosted by Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        selectedDiscipline = Disciplines.createByJson(getArguments().getString(PARAM_SELECTED_SCORE), Disciplines.class);
        subtitleText = getArguments().getString(PARAM_SCORE_SUBTITLE);

        btnSubtitle = (CustomButton) v.findViewById(R.id.school_scores_detail_btn_subtitle);
        btnSubtitle.setOnClickListener(this);

        disciplineName = (TextView) v.findViewById(R.id.detail_school_score_disc_name);
        disciplineName.setText(selectedDiscipline.getClassDisciplineName());

        abscenseContainer = (LinearLayout) v.findViewById(R.id.detail_school_score_container);
        // Only a flag value of exactly 1 shows the absence block; any other value hides it with
        // GONE, so it takes no space.
        abscenseContainer.setVisibility(
                educationalContext.getSchoolAbscenseEnabled() == 1 ?
                View.VISIBLE : View.GONE
        );

        // The visibility set just above doubles as the absence-enabled flag here and again when
        // the pager adapter is built.
        if (abscenseContainer.getVisibility() == View.VISIBLE) {
            abscenceVal = (TextView) v.findViewById(R.id.detail_school_score_abscense);
            // Chooses the first usable form: a server-supplied absence text; else total/limit,
            // e.g. 3 and 25 give "3/25"; else the total alone when the limit is negative, e.g. 3
            // and -1 give "3"; otherwise the empty-number placeholder when the total is negative.
            if (!Util.isNull(selectedDiscipline.getAbsencesText())) {
                abscenceVal.setText(selectedDiscipline.getAbsencesText());
            } else if (selectedDiscipline.getTotalAbsences() >= 0 && selectedDiscipline.getAbsencesLimit() >= 0) {
                abscenceVal.setText(String.format("%.0f/%.0f", selectedDiscipline.getTotalAbsences(), selectedDiscipline.getAbsencesLimit()));
            } else if (selectedDiscipline.getTotalAbsences() >= 0 && selectedDiscipline.getAbsencesLimit() < 0) {
                abscenceVal.setText(String.format("%.0f", selectedDiscipline.getTotalAbsences()));
            } else {
                abscenceVal.setText(getResources().getString(R.string.empty_number_val));
            }
        }

        disciplineVal = (TextView) v.findViewById(R.id.detail_school_score_disc_val);
        // A null grade text falls back to the same empty-number placeholder used for absences.
        if (!isNull(selectedDiscipline.getTotalGrades())) {
            disciplineVal.setText(selectedDiscipline.getTotalGrades());
        } else {
            disciplineVal.setText(getResources().getString(R.string.empty_number_val));
        }

        viewPager = (ViewPager) v.findViewById(R.id.viewpager_steps);
        // The last argument asks for an absence page only when the absence block is shown and the
        // discipline has at least one absence entry. The adapter uses the activity's support
        // fragment manager.
        SchoolScoreStepPagerAdapter pagerAdapterPeriod = new SchoolScoreStepPagerAdapter(getActivity().getSupportFragmentManager(), getContext(), selectedDiscipline, abscenseContainer.getVisibility() == View.VISIBLE && selectedDiscipline.getAbsenses() != null && selectedDiscipline.getAbsenses().size() > 0);
        viewPager.setAdapter(pagerAdapterPeriod);

        tabSteps = (TabLayout) v.findViewById(R.id.score_steps_tabs);
        tabSteps.setMinimumHeight(100);
        // Creates the tabs from the pager adapter, so the loop below can only run after this call.
        tabSteps.setupWithViewPager(viewPager);

        imageViewUser = (ImageView) v.findViewById(R.id.school_score_detail_icon_user);
        imageViewUser.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_color));

        imageViewGroup = (ImageView) v.findViewById(R.id.school_score_detail_icon_group);
        imageViewGroup.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_color));

        // Each tab gets the adapter's view as both its custom view and its tag, because the
        // styling methods read the view back from the tag. The listener is attached only after the
        // loop, so the first tab is styled as selected by hand here.
        for(int i = 0; i < tabSteps.getTabCount(); i++) {
            TabLayout.Tab tab = tabSteps.getTabAt(i);
            View v2 = pagerAdapterPeriod.getTabView(i);
            tab.setCustomView(v2);
            tab.setTag(v2);

            if (i == 0)
                setTabSelected(tab);
        }

        tabSteps.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with a tab tapped directly, with a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), true);
                setTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        scrollView = (ScrollView) v.findViewById(R.id.score_steps_scrollView_parent);
        // On every move event over the tabs, the parent ScrollView is nudged down by one pixel.
        // Returning false leaves the TabLayout to handle the touch as usual.
        tabSteps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    scrollView.scrollBy(0, 1);
                }
                return false;
            }
        });

        return v;
    }

    /**
     * The dialog title is the fixed text "Legenda", and the body is the subtitle text passed to
     * newInstance.
     */
    private void btnShowSubtitleClick() {
        ((ActivityBase) getActivity()).showInformation("Legenda", subtitleText, getString(R.string.ok), null);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    public void setTabSelected(TabLayout.Tab tab) {
        View v = (View) tab.getTag();
        // Positions up to steps.size() minus 1 (when absences are enabled) use the step-tab ids,
        // and later ones use the absence-tab ids. With 3 steps and absences enabled, positions 0
        // to 2 are step tabs and position 3 is the absence tab; with absences disabled, positions
        // up to 3 use step ids.
        if (tab.getPosition() <= selectedDiscipline.getSteps().size() - (educationalContext.getSchoolAbscenseEnabled() == 1 ? 1 : 0)) {
            ((TextView) v.findViewById(R.id.tab_school_score_step_val)).setTextColor(getResources().getColor(R.color.score_step_text_color));
            ((TextView) v.findViewById(R.id.tab_school_score_step_avg_val)).setTextColor(getResources().getColor(R.color.score_step_text_color));
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_step_header_bar)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_step_bottom_bar)).setBackgroundColor(getResources().getColor(R.color.score_background_top_4_color));

        } else {
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_abs_header_bar)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((TextView) v.findViewById(R.id.tab_school_score_abs_val)).setTextColor(getResources().getColor(R.color.score_step_text_color));
        }
    }

    /**
     * Mirrors setTabSelected with the unselected colours and must use the same position test, or a
     * tab would be looked up with the other layout's ids.
     */
    public void setTabUnselected(TabLayout.Tab tab) {
        View v = (View) tab.getTag();
        if (tab.getPosition() <= selectedDiscipline.getSteps().size() - (educationalContext.getSchoolAbscenseEnabled() == 1 ? 1 : 0)) {
            ((TextView) v.findViewById(R.id.tab_school_score_step_val)).setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
            ((TextView) v.findViewById(R.id.tab_school_score_step_avg_val)).setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_step_header_bar)).setBackgroundColor(getResources().getColor(R.color.score_background_step_color));
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_step_bottom_bar)).setBackgroundColor(getResources().getColor(R.color.score_background_top_3_color));
        } else {
            ((RelativeLayout) v.findViewById(R.id.tab_school_score_abs_header_bar)).setBackgroundColor(getResources().getColor(R.color.score_background_step_color));
            ((TextView) v.findViewById(R.id.tab_school_score_abs_val)).setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the subtitle button is registered with this listener, so no other id reaches here.
        switch (view.getId()){
            case R.id.school_scores_detail_btn_subtitle:
                this.btnShowSubtitleClick();
                break;
        }
    }

}
