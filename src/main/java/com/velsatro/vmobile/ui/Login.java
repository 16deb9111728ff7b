/*
 * Builds the sign-in screen, with a segmented selector for the kind of user, login and password
 * fields, an optional unit spinner and optional extra segments that application settings switch
 * on. Pressing enter maps the selected kind to a numeric code string and runs DoAuthenticateTask.
 * On success the credentials go into the UserSession singleton and GetContextTask runs, which in
 * turn runs GetLoginSysParametersTask for the first educational context. The progress dialog
 * opened on enter is closed by whichever callback ends that chain, reached through the
 * onCompleteContextTasks field, which must be set before getContextTask runs; Splash reuses
 * getContextTask with its own callbacks.
 */
package com.velsatro.vmobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateTask;
import com.velsatro.vmobile.api.task.auth.GetContextTask;
import com.velsatro.vmobile.api.task.auth.GetLoginSysParametersTask;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.SelectedUnity;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.util.Util;

import info.hoang8f.android.segmented.SegmentedGroup;

public class Login extends ActivityBase implements View.OnClickListener {

	/**
	 * Kinds of user. btnEnterClick maps them to the codes "2", "3", "6", "7" and "8" sent with the
	 * credentials, and startLogin maps those codes back.
	 */
	private enum Person {
		STUDENT,
		TEACHER,
		RESPONSIBLE,
		CORDINATOR,
		EMPLOYE
	}
	/**
	 * Set only by selectPerson. If it is still null when enter is pressed, the person type sent is
	 * "".
	 */
	private Person currentPerson;

	private Button btnUrlInstitutional;

	private EditText edtLogin;
	private EditText edtPass;
	private Button btnEnter;
	private ViewGroup vergaInfo;
	private ViewGroup containerForm;
	private Spinner unidadeSpinner;

	private SegmentedGroup segmentMenu;
	private RadioButton buttonAluno;
	private RadioButton buttonProfessor;
	/**
	 * The three optional buttons below stay null unless their flag was true in onCreate, so every
	 * use of them is guarded by that flag.
	 */
	private RadioButton buttonResponsible;
	private RadioButton buttonCordinator;
	private RadioButton buttonEmploye;

	//parametros de acesso
	boolean isResponsibleEnable = false;
	/**
	 * Read from VMApplication in onCreate before the layout is built; they decide which optional
	 * segments are added and guard their use in selectPerson.
	 */
	boolean isCordinatorEnable = false;
	boolean isEmployeEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isResponsibleEnable = VMApplication.getInstance().isResponsibleEnable();
		isCordinatorEnable = VMApplication.getInstance().isCordinatorEnable();
		isEmployeEnable = VMApplication.getInstance().isEmployeEnable();

