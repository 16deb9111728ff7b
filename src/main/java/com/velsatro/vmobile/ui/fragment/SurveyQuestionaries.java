/*
 * Lists the questionnaires of one selected Pesquisa and hands the tapped Questionario to the
 * listener, which decides what happens next. The Pesquisa and the listener are set on the instance
 * by newInstance, not put in the arguments. A back press pops the fragment back stack when it has
 * entries.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.adapter.SurveyQuestionariesAdapter;

import java.util.Observable;

public class SurveyQuestionaries extends FragmentBase implements AdapterView.OnItemClickListener {

    private SurveyResponse.Pesquisa selectedPesquisa;
    private ListView list;
    /**
     * Receives each tapped questionnaire. It is set only through newInstance.
     */
    private SurveyQuestionariesListener listener;

    public SurveyQuestionaries() {
        super();
    }

    public static Fragment newInstance(Context context, SurveyResponse.Pesquisa selectedPesquisa, SurveyQuestionariesListener listener) {
        //Create The Fragment
        Bundle bundle = new Bundle();
        SurveyQuestionaries fragment = ((SurveyQuestionaries) SurveyQuestionaries.instantiate(context, SurveyQuestionaries.class.getName(), bundle));
        fragment.listener = listener;
        fragment.selectedPesquisa = selectedPesquisa;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_questionaries, container, false);

        list = (ListView) rootView.findViewById(R.id.survey_questionaries_list);

        list.setOnItemClickListener(this);

        list.setAdapter(new SurveyQuestionariesAdapter(getActivity(), selectedPesquisa.getQuestionarios()));

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {
        // With no back stack entries, the back press does nothing here.
        if(getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter built on the Pesquisa's questionnaires, so the cast to
        // Questionario matches what the adapter holds.
        SurveyResponse.Questionario selectedQuestionario = (SurveyResponse.Questionario) parent.getItemAtPosition(position);


        listener.onSelectClick(selectedQuestionario);
    }

    public interface SurveyQuestionariesListener {
        public void onSelectClick(SurveyResponse.Questionario selectedQuestionario);
    }

}
