/*
 * Binds the options of one survey question to check-box rows and enforces how many may be chosen
 * when one is clicked. An answered option carries the answer "1" and an unanswered one carries
 * null. Each click writes this both to the clicked option and to the matching option of the
 * question returned by getSourceObject. For types "V" and "A", a click is refused once the other
 * answered options reach the question's maximum. For any other type, a click acts as a single
 * choice that clears the other rows shown in the list.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;

import java.util.ArrayList;

/** 
 * Classe que representa o adapter que será resposnavel
 * por controlar o popular o list de opcoes a serem respondidas
 * para uma determinada questao
 *
 */
public class SurveyAnswersOptionsAdapter extends BaseAdapter {
	
	public static class ViewHolder {
		public TextView opcaoTitle;
		public CheckBox opcaoCheck;
	}

	private Context context;
	private SurveyResponse.Questao questao;
	private LayoutInflater inflater;
	
	public SurveyAnswersOptionsAdapter (Context context, SurveyResponse.Questao questao) {
		this.context = context;
		this.questao = questao;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public int getCount() {
		return questao.getOpcaos().size();
	}

	@Override
	public Object getItem(int position) {
		return questao.getOpcaos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return questao.getOpcaos().get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		SurveyResponse.OpcaoQuestao opcao = this.questao.getOpcaos().get(position);
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(this.getLayoutToInflate(), parent, false);
			view.setTag(viewHolder);
			this.initViewHolder(view, viewHolder, opcao);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		this.configureViewHolder(opcao, viewHolder, position);
		return view;
	}
	
	protected void initViewHolder(View view, ViewHolder viewHolder, SurveyResponse.OpcaoQuestao opcao) {
		viewHolder.opcaoTitle = (TextView)view.findViewById(R.id.survey_answer_option_description);
		viewHolder.opcaoCheck = (CheckBox)view.findViewById(R.id.survey_answer_check_option);
		
		// Definimos tipo de imagem baseado no tipo de questão
		if (this.questao.getTipo().equals("V")) {
			// The background is chosen once, at inflate time, from the question type; each adapter
			// instance serves a single question.
			viewHolder.opcaoCheck.setBackgroundResource(R.drawable.checkbox_settings);
		} else {
			viewHolder.opcaoCheck.setBackgroundResource(R.drawable.radiobutton_settings);
		}

		viewHolder.opcaoCheck.getBackground().setColorFilter(this.context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		// The position is read from the tag written in configureViewHolder, so a recycled row acts
		// on the option it shows at that moment.
		viewHolder.opcaoCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final CheckBox check = (CheckBox)v;
				final SurveyResponse.OpcaoQuestao opcaoClicada = questao.getOpcaos().get((Integer)check.getTag());
				// Matches options, other than the clicked one, that already hold an answer.
				SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao> predicate = new SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao>() {

					@Override
					public boolean apply(SurveyResponse.OpcaoQuestao type) {
						return 
							type.getResposta() != null &&
							!type.getIdOpcao().equals(opcaoClicada.getIdOpcao());
					}
					
				};
				
				ArrayList<SurveyResponse.OpcaoQuestao> arr = new ArrayList<SurveyResponse.OpcaoQuestao>(SurveyResponse.filter(questao.getOpcaos(), predicate));
				Boolean permitirResponder = false; 
				
				// With a maximum of 2 and two other options answered, 2 < 2 is false and the click
				// is refused; with one other option answered, it is kept.
				if (questao.getTipo().equals("V") ||
					questao.getTipo().equals("A"))
					permitirResponder = arr.size() < questao.getMaxRespostas();
				else
					permitirResponder = true;

				// A refused click unchecks the box before the answer is stored, so the option
				// and the source question keep no answer for it.
				if (!permitirResponder)
					check.setChecked(false);
				// Stores "1" for a checked box and null otherwise.
				opcaoClicada.setResposta(check.isChecked() ? "1" : null);
				SurveyResponse.Questao questaoSource = questao.getSourceObject();
				
				// The source question's option is matched either by the same id reference or by
				// equal ids, and only the first match is updated.
				for (SurveyResponse.OpcaoQuestao opt : questaoSource.getOpcaos()) {
					if (opt.getIdOpcao() == opcaoClicada.getIdOpcao()
							|| (opt.getIdOpcao() != null && opt.getIdOpcao().equals(opcaoClicada.getIdOpcao()))) {
						opt.setResposta(check.isChecked() ? "1" : null);
						break;
					}
				}
				
				if (permitirResponder) {
					if (!questao.getTipo().equals("V") &&
							!questao.getTipo().equals("A")){
						
						// Assumes the check box sits directly in the row's root view and that the
						// row sits directly in the ListView.
						ListView list = (ListView)v.getParent().getParent();
						// getChildCount counts only the rows currently attached to the list, so
						// the loop visits just those rows.
						int total = list.getChildCount();
						
						for (int i = 0 ; i < total ; ++i) {
							View view = list.getChildAt(i);
							final CheckBox c = (CheckBox)view.findViewById(R.id.survey_answer_check_option);
							final SurveyResponse.OpcaoQuestao ins = questao.getOpcaos().get((Integer)c.getTag());
							
							// Each other row is unchecked and its option's answer is cleared,
							// leaving the clicked option as the only answer among those rows.
							if (ins.getIdOpcao() != opcaoClicada.getIdOpcao()) {
								c.setChecked(false);
								ins.setResposta(null);
							}
						}
					}
				} else {
					check.setChecked(false);
				}
			}
		});
	}
	
	private static int getImageId(Context context, String imageName) {
	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
	protected void configureViewHolder(SurveyResponse.OpcaoQuestao subCateg, ViewHolder viewHolder, int position) {
		viewHolder.opcaoTitle.setText(subCateg.getDescricao());
		viewHolder.opcaoCheck.setChecked(subCateg.getResposta() != null);
		// The click listener uses this position tag to find the option.
		viewHolder.opcaoCheck.setTag(position);
	}
	
	protected int getLayoutToInflate() {
		return R.layout.list_survey_answer_subitem_f;
	}
}