		hideActionBar();
		setContentView(R.layout.login);

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.login_navbar_color));
		}

		// Must follow setContentView because it looks up the wallet icon by id.
		load();

		btnUrlInstitutional = (Button) findViewById(R.id.login_btn_url_institutional);

		segmentMenu = (SegmentedGroup) findViewById(R.id.segmentedLoginType);
		buttonAluno = (RadioButton) findViewById(R.id.buttonAluno);
		buttonProfessor = (RadioButton) findViewById(R.id.buttonProfessor);

		// Inflated without a parent and appended after the two segments declared in the layout, so
		// the order of these blocks sets the order of the segments; the tint is applied again so
		// the new child gets the group's styling.
		if(isResponsibleEnable){
			buttonResponsible = (RadioButton) getLayoutInflater().inflate(R.layout.responsible_radio_button_item, null);
			segmentMenu.addView(buttonResponsible);
			segmentMenu.setTintColor(getResources().getColor(R.color.login_button_color));
			buttonResponsible.setOnClickListener(this);
		}

		if(isCordinatorEnable){
			buttonCordinator = (RadioButton) getLayoutInflater().inflate(R.layout.cordinator_radio_button_item, null);
			segmentMenu.addView(buttonCordinator);
			segmentMenu.setTintColor(getResources().getColor(R.color.login_button_color));
			buttonCordinator.setOnClickListener(this);
		}

		if(isEmployeEnable){
			buttonEmploye = (RadioButton) getLayoutInflater().inflate(R.layout.employe_radio_button_item, null);
			segmentMenu.addView(buttonEmploye);
			segmentMenu.setTintColor(getResources().getColor(R.color.login_button_color));
			buttonEmploye.setOnClickListener(this);
		}

		buttonAluno.setOnClickListener(this);
		buttonProfessor.setOnClickListener(this);

		edtLogin = (EditText) findViewById(R.id.login_edt_login);
		edtPass = (EditText) findViewById(R.id.login_edt_pass);
		btnEnter = (Button) findViewById(R.id.login_btn_enter);

		vergaInfo = (ViewGroup) findViewById(R.id.login_verga_info);
		containerForm = (ViewGroup) findViewById(R.id.login_form);
		unidadeSpinner = (Spinner) findViewById(R.id.unidades_spinner);

		// The spinner is shown and filled only when there is more than one unit; with exactly one,
		// selectUnity uses entry 0 directly.
		String[] unidadesArray = getResources().getStringArray(R.array.unidades);
		if(unidadesArray.length > 1){
			unidadeSpinner.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, unidadesArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unidadeSpinner.setAdapter(adapter);
		}

        btnEnter.setOnClickListener(this);
        vergaInfo.setOnClickListener(this);
		vergaInfo.setVisibility(getResources().getBoolean(R.bool.display_brand_enabled) ? View.VISIBLE : View.INVISIBLE);

		// An empty institutional title hides the whole link row; otherwise the button gets the
		// click listener.
		if (getInstitutionalTitle().isEmpty()) {
			findViewById(R.id.view_login_url_institutional).setVisibility(View.GONE);
		} else {
			btnUrlInstitutional.setOnClickListener(this);
		}

		RelativeLayout login = (RelativeLayout) findViewById(R.id.login_screen);
		if(login != null) {
			// Returns false so the touch is not consumed; any touch on the background just closes
			// the keyboard.
			login.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					hideKeyboard(view);
					return false;
				}
			});
		}

		edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The done action, IME_NULL (sent for a hardware enter) or an enter key event
				// submits like the button does, and returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_NULL ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					btnEnterClick();
					return true;
				}

				return false;
			}
		});


		// Runs last because it fills the views and reads the spinner found above.
		startLogin();
	}

	/**
	 * Parses JSON into any To subclass with the shared Gson instance from To.
	 */
	public static <T extends To> T createByJson(String jsonString, Class<T> clazz) {

		return To.getGson().fromJson(jsonString, clazz);
	}


	private void load() {

		// Reads a stored session JSON from the QR code preferences under the key "qr_code", or
		// null when none was stored.
		final String json = SharedPreferencesHelper.read(this, getString(R.string.shared_prefs_qrcode), "qr_code", null);

		// The wallet icon appears only when that JSON is non-empty, system parameters are already
		// in the session and their wallet menu flag is true.
		if (!TextUtils.isEmpty(json) && UserSession.getInstance().getSysParams() != null && UserSession.getInstance().getSysParams().getSysParameters().getVmMnuWalletEnabled()) {
			findViewById(R.id.ivWallet).setVisibility(View.VISIBLE);
			findViewById(R.id.ivWallet).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored JSON is parsed on each click, and the values passed on are taken
					// from its first student context.
					UserSession session = UserSession.createByJson(json, UserSession.class);
					Intent intent = new Intent(Login.this, WalletActivity.class);

					intent.putExtra("CodColigada", session.studentContext.getContexts().get(0).getCodColigada());
					intent.putExtra("CodUsuario", session.student.getLogin());
					intent.putExtra("RA", session.studentContext.getContexts().get(0).getRA());
					intent.putExtra("userName", session.studentContext.getContexts().get(0).getUserName());
					intent.putExtra("userSystemPhotoUrl", session.getUserSystemPhotoUrl());

					startActivity(intent);
				}
			});
		}
	}

	protected void hideKeyboard(View view)
	{
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Restores the previous choice: the saved credentials' person type with the login prefilled,
	 * else the last access type, else student. For example "3" selects TEACHER and puts the saved
	 * login into the field; a code outside the listed five makes no selection.
	 */
	private void startLogin(){

		UserCredentials user = UserSession.getInstance().getUserCredentials();

		selectUnity();

		if(user != null){

			if (user.getPersonType().equalsIgnoreCase("2"))
				selectPerson(Person.STUDENT);
			else if (user.getPersonType().equalsIgnoreCase("3"))
				selectPerson(Person.TEACHER);
			else if (user.getPersonType().equalsIgnoreCase("6"))
				selectPerson(Person.RESPONSIBLE);
			else if (user.getPersonType().equalsIgnoreCase("7"))
				selectPerson(Person.CORDINATOR);
			else if (user.getPersonType().equalsIgnoreCase("8"))
				selectPerson(Person.EMPLOYE);

			// Must come after selectPerson, which clears both fields.
			edtLogin.setText(user.getLogin());

		}else if(UserSession.getInstance() != null && UserSession.getInstance().getLastAccessType() != null){

			if (UserSession.getInstance().getLastAccessType().equalsIgnoreCase("2"))
				selectPerson(Person.STUDENT);
			else if (UserSession.getInstance().getLastAccessType().equalsIgnoreCase("3"))
				selectPerson(Person.TEACHER);
			else if (UserSession.getInstance().getLastAccessType().equalsIgnoreCase("6"))
				selectPerson(Person.RESPONSIBLE);
			else if (UserSession.getInstance().getLastAccessType().equalsIgnoreCase("7"))
				selectPerson(Person.CORDINATOR);
			else if (UserSession.getInstance().getLastAccessType().equalsIgnoreCase("8"))
				selectPerson(Person.EMPLOYE);

		}else{
			selectPerson(Person.STUDENT);
		}
	}

	private void clearForm(){
		edtLogin.setText("");
		edtPass.setText("");
	}

	/**
	 * Records the kind, clears the form, checks the matching segment and sets hints; only student
	 * and teacher change hints, and the optional kinds are checked only when their flag is on,
	 * since their buttons are otherwise null.
	 */
	private void selectPerson(Person person){

		currentPerson = person;

		clearForm();

		// parseBoolean yields true only for the text "true", ignoring case; any other value keeps
		// the resource hints.
		Boolean coaching = Boolean.parseBoolean(getResources().getString(R.string.coaching_enabled));

		if (currentPerson == Person.STUDENT) {
			buttonAluno.setChecked(true);
			if(coaching) {
				edtLogin.setHint("Login (RA)");
				edtPass.setHint("Senha (a mesma do AVA)");
			}else{
				edtLogin.setHint(getResources().getString(R.string.login_logintext_hint_student));
			}
		} else if (currentPerson == Person.TEACHER) {
			buttonProfessor.setChecked(true);
			if(coaching) {
				edtLogin.setHint("Login");
			}else{
				edtLogin.setHint(getResources().getString(R.string.login_logintext_hint_teacher));
			}
		}else if (currentPerson == Person.RESPONSIBLE && isResponsibleEnable) {
			buttonResponsible.setChecked(true);
		}else if (currentPerson == Person.CORDINATOR && isCordinatorEnable) {
			buttonCordinator.setChecked(true);
		}else if (currentPerson == Person.EMPLOYE && isEmployeEnable) {
			buttonEmploye.setChecked(true);
		}
	}

	/**
	 * Selects first, because that clears the form, then prefills the login from stored student
	 * credentials when there are any.
	 */
	private void btnStudentClick() {
		selectPerson(Person.STUDENT);

		UserCredentials user = UserSession.getInstance().getStudent();
		if(user != null){
			edtLogin.setText(user.getLogin());
		}
	}

	private void btnTeacherClick() {
		selectPerson(Person.TEACHER);

		UserCredentials user = UserSession.getInstance().getTeacher();
		if(user != null){
			edtLogin.setText(user.getLogin());
		}
	}

	private void btnResponsibleClick() {
		selectPerson(Person.RESPONSIBLE);

		UserCredentials user = UserSession.getInstance().getResponsible();
		if(user != null){
			edtLogin.setText(user.getLogin());
		}
	}

	/**
	 * Stores the current unit, hides the keyboard, requires both fields to be non-empty and a
	 * network connection, then starts authentication behind a cancelable progress dialog.
	 */
	private void btnEnterClick() {
		selectUnity();
		hideKeyboard(btnEnter);
		if (checkCredentials()) {
			if(!NetworkHelper.isOnline(this)){
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
				return;
			}

			// For example TEACHER gives "3"; a null currentPerson leaves "".
			String personType = "";
			if(currentPerson == Person.STUDENT){
				personType = "2";
			}else if(currentPerson == Person.TEACHER){
				personType = "3";
			}else if(currentPerson == Person.RESPONSIBLE){
				personType = "6";
			}else if(currentPerson == Person.CORDINATOR){
				personType = "7";
			}else if(currentPerson == Person.EMPLOYE){
				personType = "8";
			}

			final AsyncTask<?, ?, ?> service = doAuthenticateTask(new UserCredentials(edtLogin.getText().toString(), edtPass.getText().toString(), personType));
			// The dialog is shown after the task has started; cancelling it calls cancel(true) on
			// that task.
			showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					service.cancel(true);
				}
			});
		} else {
			Toast.makeText(this, "Verifique suas credenciais.", Toast.LENGTH_LONG).show();
		}
	}

	private void btnUrlInstitutionalClick() {
		if (!Util.isNull(getInstitutionalUrl())) {
			showUrl(getInstitutionalUrl());
		}
	}

	private String getInstitutionalUrl() {

		return getResources().getString(R.string.external_url_institutional);
	}

	private String getInstitutionalTitle() {

		return getResources().getString(R.string.external_url_institutional_title);
	}

	/**
	 * TextUtils.isEmpty tests only for null or zero length, so a field of spaces passes.
	 */
	private boolean checkCredentials() {

		String login = edtLogin.getText().toString();
		String pass = edtPass.getText().toString();

        return !(TextUtils.isEmpty(login) || TextUtils.isEmpty(pass));

	}

	private void vergaInfoClick() {

		final Intent intent = new Intent(this, About.class);
		startActivity(intent);
	}

	/**
	 * Runs the task with the credentials' string form. On success it stores the token, replaces
	 * the login with a new user id when one is returned, saves the external properties and
	 * continues in onLoginSucess. A server error message is shown in a dialog, other failures give
	 * the generic toast, and exceptions in the callback are only printed.
	 */
	private AsyncTask<?, ?, ?> doAuthenticateTask(final UserCredentials credentials) {

		DoAuthenticateTask task = new DoAuthenticateTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> p_ExecutedTask, TaskResponse p_TaskResponse) {
				try {
					if (p_TaskResponse.getTo() != null) {

						AuthenticateResponse auth = (AuthenticateResponse) p_TaskResponse.getTo();
						if (auth.isSuccess()) {
							// Set on the same object that onLoginSucess stores in the session and
							// passes to getContextTask.
							credentials.setToken(auth.getToken());

							if (auth.getNewUserId() != null) {
								credentials.setLogin(auth.getNewUserId());
							}

							UserSession.getInstance().setExternalParams(auth.getExternalProps());

							onLoginSucess(credentials);

						} else {
							hideProgressDialog();
							if(!TextUtils.isEmpty(auth.getError())){
								showInformation(getString(R.string.app_name), auth.getError(), getString(R.string.ok), null);
							}else {
								onLoginError();
							}
						}
					} else {
						hideProgressDialog();
						onLoginError();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		return task.execute(credentials.toString());
	}

	/**
	 * Stamps the last access time in milliseconds, stores the credentials, installs this screen's
	 * callbacks and fetches contexts; the progress dialog stays open until one of those callbacks
	 * hides it.
	 */
	private void onLoginSucess(UserCredentials credentials) {
		credentials.setLastAccess(System.currentTimeMillis());

		UserSession.getInstance().setUserCredentials(credentials);

		// Must be assigned before getContextTask, whose callback calls this field.
		onCompleteContextTasks = getOnCompleteContextTasks();
		getContextTask(credentials);
	}

	private void onLoginError() {
		hideProgressDialog();
		Toast.makeText(this, getString(R.string.home_login_error), Toast.LENGTH_LONG).show();
	}

	/**
	 * Public so Splash can call it on its own Login instance after setting onCompleteContextTasks.
	 * Success with at least one context stores it and moves on to system parameters; success with
	 * none reports empty_context; a failure reports the connection error; a missing response or an
	 * exception reports null, which only hides the dialog.
	 */
	public AsyncTask<?, ?, ?> getContextTask(final UserCredentials credentials) {

		GetContextTask tarefa = new GetContextTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> p_ExecutedTask, TaskResponse p_TaskResponse) {
				try {
					if (p_TaskResponse.getTo() != null) {

						ContextResponse content = (ContextResponse) p_TaskResponse.getTo();
						if (content.isSuccess() &&
								content.getContexts() != null &&
								content.getContexts().size() > 0) {

							UserSession.getInstance().setUserContext(content);
							checkMaterialOrAttendance(credentials, content);
							// Runs after the parameters task has been started, so the session
							// holds an empty SysParamsResponse until that task's result replaces
							// it.
							UserSession.getInstance().setSysParams(new SysParamsResponse());

						} else if (content.isSuccess() &&
								(content.getContexts() == null || content.getContexts().size() == 0)) {

							onCompleteContextTasks.onContextError(VMApplication.getAppContext()
									.getString(R.string.empty_context));

						} else {
							onCompleteContextTasks.onContextError(VMApplication.getAppContext().getString(R.string.http_connection_error));
						}
					} else {
						onCompleteContextTasks.onContextError(null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onCompleteContextTasks.onContextError(null);
				}
			}
		});

		return tarefa.execute(credentials.toString());
	}

	/**
	 * Uses only the first context. The result sets the material flag for person type "2" and the
	 * attendance flag for all others, and onGetSysParamsCompleted(true) is called whatever
	 * happened, including a missing response or an exception.
	 */
	private void checkMaterialOrAttendance(final UserCredentials credentials, ContextResponse content) {

		ContextResponse.EducationalContext educationalContext = content.getContexts().get(0);
		GetLoginSysParametersTask sysParamsTask = new GetLoginSysParametersTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> p_ExecutedTask, TaskResponse p_TaskResponse) {

				try {
					if (p_TaskResponse.getTo() != null) {
						SysParamsResponse sysParamsResponse = (SysParamsResponse) p_TaskResponse.getTo();
						UserSession.getInstance().setSysParams(sysParamsResponse);

						if(credentials.getPersonType().equals("2")) {
							UserSession.getInstance().setMaterial(sysParamsResponse.getSysParameters().isMaterialEnabled());
						}else{
							UserSession.getInstance().setSchoolClass(sysParamsResponse.getSysParameters().isAttendanceEnabled());
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				onCompleteContextTasks.onGetSysParamsCompleted(true);

			}
		});

		// The credentials and the context are passed as two string parameters.
		sysParamsTask.execute(credentials.toString(), educationalContext.toString());
	}

	/**
	 * The two ways the context chain ends, implemented by both Login and Splash.
	 */
	public interface OnCompleteContextTasks {
		void onContextError(String message);

		void onGetSysParamsCompleted(Boolean success);
	}
	public OnCompleteContextTasks onCompleteContextTasks;

	/**
	 * For Login an error hides the dialog and shows the message if there is one, staying on this
	 * screen; completion opens Home.
	 */
	private OnCompleteContextTasks getOnCompleteContextTasks() {

		return new OnCompleteContextTasks() {

			@Override
			public void onContextError(String message) {
				hideProgressDialog();

				if (message != null) {
					Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetSysParamsCompleted(Boolean success) {
				hideProgressDialog();

				if (success) {
					showHome();
				}
			}
		};
	}

	/**
	 * Takes the unit name from the spinner when there are several, else from the single entry, and
	 * looks up an array resource of the same name in this package as its id; getIdentifier returns
	 * 0 when no such resource exists.
	 */
	private void selectUnity(){
		String[] unidadesArray = getResources().getStringArray(R.array.unidades);
		int unityId = 0;
		SelectedUnity unity = new SelectedUnity();

		if(unidadesArray.length > 1){
			unityId = getResources().getIdentifier(unidadeSpinner.getSelectedItem().toString(), "array", getPackageName());
			unity.setNome(unidadeSpinner.getSelectedItem().toString());
		}else{
			unityId = getResources().getIdentifier(unidadesArray[0], "array", getPackageName());
			unity.setNome(unidadesArray[0]);
		}

		unity.setId(unityId);
		UserSession.getInstance().setUnity(unity);
	}
	/**
	 * finish() removes Login from the back stack, so back from Home does not return here.
	 */
	private void showHome() {
		// efeito de TRANSICAO.
		Intent homeActivity = new Intent(Login.this, Home.class);
		startActivity(homeActivity);
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches by view id; the coordinator and employee segments only select their kind and
	 * prefill no stored login.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonAluno:
				btnStudentClick();
				break;

			case R.id.buttonProfessor:
				btnTeacherClick();
				break;

			case R.id.buttonResponsible:
				btnResponsibleClick();
				break;

			case R.id.buttonCordinator:
				selectPerson(Person.CORDINATOR);
				break;

			case R.id.buttonEmploye:
				selectPerson(Person.EMPLOYE);
				break;

			case R.id.login_btn_enter:
				btnEnterClick();
				break;

			case R.id.login_btn_url_institutional:
				btnUrlInstitutionalClick();
				break;

			case R.id.login_verga_info:
				vergaInfoClick();
				break;
		}
	}
}
