/*
 * Shows each question of the questionnaire held in a SetSurveyAnswerRequest as one list row.
 * Depending on the question type, the row shows either a nested list of options, bound to a new
 * SurveyAnswersOptionsAdapter, or an edit field. When the keyboard is closed with back, the edit
 * field's text is written back to the question. A caption under the statement gives the answer
 * limit or whether the question is required, or is hidden. Answers are stored directly on the
 * question objects, so the request passed in changes while the user fills in the form.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomListView;

public class SurveyAnswersAdapter extends BaseAdapter {
    
	/**
	 * Holds the row views found at inflate time, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView questaoNumberTitle;
		public TextView questaoEnunciadoTile;
		public TextView questaoMaxRespostasTitle;
		public CustomListView respostasListView;
		public CustomEditText questaoRespostaAbertaEdit;
	}

	private Context context;
	private SetSurveyAnswerRequest answer;
	private LayoutInflater inflater;
	private CustomListView mList;
	
	public SurveyAnswersAdapter (Context context, SetSurveyAnswerRequest answer, CustomListView list) {
		this.context = context;
		this.answer = answer;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
	}
	

	@Override
	public int getCount() {
		return answer.getQuestionario().getQuestoes().size();
	}

	@Override
	public Object getItem(int position) {
		return answer.getQuestionario().getQuestoes().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the hashCode of each question object.
		return answer.getQuestionario().getQuestoes().get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(this.getLayoutToInflate(), parent, false);
			view.setTag(viewHolder);
			this.initViewHolder(view, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		this.configureViewHolder(answer.getQuestionario().getQuestoes().get(position), viewHolder, position);
		return view;
	}
	
	protected void initViewHolder(View view, ViewHolder viewHolder) {
		viewHolder.questaoNumberTitle = (TextView)view.findViewById(R.id.questao_number_description);
		viewHolder.questaoEnunciadoTile = (TextView)view.findViewById(R.id.survey_question_title);
		viewHolder.questaoMaxRespostasTitle = (TextView)view.findViewById(R.id.questao_max_respostas_description);
		viewHolder.respostasListView = (CustomListView)view.findViewById(R.id.survey_answers_options_list);
		
		viewHolder.questaoRespostaAbertaEdit = (CustomEditText)view.findViewById(R.id.survey__answer_edt_question);
		// The position comes from the tag set in configureViewHolder for type "A" questions, so
		// the listener writes to whichever question the recycled row shows at that moment.
		viewHolder.questaoRespostaAbertaEdit.setCustomEditTextListener(new CustomEditText.CustomEditTextListener() {
			
			@Override
			public void onImeBack(CustomEditText ctl, String text) {
			
				// Recupera na posicao a resposta
				SurveyResponse.Questao questaoErrada = answer.getQuestionario().getQuestoes().get((Integer)ctl.getTag());
				questaoErrada.setResposta(ctl.getText().toString());
			}
		});
		viewHolder.questaoRespostaAbertaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (!hasFocus) {
					final CustomEditText ctl = (CustomEditText)v.findViewById(R.id.survey__answer_edt_question);
				}
			}
		});
	}
	
	protected void configureViewHolder(SurveyResponse.Questao questao, ViewHolder viewHolder, int position) {
		// The order is padded to two digits, so order 3 shows "Questão 03".
		viewHolder.questaoNumberTitle.setText(String.format("Questão %02d", questao.getOrdem()));
		viewHolder.questaoEnunciadoTile.setText(questao.getEnunciado());
		String maxRespostasTexto;
		viewHolder.respostasListView.setExpanded(true);
		
		// Type "V" gets an options list with a limit caption, and type "A" gets the edit field
		// with no caption. Any other type gets a single-choice options list with a required or
		// not-required caption.
		if (questao.getTipo().equals("V")) {
			maxRespostasTexto = String.format("Selecione até %d opções", questao.getMaxRespostas());
			
			// A new options adapter is built on every bind, so the nested list shows this
			// question's options even in a recycled row.
			viewHolder.respostasListView.setAdapter(new SurveyAnswersOptionsAdapter(this.context, questao));
			viewHolder.respostasListView.setVisibility(View.VISIBLE);
			viewHolder.questaoRespostaAbertaEdit.setVisibility(View.INVISIBLE);
		} else if (questao.getTipo().equals("A")) {
			maxRespostasTexto = null;
			
			viewHolder.respostasListView.setVisibility(View.INVISIBLE);
			viewHolder.questaoRespostaAbertaEdit.setVisibility(View.VISIBLE);
			// Keeps the question's position on the edit field for the back-key listener.
			viewHolder.questaoRespostaAbertaEdit.setTag(position);
			viewHolder.questaoRespostaAbertaEdit.setVisibility(View.VISIBLE);
			// Clearing the text when there is no answer stops a recycled row from showing another
			// question's answer.
			if (questao.getResposta() != null) 
				viewHolder.questaoRespostaAbertaEdit.setText(questao.getResposta());
			else
				viewHolder.questaoRespostaAbertaEdit.setText("");
		} else {
			maxRespostasTexto = String.format("%s.", questao.getObrigatoria() ? "Obrigatória" : "Não obrigatória");
			// Forces the limit to one on the question object itself, which the options adapter
			// reads when it decides whether a click is kept.
			questao.setMaxRespostas(1);
			
			viewHolder.respostasListView.setAdapter(new SurveyAnswersOptionsAdapter(this.context, questao));
			viewHolder.respostasListView.setVisibility(View.VISIBLE);
			viewHolder.questaoRespostaAbertaEdit.setVisibility(View.INVISIBLE);
		}
		
		
		// When there is no caption the view is set to GONE, so it takes no space in the row.
		if (maxRespostasTexto != null) {
			viewHolder.questaoMaxRespostasTitle.setText(maxRespostasTexto);
			viewHolder.questaoMaxRespostasTitle.setVisibility(View.VISIBLE);
		} else {
			viewHolder.questaoMaxRespostasTitle.setVisibility(View.GONE);
		}
	}


	/**
	 * A subclass may return a different layout, as long as it contains the same view ids.
	 */
	protected int getLayoutToInflate() {
		return R.layout.list_survey_answer_item;
	}
}
