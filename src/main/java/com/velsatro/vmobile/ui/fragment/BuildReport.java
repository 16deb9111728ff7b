/*
 * Shows a form for one report's parameters and asks the host activity to build the report with the
 * values entered. newInstance passes the report and its parameter response as strings in the
 * arguments. onCreateView parses them back with createByJson, reads credentials and context from
 * the Home activity, and calls makeUserInterface, which adds one row per parameter and records
 * each input view in userViews with a Param in its tag. Lookup parameters get a button that opens
 * a choice dialog filling a shared list of codes; the others get an EditText, hidden when
 * bindParameters supplies a fixed value. On the show button, makeRequestParams turns userViews
 * into a JSON object string, and buildReport starts the activity's task behind a cancellable
 * progress dialog.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.LookupTable;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.StringTokenizer;

public class BuildReport extends FragmentBase implements View.OnClickListener {
	/**
	 * Assigned directly by newInstance rather than carried in the arguments bundle.
	 */
	private OnBuildReportCancel onBuildReportCancel;
	
	public final static String PARAM_REPORT="PARAM_REPORT";
	public final static String PARAM_REPORTPARAM_RESPONSE="PARAM_REPORTPARAM_RESPONSE";
	
	private UserCredentials credentials;
	private Report report;
	private ContextResponse.EducationalContext educationalContext;
	private ReportParamResponse reportParamResponse;
	/**
	 * Input views in the order of the report's parameters; makeRequestParams reads them back in
	 * this order and casts each tag to Param.
	 */
	private List<View> userViews;
	
	public static Fragment newInstance(Context context, Report report, ReportParamResponse reportParamResponse, OnBuildReportCancel onBuildReportCancel) {

		Bundle bundle = new Bundle();
		bundle.putString(PARAM_REPORT, report.toString());
		bundle.putString(PARAM_REPORTPARAM_RESPONSE, reportParamResponse.toString());
		
		// Fragment.instantiate attaches the bundle as the fragment's arguments, which onCreateView
		// reads back under the same keys.
		BuildReport fragment = (BuildReport) Fragment.instantiate(context, BuildReport.class.getName(), bundle);
		fragment.onBuildReportCancel = onBuildReportCancel;
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.build_report, container, false);
				
		// Both arguments were written with toString in newInstance and are parsed here with
		// createByJson. The activity must be a Home for the casts below.
		report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);
		credentials = ((Home)getActivity()).getCredentials();
		educationalContext = ((Home)getActivity()).getCurrentContext();
		reportParamResponse = ReportParamResponse.createByJson(getArguments().getString(PARAM_REPORTPARAM_RESPONSE), ReportParamResponse.class);

		TextView txtTitle = (TextView)v.findViewById(R.id.build_report_txt_title);
		Button btn = (Button)v.findViewById(R.id.build_report_btn_show);
		btn.setOnClickListener(this);
		
		txtTitle.setText(report.getDescricao().toUpperCase());
		makeUserInterface(v);

		return v;
	}
	
	/**
	 * Turns a size given in dp into pixels for this screen; 150 on a screen of density 2 yields
	 * 300.
	 */
	private int convertToDP(int value){
	int valueInDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	return valueInDp;
	}
	
	private Button makeButton(String title){
		Button btn = new Button(getActivity());
		btn.setLayoutParams(new ViewGroup.LayoutParams(convertToDP(150), convertToDP(35)));
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_corner));
		btn.setText(title);
		btn.setTextSize(11);
		btn.setTextColor(getResources().getColor(R.color.default_navbar_textcolor));
		btn.setEllipsize(TextUtils.TruncateAt.END);
		return btn;
	}
	
	private EditText makeEditText(String title){
		EditText edt = new EditText(getActivity());

		edt.setLayoutParams(new ViewGroup.LayoutParams(convertToDP(150), convertToDP(35)));
		edt.setTextColor(getResources().getColor(R.color.default_navbar_color));
		edt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		edt.setHint(title);
		edt.setHintTextColor(getResources().getColor(R.color.default_navbar_color));
		
		return edt;
	}
	
	/**
	 * Opens a date picker preset to the field's current dd/MM/yyyy text, or to today when the
	 * field is empty.
	 */
	private void showDatePickerDialog(final EditText editText){
		String s = editText.getText().toString();
		int day;
		int month;
		int year;
		if (s!=null && s.length()>0){
			StringTokenizer token = new StringTokenizer(s, "/");
			day = Integer.parseInt(token.nextToken());
			// DatePickerDialog counts months from 0, so a typed month 03 becomes 2 here.
			month = Integer.parseInt(token.nextToken())-1;
			year = Integer.parseInt(token.nextToken());
		}else{
			final Calendar calendar = Calendar.getInstance();
			day   = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year  = calendar.get(Calendar.YEAR);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                    int selectedMonth, int selectedDay) {
                try
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    
                    // Writes back the same dd/MM/yyyy layout that this method and
                    // makeRequestParams parse.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    editText.setText(sdf.format(calendar.getTime()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, year, month, day);
		
		datePickerDialog.show();
	}
	
	/**
	 * Creates dialog for parameters
	 */	
	private AlertDialog makeDialog(final Button button, final ReportParam reportParam, final List<String> values){
		// The values list belongs to the parameter's row and outlives each dialog, so every button
		// click builds a fresh dialog over the same selection.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(reportParam.getTitulo());
		builder.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK rebuilds the caption from the descriptions of the selected codes, in
				// lookup-table order. With A and C selected out of A, B, C it becomes "descA,
				// descC" once the trailing ", " is cut, then it is ellipsized to the button width
				// less 20 px.
				String caption = "";
				if (!values.isEmpty()){
					for (int i=0; i<reportParam.getLookupTable().size(); i++){
						if (values.contains(reportParam.getLookupTable().get(i).getCodigo())){
							caption+=reportParam.getLookupTable().get(i).getDescricao()+", ";
						}
					}
					caption = caption.substring(0, caption.length()-2);
					button.setText(TextUtils.ellipsize(caption, new TextPaint(), button.getWidth()-20, TextUtils.TruncateAt.END));
				} else {
					button.setText(getString(R.string.user_params_selecione));
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.user_params_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the whole selection, including choices confirmed in earlier
				// dialogs, and resets the caption.
				if (!values.isEmpty())
					values.clear();
				button.setText(getString(R.string.user_params_selecione));
			}
		});

		final boolean[] itemsChecked;
		final String[] itens;
		if (reportParam.isMultiSelection()){
			itens = new String[reportParam.getLookupTable().size()+1];
			itemsChecked = new boolean[reportParam.getLookupTable().size()+1];
			itens[0] = "TODOS";
			itemsChecked[0] = true;
			for (int i=0; i<reportParam.getLookupTable().size(); i++){
				itens[i+1] = reportParam.getLookupTable().get(i).getDescricao();
				itemsChecked[i+1] = values.contains(reportParam.getLookupTable().get(i).getCodigo());
				if (!itemsChecked[i+1]) itemsChecked[0] = false;
			}
			builder.setMultiChoiceItems(itens, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id, boolean value) {
					ListView listView = ((AlertDialog)dialog).getListView();
					if (id==0){ // ON/OFF TODOS
						for (int i=0; i<listView.getCount(); i++){
							listView.setItemChecked(i, value);
							itemsChecked[i] = value;
							if (i<listView.getCount()-1)
								checkItem(i, value, values, reportParam);
						}
					} else { // SELECIONA/DESSELECIONA DEMAIS
						if (listView.isItemChecked(0)){ // SE TODOS ESTIVER LIGADO E 1 ITEM DESLIGADO; DESLIGA TODOS
							for (int i=0; i<listView.getCount(); i++){
								listView.setItemChecked(i, false);
								itemsChecked[i] = false;
								if (i<listView.getCount()-1)
									checkItem(i, false, values, reportParam);
							}
						} else {
							checkItem(id-1, value, values, reportParam);
						}
					}
				}
			});	
		} else {
			itens = new String[reportParam.getLookupTable().size()];
			for (int i=0; i<reportParam.getLookupTable().size(); i++){
				itens[i] = reportParam.getLookupTable().get(i).getDescricao();
			}
			// Single choice starts with no row marked (-1), and each pick replaces the list with
			// that one code.
			builder.setSingleChoiceItems(itens, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!values.isEmpty())
						values.clear();
					String value = reportParam.getLookupTable().get(which).getCodigo();
					values.add(value);
				}
			});
		}
		
		return builder.create();
	}
	
	/**
	 * Adds or removes one lookup code, so values never holds the same code twice and removing an
	 * absent code does nothing.
	 */
	private void checkItem(int id, boolean value, List<String> values, ReportParam reportParam){
		String code = reportParam.getLookupTable().get(id).getCodigo();
		if (value && !values.contains(code))
			values.add(code);
		else if (!value && values.contains(code))
			values.remove(code);
	}
	
	private void makeUserInterface(View v){
		LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.build_report_params_container);
		LayoutInflater inflater = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		// Each parameter gets one inflated row with its title as caption and one input view, added
		// both to that row and to userViews.
		for (final ReportParam reportParam : reportParamResponse.getReportParams()) {
			if (userViews==null)
				userViews = new ArrayList<View>();
			ViewGroup viewParam = (ViewGroup)inflater.inflate(R.layout.user_params_item, linearLayout, false);
			ViewGroup viewLayout = (ViewGroup)viewParam.findViewById(R.id.user_params_item_campo);
			
			// CAPTION
			TextView txtCaption = ((TextView)viewParam.findViewById(R.id.user_params_item_caption));
			txtCaption.setText(reportParam.getTitulo());
			// FIELD
			if (reportParam.isLookup()){ // LOOK UP TABLE
				// Per-parameter selection, shared by the dialog and by the Param in the button's
				// tag that makeRequestParams reads.
				final List<String> values = new ArrayList<String>();
				final Button button = makeButton(getString(R.string.user_params_selecione));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						makeDialog(button, reportParam, values).show();
					}
				});
				// Seta no TAG o nome do parametro, os valores que serao utilizados e o objeto reportParam
				button.setTag(new Param(values, reportParam));
				viewLayout.addView(button);
				userViews.add(button);
			} else { // EDIT TEXT
				final EditText editText = makeEditText(reportParam.getTitulo());
				
				// Input type follows tipo: 1 is upper-case text, 2 is text with capitalised words,
				// 3 is a non-focusable date field that opens the picker on click.
				if (reportParam.getTipo()==1){ // ALFANUMERICO
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				} else if (reportParam.getTipo()==2){ // NUMERICO
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				} else if (reportParam.getTipo()==3){ // DATA
					editText.setInputType(InputType.TYPE_CLASS_DATETIME);
					editText.setFocusable(false);
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDatePickerDialog(editText);
						}
					});
				}
				
				// Password parameters replace whatever input type was chosen above.
				if (reportParam.isSenha()){ // VISIBILIDADE DE SENHA
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				List<ReportParam> list = new ArrayList<ReportParam>();
				list.add(reportParam);
				// bindParameters is asked about this one parameter. A non-null result is a fixed
				// value: its first Param goes in the tag, its values are shown as text, and the
				// row is hidden while the value is still sent by makeRequestParams.
				List<Param> params = ((ActivityBase)getActivity()).bindParameters(credentials, educationalContext, list);
				
				// Se valor fixo...
				if (params!=null){
					editText.setTag(params.get(0));
					editText.setText(params.get(0).getValues().toString());
					viewParam.setVisibility(View.GONE);
				} else {
					// Seta no TAG o nome do parametro, os valores que serao utilizados e o objeto reportParam e NULL para os valores, pois sera pego do editText no makeRequestParams()
					editText.setTag(new Param(null, reportParam));
				}
				
				viewLayout.addView(editText);
				userViews.add(editText);
			}
			
			linearLayout.addView(viewParam);
		}
	}

	/**
	 * Builds a JSON object string from userViews, or returns null after a toast when a mandatory
	 * field is empty. If no field has a value it returns an empty string rather than braces.
	 */
	private String makeRequestParams(){
		String params="";
		for (View view : userViews) {
			Param param = (Param) view.getTag();
			// Lookup buttons emit an array of quoted codes; codes A and B under name x give
			// "x":["A","B"], and an empty optional selection emits nothing.
			if (view instanceof Button){ // MAKE ARRAY TO MULTISELECT VALUES
				String arrayItems = "";
				for (String item : (ArrayList<String>)param.getValues()) {
					arrayItems+="\""+item+"\",";
				}
				
				if (arrayItems.compareTo("")!=0){
					arrayItems = arrayItems.substring(0, arrayItems.length()-1);
					arrayItems =  "["+arrayItems+"]";
					params+="\""+param.getName()+"\":"+arrayItems+",";
				} else {
					// Se estiver vazio e for obrigatorio...
					if (param.getReportParam().isObrigatorio()){
						Toast.makeText(getActivity(), String.format(getResources().getString(R.string.user_params_campo_obrigatorio), param.getReportParam().getTitulo()), Toast.LENGTH_LONG).show();
						// Returning null stops btnVisualizarClick from building the report, and
						// the toast has already named the missing field.
						return null;
					}
				}
			} else { // MAKE PRIMITIVE VALUE
				EditText editText = (EditText)view;
				String value =editText.getText().toString();
				
				// Se estiver vazio...
				if (value==null || (value!=null && value.length()==0)){
					if (param.getReportParam().isObrigatorio()){
						Toast.makeText(getActivity(), String.format(getResources().getString(R.string.user_params_campo_obrigatorio), param.getReportParam().getTitulo()), Toast.LENGTH_LONG).show();
						return null;
					}
					// Empty optional fields are left out of the object entirely.
					continue;
				}
				// Date fields are recognised by their exact input type and sent as year-month-day,
				// so tokens d, m, y of d/m/y become y-m-d.
				if (editText.getInputType() == InputType.TYPE_CLASS_DATETIME){
					// dd/MM/yyyy -> yyyy-MM-dd
					StringTokenizer token = new StringTokenizer(value, "/");
					String day = token.nextToken();
					String month = token.nextToken();
					value = String.format("%s-%s-%s", token.nextToken(), month, day); 
				}
				params+="\""+param.getName()+"\":\""+value+"\",";
			}
		}
		// Drops the trailing comma and wraps the pairs in braces.
		if (params.compareTo("")!=0) 
			params = "{"+params.substring(0, params.length()-1)+"}";
		return params;
	}
	
	private void btnVisualizarClick(){
		// Connectivity is checked before validation, so an offline user sees only the network
		// toast.
		if (!NetworkHelper.isOnline(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		String params = makeRequestParams();
		
		if (params!=null) {
			UserContext userContext = new UserContext(educationalContext);
			buildReport(credentials, userContext, report, params);
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void update(Observable observable, Object data) {
	}
	
	@Override
	protected void buildReport(UserCredentials credentials,
			UserContext userContext, Report report, String params) {
		// The activity starts the task and returns it, and cancelling the progress dialog cancels
		// that task with interruption allowed.
		final AsyncTask service = ((ActivityBase)getActivity()).buildReport(credentials, userContext, report, params);
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				service.cancel(true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the show button is routed here; every other view has its own click listener.
		if (v.getId()==R.id.build_report_btn_show){
			btnVisualizarClick();
		}
	}
	
	public interface OnBuildReportCancel{
		public void onBuildReportCancel();
	}
}
