/*
 * Shows a survey's start screen: it loads the survey named by the id and host arguments, then
 * shows its title, its note, the anonymous option and the enter button. All content views start
 * invisible and are revealed only by showSurvey, which runs either after a successful fetch or
 * straight from selectedPesquisa when that is already set. selectedPesquisa is the shared state:
 * the enter handler, the confirmation dialog and the saved-response check all read it. Entering
 * hands the survey to the listener, which is given only through newInstance.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.survey.GetSurveyTask;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.util.Util;

import java.util.Observable;

public class SurveyStart extends FragmentBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String PARAM_SURVEY_ID = "PARAM_SURVEY_ID";
	public static final String PARAM_SURVEY_HOST = "PARAM_SURVEY_HOST";

	private Button btnEnter;
	private Button btnBack;

	private TextView textViewSubtitle;
	private TextView textViewDescription;
	private TextView textViewErrorDescription;
	private TextView checkboxDescription;
	private CheckBox checkBoxAnon;

	private SurveyResponse selectedPesquisa;
	private SurveyStartListener listener;

	public interface SurveyStartListener {
		public void setSelectedPesquisa(SurveyResponse.Pesquisa pesquisa);
		public void onEnterClick(SurveyResponse.Pesquisa pesquisa);
	}

	/**
	 * The id and host go into the arguments bundle and are read back in onCreateView; the listener
	 * is assigned straight onto the new instance instead.
	 */
	public static Fragment newInstance(Context context, String pesquisa, String host, SurveyStartListener listener){
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_SURVEY_ID, pesquisa);
		bundle.putString(PARAM_SURVEY_HOST, host);

		SurveyStart f = (SurveyStart) Fragment.instantiate(context,SurveyStart.class.getName(),bundle);

		f.listener = listener;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.survey_start,container,false);

		view.findViewById(R.id.survey_btn_back).setOnClickListener(this);
		textViewSubtitle = (TextView) view.findViewById(R.id.survey_subtitle);
		textViewDescription = (TextView) view.findViewById(R.id.survey_description);
		textViewErrorDescription = (TextView) view.findViewById(R.id.survey_error_description);
		checkboxDescription = (TextView) view.findViewById(R.id.checkbox_description);
		checkBoxAnon = (CheckBox) view.findViewById(R.id.checkBox_anon);
		btnEnter = (Button) view.findViewById(R.id.survey_btn_enter);
		btnBack = (Button) view.findViewById(R.id.survey_btn_back);

		btnBack.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor), PorterDuff.Mode.SRC_IN);

		btnEnter.setOnClickListener(this);
		// Keeps every content view hidden until a survey is loaded, so a failed or empty fetch
		// leaves only the back button and possibly the error text.
		textViewSubtitle.setVisibility(View.INVISIBLE);
		textViewDescription.setVisibility(View.INVISIBLE);
		textViewErrorDescription.setVisibility(View.INVISIBLE);
		checkboxDescription.setVisibility(View.INVISIBLE);
		checkBoxAnon.setVisibility(View.INVISIBLE);
		btnEnter.setVisibility(View.INVISIBLE);


		checkBoxAnon.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		checkBoxAnon.setOnCheckedChangeListener(this);

		String pesquisaId =  getArguments().getString(PARAM_SURVEY_ID);
		String host =  getArguments().getString(PARAM_SURVEY_HOST);

		// selectedPesquisa is set only after a successful fetch, so when the view is rebuilt for
		// the same instance it is redrawn from memory without another request.
		if(selectedPesquisa == null){
			getSurvey(pesquisaId,host);
		}else{
			showSurvey(selectedPesquisa);
		}
		return view;
	}

	private void btnBackClick(){
		getActivity().finish();
	}

	/**
	 * The progress dialog is hidden on every result. When getTo() is null nothing else is done and
	 * the screen stays blank apart from the back button.
	 */
	private void getSurvey(String pesquisaId, String host) {
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),getString(R.string.wait),null);
		new GetSurveyTask(new TaskResult(){
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				((ActivityBase)getActivity()).hideProgressDialog();
				if(taskResponse.getTo() != null){
					SurveyResponse response = (SurveyResponse)taskResponse.getTo();
					if(response.isSuccess()){
						showSurvey(response);
						// This assignment comes after showSurvey. On a first load, setChecked
						// inside showSurvey can fire onCheckedChanged, which then sees a null
						// selectedPesquisa and does not revert the box.
						selectedPesquisa = response;
					}else{
						textViewErrorDescription.setVisibility(View.VISIBLE);
						// Logs the server's error text, or a fixed message when the server gives
						// none.
						Log.e("SURVEY", response.getError() != null ? response.getError() : "Não foi possível carregar a pesquisa.");
					}
				}
			}}).execute(pesquisaId,host);
	}

	private void showSurvey(SurveyResponse response){

		textViewSubtitle.setVisibility(View.VISIBLE);
		textViewDescription.setVisibility(View.VISIBLE);
		textViewErrorDescription.setVisibility(View.INVISIBLE);
		// The box is shown only when anonymous answers are allowed, but its checked state is still
		// set from the survey below either way.
		if(response.getPesquisa().getPermiteAnonimo()){
			checkBoxAnon.setVisibility(View.VISIBLE);
			checkboxDescription.setVisibility(View.VISIBLE);
		}
		btnEnter.setVisibility(View.VISIBLE);
		checkBoxAnon.setChecked(response.getPesquisa().getAnonimo());

		textViewSubtitle.setText(response.getPesquisa().getDescricao());
		// When Util.isNull rejects the note, the description view is hidden again instead of
		// showing empty text.
		if(!Util.isNull(response.getPesquisa().getObservacao())){
			textViewDescription.setText(response.getPesquisa().getObservacao());
		}else{
			textViewDescription.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onClick(View vi) {
		switch (vi.getId()) {
		case R.id.survey_btn_enter:
			// Choosing anonymous needs confirmation first. Cancel unchecks the box and OK marks
			// the survey anonymous before handing it over. With the box unchecked, the survey is
			// handed over at once.
			if(checkBoxAnon.isChecked()){
				((ActivityBase) getActivity()).showConfirmation("Pesquisa", "Se marcar a opção \"anônimo\" não será possível voltar ao questionário posteriormente. Deseja proseguir ? ", getString(R.string.cancel), new Runnable() {
					@Override
					public void run() {
						// Unchecking goes through onCheckedChanged, so if saved responses exist
						// the box is flipped back to checked.
						checkBoxAnon.setChecked(false);
					}
				}, getString(R.string.ok), new Runnable() {
					@Override
					public void run() {
						// Writes the anonymous flag into the loaded model itself, so the listener
						// receives the survey with it already set.
						selectedPesquisa.getPesquisa().setAnonimo(true);
						listener.onEnterClick(selectedPesquisa.getPesquisa());
					}
				});
			}else{
				listener.onEnterClick(selectedPesquisa.getPesquisa());
			}
			break;
		case R.id.survey_btn_back:
			btnBackClick();
			break;
		}
	}
	@Override
	public void update(Observable observable, Object data) {
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Once any question has saved responses, the anonymous choice is locked: a toast explains
		// this and the box is put back. That nested setChecked does not re-enter this method,
		// because CompoundButton skips listener calls made while it is already notifying.
		if(existsQuestionariesResponses()){
			Toast.makeText(getActivity(), R.string.survey_valid_anonymous_change, Toast.LENGTH_SHORT).show();
			checkBoxAnon.setChecked(!isChecked);
		}
	}
	/**
	 * Returns true at the first question whose saved-response list is non-empty, and false when no
	 * survey is loaded or no question has any. For example, with questionnaire A's questions all
	 * empty and questionnaire B's first question holding one saved answer, it returns true at that
	 * question.
	 */
	private boolean existsQuestionariesResponses(){
		boolean hasResponse = false;
		if(selectedPesquisa == null)
			return hasResponse;

		for (SurveyResponse.Questionario questionario : selectedPesquisa.getPesquisa().getQuestionarios()) {
			for (SurveyResponse.Questao questao : questionario.getQuestoes()) {
				hasResponse = questao.getWSSavedRespostas() != null && questao.getWSSavedRespostas().size() > 0;
				if(hasResponse) return true;
			}
		}
		return hasResponse;
	}
}
