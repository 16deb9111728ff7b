/*
 * Runs a survey as three fragment screens in one container: a start screen, a questionnaire list
 * and an answer screen. The start and list fragments report choices through listener objects built
 * here. Those listeners store the chosen Pesquisa and Questionario in fields and then call
 * selectSection, so the fields must be set before QUESTIONARIES or ANSWERS is selected. A Pesquisa
 * with exactly one questionnaire skips the list screen, both going forward and on back press.
 * Finishing the answers either returns to the list or ends the activity, depending on whether
 * every required question has an answer.
 */
package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.SurveyAnswers;
import com.velsatro.vmobile.ui.fragment.SurveyQuestionaries;
import com.velsatro.vmobile.ui.fragment.SurveyStart;

import java.util.ArrayList;
import java.util.List;

public class Survey extends ActivityBase {

    /**
     * Both come from the launching intent and go to the start fragment; surveyHost is also passed
     * to the answer fragment.
     */
    private String surveyId;
    private String surveyHost;
    /**
     * Set by the start screen listener, then read by the list screen, onDone, onBackPressed and
     * isAllAnswersFilled, all of which dereference it.
     */
    private SurveyResponse.Pesquisa selectedPesquisa;
    private SurveyResponse.Questionario selectedQuestionario;
    private Fragment fragmentStart;

    /**
     * Each constant's name doubles as the fragment tag and the back-stack entry name, and
     * onBackPressed relies on that to find the visible fragment.
     */
    public enum Section {

        START,
        QUESTIONARIES,
        ANSWERS

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
        setContentView(R.layout.survey);

        surveyId = getIntent().getStringExtra("survey_id");
        surveyHost = getIntent().getStringExtra("survey_host");

        // The first START fragment is built here from the intent extras. Later visits to START
        // reuse it if the fragment manager still holds it. A recreated activity starts again from
        // START, as Home does from Principal: the restored fragments lost their listeners.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        selectSection(Section.START);
    }

    /**
     * Shows the given section in R.id.survey_container. An existing QUESTIONARIES or ANSWERS
     * fragment is removed and rebuilt from the current selection fields, so it reflects the latest
     * pick. A START fragment still held by the manager is reused instead. Every call adds a
     * back-stack entry named after the section.
     */
    public void selectSection(Section section) {

        String tag = section.toString();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment != null && !section.equals(Section.START)) {
            getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
        }

        switch (section) {
            case START:
                if (fragment == null) {
                    fragment = SurveyStart.newInstance(this, surveyId, surveyHost, getSurveyStartListener());
                }
                break;

            case QUESTIONARIES:
                fragment = SurveyQuestionaries.newInstance(this, selectedPesquisa, getSurveyQuestionariesListener());
                break;

            case ANSWERS:
                fragment = SurveyAnswers.newInstance(this, selectedQuestionario, surveyHost, getSurveySurveyAnswersListener());
                break;
        }

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.survey_container, fragment, tag);
            transaction.addToBackStack(tag);

            transaction.commit();
        }
    }

    private SurveyStart.SurveyStartListener getSurveyStartListener() {
        return new SurveyStart.SurveyStartListener() {
            @Override
            public void setSelectedPesquisa(SurveyResponse.Pesquisa selectedPesquisa) {
                Survey.this.selectedPesquisa = selectedPesquisa;
            }

            @Override
            public void onEnterClick(SurveyResponse.Pesquisa pesquisa) {
                Survey.this.selectedPesquisa = pesquisa;

                // A single questionnaire leaves nothing to choose, so it is selected directly and
                // the list screen is skipped; zero or several questionnaires show the list screen.
                if (pesquisa.getQuestionarios().size() == 1) {
                    Survey.this.selectedQuestionario = pesquisa.getQuestionarios().get(0);
                    Survey.this.selectSection(Section.ANSWERS);
                } else {
                    Survey.this.selectSection(Section.QUESTIONARIES);
                }
            }
        };
    }

    private SurveyQuestionaries.SurveyQuestionariesListener getSurveyQuestionariesListener() {
        return new SurveyQuestionaries.SurveyQuestionariesListener() {
            @Override
            public void onSelectClick(SurveyResponse.Questionario selectedQuestionario) {
                Survey.this.selectedQuestionario = selectedQuestionario;
                Survey.this.selectSection(Section.ANSWERS);
            }
        };
    }

    private SurveyAnswers.SurveyAnswersListener getSurveySurveyAnswersListener() {
        return new SurveyAnswers.SurveyAnswersListener() {
            @Override
            public Boolean isSurveyAnon() {
                // Answers the fragment's anonymity question from the chosen Pesquisa.
                return selectedPesquisa.getAnonimo();
            }

            @Override
            public void onDone() {
                // For example, with three questionnaires where one required question still has no
                // answered option, this goes back to the list so the user can complete it. A
                // single-questionnaire Pesquisa always finishes here, since it has no list screen
                // to return to.
                if (selectedPesquisa.getQuestionarios().size() != 1 && !isAllAnswersFilled()) {
                    selectSection(Section.QUESTIONARIES);
                } else {
                    finish();
                    Toast.makeText(getApplicationContext(), "Obrigado por participar da pesquisa.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Reads the name of the top back-stack entry, which is a Section name, to tell which screen is
     * showing. The stack is not popped: the previous screen is selected, which pushes a new entry.
     * An empty stack makes the press do nothing, and only the start screen finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return;
        }

        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

        FragmentBase fragment = (FragmentBase) getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment instanceof SurveyStart) {
            finish();
        } else if (fragment instanceof SurveyQuestionaries) {
            selectSection(Section.START);
        } else if (fragment instanceof SurveyAnswers) {
            if (selectedPesquisa.getQuestionarios().size() == 1) {
                selectSection(Section.START);
            } else {
                selectSection(Section.QUESTIONARIES);
            }
        }
    }

    /**
     * Returns false once any required question that has at least one option has no option with a
     * non-null resposta; optional questions and questions without options are ignored. Example: a
     * required question with options A and B, neither answered, makes the result false. The break
     * only leaves the inner loop, but result never goes back to true, so later questionnaires
     * cannot change the outcome.
     */
    Boolean isAllAnswersFilled() {
        Boolean result = true;

        for (SurveyResponse.Questionario questionario : selectedPesquisa.getQuestionarios()) {
            for (SurveyResponse.Questao questao : questionario.getQuestoes()) {
                if (!questao.getObrigatoria() || questao.getOpcaos().size() <= 0) {
                    continue;
                }

                SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao> predicate = new SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao>() {
                    @Override
                    public boolean apply(SurveyResponse.OpcaoQuestao type) {
                        return type.getResposta() != null;
                    }
                };

                List<SurveyResponse.OpcaoQuestao> selectedQuestions = new ArrayList<SurveyResponse.OpcaoQuestao>(SurveyResponse.filter(questao.getOpcaos(), predicate));

                if (selectedQuestions.size() == 0) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }
}
