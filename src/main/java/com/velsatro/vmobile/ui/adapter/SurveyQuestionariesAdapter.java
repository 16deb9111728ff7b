/*
 * Lists questionnaires by their description, one text row each, keeping a holder in each row's tag
 * so that recycled rows skip view lookups.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;

import java.util.List;

/** 
 * Classe que representa o adapter que será resposnavel
 * por controlar o popular o list de questionarios
 *
 */
public class SurveyQuestionariesAdapter extends BaseAdapter {
	
	private static class ViewHolder {
		private TextView name;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<SurveyResponse.Questionario> mQuestionarios;
	
	public SurveyQuestionariesAdapter (Context context, List<SurveyResponse.Questionario> questionarios) {
		this.context = context;
		this.mQuestionarios = questionarios;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mQuestionarios.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionarios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the hashCode of each questionnaire object.
		return mQuestionarios.get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		
		// A fresh row is inflated and given a new holder; a recycled row reuses the holder stored
		// in its tag, and both are then bound.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(this.getLayoutToInflate(), parent, false);
			view.setTag(viewHolder);
			this.initViewHolder(view, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		this.configureViewHolder(mQuestionarios.get(position), viewHolder, position);
		return view;
	}
	
	protected void initViewHolder(View view, ViewHolder viewHolder) {
		viewHolder.name = (TextView)view.findViewById(R.id.list_survey_questionary_item_title);
	}
	
	/**
	 * Called on every bind, so the description always replaces the recycled row's text.
	 */
	protected void configureViewHolder(SurveyResponse.Questionario questionario, ViewHolder viewHolder, int position) {
		viewHolder.name.setText(questionario.getDescricao());
	}
	
	/**
	 * A subclass may supply another layout, as long as it holds
	 * list_survey_questionary_item_title.
	 */
	protected int getLayoutToInflate() {
		return R.layout.list_survey_questionary_item;
	}
}
