/*
 * Records one questionnaire answer per evaluated item (avaliado), stepping through them with
 * previous and next buttons. answers holds one SetSurveyAnswerRequest per index, and
 * answerCurrentIndex picks the one bound to the list adapter. Each move saves the current request
 * with SetSurveyTask to surveyHost, changes the index, creates the request for a new index when
 * needed, and refreshes the labels, the counter and the adapter. At the last index, or when there
 * are no evaluated items, next saves, shows the result, and calls listener.onDone once the message
 * is dismissed. Unanswered required questions either block the move or ask for confirmation,
 * depending on ConfigHelper.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.survey.SetSurveyTask;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SetSurveyResponse;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.adapter.SurveyAnswersAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SurveyAnswers extends FragmentBase implements View.OnClickListener {

    private TextView quetionaryNameTextView;
    private TextView avaliadoNameTextView;
    private TextView avalidosCountTextView;

    private CustomListView answersListView;
    private SurveyResponse.Questionario selectedQuestionario;


    private SurveyAnswersListener listener;

    private Button btnPrevious;
    private Button btnNext;

    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentTotalItemCount;

    /**
     * Position i holds the request for evaluated item i. Entries are only ever appended, by
     * addAnswer.
     */
    private List<SetSurveyAnswerRequest> answers;
    private String surveyHost;

    /**
     * Creates the list on first use, so callers never get null.
     */
    public List<SetSurveyAnswerRequest> getAnswers() {
        if(answers == null){
            answers = new ArrayList<>();
        }
        return answers;
    }

    public void setAnswers(List<SetSurveyAnswerRequest> answers) {
        this.answers = answers;
    }

    public Integer getAnswerCurrentIndex() {
        return answerCurrentIndex;
    }

    public void setAnswerCurrentIndex(Integer answerCurrentIndex) {
        this.answerCurrentIndex = answerCurrentIndex;
    }

    private Integer answerCurrentIndex;


    /**
     * Reuses the request already stored at this index, or builds a new one and appends it. For
     * example, with two stored entries and index 2, the test 2 >= 3 fails and a new request lands
     * at position 2. Appending puts it at the right index only when index equals the list size,
     * which holds because next moves forward by one.
     */
    private void addAnswer(Integer currentIndex){
        SurveyResponse.Inscricao selectedAvaliado = null;
        SetSurveyAnswerRequest currentAnswer;

        if(getAnswers().size() >= (currentIndex+1)){
            currentAnswer = getAnswers().get(currentIndex);
        }
        else {
            currentAnswer = null;
        }


        if(currentAnswer == null) {

            // With no evaluated items, the evaluated item stays null and the questionnaire copy
            // gets a null code.
            if (selectedQuestionario.getAvaliados() != null && selectedQuestionario.getAvaliados().size() > 0) {
                selectedAvaliado = (SurveyResponse.Inscricao) selectedQuestionario.getAvaliados().get(currentIndex);
            }

            SetSurveyAnswerRequest requestAnwser = new SetSurveyAnswerRequest();

            requestAnwser.setAvaliado(selectedAvaliado);

            // The anonymous flag is read from the listener once, when the request is created.
            requestAnwser.setAnonimo(listener.isSurveyAnon());


            // Each request carries its own questionnaire from copyWithAvaliado.
            // checkAllAnswersFilled reads the questions from there, not from selectedQuestionario.
            requestAnwser.setQuestionario(selectedQuestionario.copyWithAvaliado(selectedAvaliado != null ? selectedAvaliado.getCodObjetoAvaliado() : null));
            getAnswers().add(requestAnwser);
        }


    }


    public SurveyAnswers() {
        super();
    }

    /**
     * The questionnaire, host and listener are set directly on the instance and are not put in the
     * argument bundle.
     */
    public static Fragment newInstance(Context context, SurveyResponse.Questionario selectedQuestionario, String surveyHost, SurveyAnswersListener listener) {
        Bundle bundle = new Bundle();
        SurveyAnswers fragment = ((SurveyAnswers) Fragment.instantiate(context, SurveyAnswers.class.getName(), bundle));
        fragment.listener = listener;
        fragment.selectedQuestionario = selectedQuestionario;
        fragment.surveyHost = surveyHost;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_answers, container, false);

        quetionaryNameTextView = (TextView) rootView.findViewById(R.id.survey_answers_title);
        avaliadoNameTextView = (TextView) rootView.findViewById(R.id.survey_answer_avaliado_name);
        answersListView = (CustomListView) rootView.findViewById(R.id.survey_answers_list);

        btnPrevious = (Button) rootView.findViewById(R.id.survey_btn_prev);

        avalidosCountTextView = (TextView) rootView.findViewById(R.id.avaliados_count_description);

        btnNext = (Button) rootView.findViewById(R.id.survey_btn_next);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);



        // The index starts at 0 and the first request is created before the button and counter
        // setup reads it.
        answerCurrentIndex = 0;
        addAnswer(answerCurrentIndex);


        setCorrectPreviousButtonTitle();
        setCorrectNextButtonTitle();

        quetionaryNameTextView.setText(selectedQuestionario.getDescricao());

        // The evaluated item's name and the counter are hidden when there are no evaluated items
        // or the object type is "G", compared without regard to case.
        if(selectedQuestionario.getAvaliados().size() == 0 || selectedQuestionario.getTipoObjetoAvaliado().equalsIgnoreCase("G")) {
            avaliadoNameTextView.setVisibility(View.GONE);
            avalidosCountTextView.setVisibility(View.INVISIBLE);
        }

        answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), getAnswers().get(answerCurrentIndex), answersListView));

        return rootView;
    }

    /**
     * Hides the previous button at index 0 or when there are no evaluated items. Also writes the
     * counter, so index 0 of 3 items reads "1 de 3".
     */
    void setCorrectPreviousButtonTitle(){
        if(selectedQuestionario.getAvaliados().size() > 0){
            if(answerCurrentIndex == 0){
                btnPrevious.setVisibility(View.INVISIBLE);
            }
            else {
                btnPrevious.setVisibility(View.VISIBLE);
            }
        }
        else {
            btnPrevious.setVisibility(View.INVISIBLE);
        }

        avalidosCountTextView.setText(String.format("%d de %d", answerCurrentIndex + 1, selectedQuestionario.getAvaliados().size()));

    }


    /**
     * Labels next as "Concluir" at the last index or with no evaluated items, and "Próximo"
     * otherwise. When there are items, it also shows the current item's name with an animation and
     * scrolls the answers back to the top.
     */
    void setCorrectNextButtonTitle(){
        if(selectedQuestionario.getAvaliados().size() > 0){
            if(answerCurrentIndex == selectedQuestionario.getAvaliados().size() - 1){
                btnNext.setText("Concluir");
            }
            else {
                btnNext.setText("Próximo");
            }

            avaliadoNameTextView.setText(selectedQuestionario.getAvaliados().get(answerCurrentIndex).getDescricaoObjetoAvaliado());
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.toptobottom);
            avaliadoNameTextView.startAnimation(animation);
            answersListView.smoothScrollToPosition(0);
        }
        else {
            btnNext.setText("Concluir");
        }


    }

    /**
     * Saves the current answer before moving back; the index changes without waiting for the
     * save, and a failed save is shown when its result arrives.
     */
    void previousButtonTouched(){

        saveSurvey(new SaveSurveyListener() {
            @Override
            public void onComplete(Boolean success) {
                if (!success) {
                    ((ActivityBase) getActivity()).showInformation("Pesquisa", "Ocorreu um erro ao tentar salvar esta pesquisa.", getString(R.string.ok), null);
                }
            }
        });

        // saveSurvey has already serialized the request at the old index, so changing the index
        // now does not change what is sent.
        answerCurrentIndex = answerCurrentIndex - 1;

        setCorrectPreviousButtonTitle();
        setCorrectNextButtonTitle();

        // Going back always finds an existing request, since every earlier index was created on
        // the way forward.
        answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), getAnswers().get(getAnswerCurrentIndex()), answersListView));

    }

    void nextButtonTouched(){


        // Runs when the user may move on. At or past the last index, it disables next, saves,
        // shows the result, and calls onDone after OK. Otherwise it saves the current request and
        // advances.
        SurveyListener confirmListener = new SurveyListener() {
            @Override
            public void onConfirm(Boolean response) {

                if(response){
                    if(answerCurrentIndex >= selectedQuestionario.getAvaliados().size() - 1){
                        btnNext.setEnabled(false);
                        saveSurvey(new SaveSurveyListener() {
                            @Override
                            public void onComplete(Boolean success) {
                                String message = success ? "Pesquisa salva." : "Ocorreu um erro ao tentar salvar esta pesquisa.";

                                ((ActivityBase) getActivity()).showInformation("Pesquisa", message, getString(R.string.ok), new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDone();
                                    }
                                });
                            }
                        });
                        return;
                    }

                    saveSurvey(new SaveSurveyListener() {
                        @Override
                        public void onComplete(Boolean success) {
                            if (!success) {
                                ((ActivityBase) getActivity()).showInformation("Pesquisa", "Ocorreu um erro ao tentar salvar esta pesquisa.", getString(R.string.ok), null);
                            }
                        }
                    });

                    answerCurrentIndex = answerCurrentIndex + 1;


                    // Creates the request for the new index unless one was already stored from an
                    // earlier visit.
                    addAnswer(answerCurrentIndex);


                    setCorrectPreviousButtonTitle();
                    setCorrectNextButtonTitle();

                    // The answers field is non-null here, because getAnswers created it during
                    // onCreateView.
                    answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), answers.get(answerCurrentIndex), answersListView));

                }

            }
        };


        // When every required question has an answer, the current request is saved first, with its
        // result ignored.
        if(checkAllAnswersFilled()){

            saveSurvey(new SaveSurveyListener() {
                @Override
                public void onComplete(Boolean success) {

                }
            });


            if(selectedQuestionario.getAvaliados().size() > 0 || selectedQuestionario.getAvaliados().size() == 0){

                btnNext.setEnabled(false);

                // This is the finishing case: the last index, or no evaluated items. Next stays
                // disabled while the final save runs, and onDone follows the message.
                if(answerCurrentIndex == selectedQuestionario.getAvaliados().size() - 1 || selectedQuestionario.getAvaliados().size() == 0){
                    saveSurvey(new SaveSurveyListener() {
                        @Override
                        public void onComplete(Boolean success) {
                            String msg = "Pesquisa salva.";

                            if(!success){
                                msg = "Ocorreu um erro ao tentar salvar esta pesquisa.";
                            }

                            final String message = msg;

                            ((ActivityBase) getActivity()).showInformation("Pesquisa", message, getString(R.string.ok), new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDone();
                                }
                            });
                        }
                    });
                    return;
                }
                else {
                    // For other indexes next is enabled again, and the move forward goes through
                    // confirmListener.
                    btnNext.setEnabled(true);
                }

            }

            confirmListener.onConfirm(true);

        }
        else {
            // The config flag decides whether the user may confirm and move on anyway, or is only
            // informed and stays on the current index.
            if(ConfigHelper.getVapAllowProcessRequired()){
                ((ActivityBase) getActivity()).showConfirmation("Pesquisa",
                        "Existem questões obrigatórias não respondidas. Deseja proseguir ? ",
                        getString(R.string.ok), new Runnable() {
                            @Override
                            public void run() {
                                confirmListener.onConfirm(true);
                            }
                        }, getString(R.string.cancel), new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
            }
            else {
                ((ActivityBase) getActivity()).showInformation("Pesquisa",
                        "Existem questões obrigatórias não respondidas.",
                        "OK",new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

        }

    }

    /**
     * Looks at the questions of the current request's own questionnaire. A required question fails
     * when it has options but none has a non-null getResposta. A required question with no options
     * is not checked. For example, a required question whose three options all have null answers
     * makes the result false and ends the loop.
     */
    Boolean checkAllAnswersFilled(){
        SetSurveyAnswerRequest currentRequest = answers.get(answerCurrentIndex);
        SurveyResponse.Questionario currentSurvey = currentRequest.getQuestionario();

        Boolean response = true;

        for(SurveyResponse.Questao questao : currentSurvey.getQuestoes()){

            if(questao.getObrigatoria()){
                if(questao.getOpcaos().size() > 0){

                    SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao> filterPredicate = new SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao>(){
                        @Override
                        public boolean apply(SurveyResponse.OpcaoQuestao input) {
                            return input.getResposta() != null;
                        }
                    };

                    List<SurveyResponse.OpcaoQuestao> filteredOpcaoQuestao = new ArrayList<SurveyResponse.OpcaoQuestao>(SurveyResponse.filter(questao.getOpcaos(), filterPredicate));


                    if(filteredOpcaoQuestao.size() == 0){
                        response = false;
                        break;
                    }
                }
            }

        }

        return response;
    }



    /**
     * Sends the current request, serialized with toString, to surveyHost. The listener receives
     * true only when the response's isSuccess is true.
     */
    private void saveSurvey(final SaveSurveyListener listener){

        SetSurveyTask task = new SetSurveyTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                SetSurveyResponse setResponse = (SetSurveyResponse) response.getTo();

                if(setResponse.isSuccess()){
                    listener.onComplete(true);

                }
                else {
                    listener.onComplete(false);
                }

            }
        });

        // The request is chosen and serialized at call time, so later index changes do not affect
        // this save.
        task.execute(getAnswers().get(answerCurrentIndex).toString(), this.surveyHost);
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }


    /**
     * Routes the two navigation buttons, which both use this fragment as their click listener.
     */
    @Override
    public void onClick(View view) {
        // Handle clicks for button
        switch (view.getId()) {
            case R.id.survey_btn_next:
                nextButtonTouched();
                break;
            case R.id.survey_btn_prev:
                previousButtonTouched();
                break;
            default:
                break;
        }
    }

    /**
     * onDone is called after the final save message is dismissed. isSurveyAnon is read each time a
     * new request is built.
     */
    public interface SurveyAnswersListener {
        public void onDone();
        public Boolean isSurveyAnon();

    }

    /**
     * Receives whether the user may move past the current evaluated item.
     */
    public interface SurveyListener {
        public void onConfirm(Boolean response);
    }

    /**
     * Receives whether the save task reported success.
     */
    public interface SaveSurveyListener {
        public void onComplete(Boolean success);
    }
}
