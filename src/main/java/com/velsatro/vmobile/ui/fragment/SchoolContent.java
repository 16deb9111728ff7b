/*
 * Runs a school attendance form in a fragment. On each start it fetches the attendance steps and
 * fills a step spinner and a subclass spinner. Each subclass choice fetches class days into a date
 * spinner. Choosing a date while a real step is selected fetches the students' attendance for that
 * single day; this creates a fresh update request and shows the save button. Saving sends the
 * collected student edits, or, when there are none, either asks for confirmation or shows a toast,
 * depending on a flag in the context. Every remote call shows a progress dialog, runs as a task
 * and hides the dialog in its result callback, passing the credentials and educational context
 * taken from the host activity.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.attendance.GetAttendanceStepsTask;
import com.velsatro.vmobile.api.task.attendance.GetStudentsAttendanceTask;
import com.velsatro.vmobile.api.task.attendance.UpdateStudentAttendanceTask;
import com.velsatro.vmobile.api.task.school.GetClassDaysTask;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse.AttendanceStep;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse.ClassDay;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;
import com.velsatro.vmobile.api.to.attendance.SubClass;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.StudentAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Tela que terá o formulário
 */
public class SchoolContent extends FragmentBase implements OnClickListener {

	/**
	 * Both are read from the host activity in onCreateView, and their toString forms are the first
	 * two arguments of every task started here.
	 */
	private UserCredentials credentials;
	private EducationalContext educationalContext;
	/**
	 * Kept so that prepareForm can read both the step list and the optional subclass list from the
	 * same response.
	 */
	private AttendanceStepsResponse attendanceStepsResponse;
	/**
	 * Each selection may hold a placeholder: step and subclass placeholders use the id "-1", and
	 * the day placeholder uses the text "selecione uma data".
	 */
	private AttendanceStep selectedStep;
	private SubClass selectedSubClasse;
	private ClassDay selectedClassDay;
	private StudentsAttendanceResponse studentsAttendanceResponse;
	/**
	 * Stays null until a student load finishes and prepareListView replaces it; each later load
	 * swaps in a new empty request.
	 */
	private UpdateStudentAttendanceRequest updateStudent;

	private TextView txtSelectedContext;
	private Spinner sprSteps;
	private Spinner sprClass;
	private Spinner sprLaunchDate;
	private Button btnSave;

	/**
	 * Creates the fragment through Fragment.instantiate with an empty argument bundle, which
	 * relies on the public no-argument constructor below.
	 */
	public static Fragment newInstance(Context context) {
		Bundle args = new Bundle();
		return (SchoolContent) Fragment.instantiate(context, SchoolContent.class
				.getName(), args);
	}

	public SchoolContent() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.school_content, container, false);

		// The host must be a Home activity; any other host fails this cast when the view is built.
		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();

		sprSteps = (Spinner) v.findViewById(R.id.school_attendance_spr_steps);
		sprClass = (Spinner) v.findViewById(R.id.school_attendance_spr_class);
		sprLaunchDate = (Spinner) v.findViewById(R.id.school_attendance_spr_launch_date);
		txtSelectedContext = (TextView) v.findViewById(R.id.school_attendance_context);
		txtSelectedContext.setText(educationalContext.getContexto());
		btnSave = (Button) v.findViewById(R.id.school_attendance_btn_save);
		btnSave.setOnClickListener(this);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Steps are fetched again on every start, and only while attached, because the task code
		// uses getActivity and string resources.
		if (isAdded()) {
			getAttendanceStepsTask();
		}
	}

	/**
	 * Returns the started task; its callback either builds the form or shows a message when no
	 * steps exist.
	 */
	private AsyncTask<?, ?, ?> getAttendanceStepsTask() {
		((ActivityBase) getActivity()).showProgressDialog(
				getString(R.string.app_name), getString(R.string.wait), null);
		GetAttendanceStepsTask stepsTask = new GetAttendanceStepsTask(
				new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> task,
											 TaskResponse response) {
						((ActivityBase) getActivity()).hideProgressDialog();
						// A missing transfer object and an empty or null step list both end in the
						// same "no steps" message, so prepareForm only runs with at least one
						// step.
						if (response.getTo() != null) {
							attendanceStepsResponse = (AttendanceStepsResponse) response
									.getTo();

							if (attendanceStepsResponse.getAttendanceSteps() == null
									|| attendanceStepsResponse
									.getAttendanceSteps().size() == 0) {
								// goToHome only shows an information dialog whose Ok action is
								// empty, so the fragment stays on screen with unfilled spinners.
								goToHome(String
										.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.",
												educationalContext.getContexto()));
							} else {
								prepareForm();
							}
						} else {
							goToHome(String
									.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.",
											educationalContext.getContexto()));
						}

					}
				});

		// The credentials and context are serialized with toString; the step list is the only
		// thing this request returns.
		return stepsTask.execute(credentials.toString(),
				educationalContext.toString());
	}

	private void goToHome(String message) {
		((ActivityBase) getActivity()).showInformation(
				getString(R.string.app_name), message, "Ok", new Runnable() {

					@Override
					public void run() {
					}
				});
	}

	/**
	 * The step spinner is built first, then the class spinner; setting the class adapter leads to
	 * the placeholder's initial selection, which starts the first class-days load.
	 */
	private void prepareForm() {
		prepareStepView();
		prepareClassView();
	}

	private void prepareClassView() {
		// The "-1" placeholder stands for no subclass; selecting it, as the spinner does first,
		// loads the class days without one.
		SubClass placeholder = new SubClass();
		placeholder.setId("-1");
		placeholder.setName("Nenhuma");

		List<SubClass> subClasses = new ArrayList<SubClass>();
		subClasses.add(placeholder);
		// When the response carries no subclasses, the spinner offers only the "Nenhuma"
		// placeholder.
		if (attendanceStepsResponse.getSubClasses() != null) {
			subClasses.addAll(attendanceStepsResponse.getSubClasses());
		}

		ArrayAdapter<SubClass> adpt = new ArrayAdapter<SubClass>(
				getActivity(), R.layout.spinner_item, subClasses);

		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprClass.setAdapter(adpt);
		sprClass.setOnItemSelectedListener(getSelectedClass());
	}

	private void prepareStepView() {
		AttendanceStep placeholder = new AttendanceStep();
		placeholder.setAttendanceStepId("-1");
		placeholder.setAttendanceStepName("selecione uma etapa");

		List<AttendanceStep> attendanceSteps = new ArrayList<AttendanceStep>();
		attendanceSteps.add(placeholder);
		// Safe to add directly because the caller has already checked that the step list is
		// non-null and non-empty.
		attendanceSteps.addAll(attendanceStepsResponse.getAttendanceSteps());

		ArrayAdapter<AttendanceStep> adpt = new ArrayAdapter<AttendanceStep>(
				getActivity(), R.layout.spinner_item, attendanceSteps);

		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprSteps.setAdapter(adpt);
		sprSteps.setOnItemSelectedListener(getSelectedStep());
	}

	

	/**
	 * Choosing a step only records it; students are fetched only when a date is selected, so
	 * changing the step alone does not reload them.
	 */
	private AdapterView.OnItemSelectedListener getSelectedStep() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				selectedStep = (AttendanceStep) arg0
						.getItemAtPosition(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

	}

	/**
	 * Each subclass selection, including the initial placeholder one, starts a new class-days
	 * request that rebuilds the date spinner.
	 */
	private AdapterView.OnItemSelectedListener getSelectedClass() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				selectedSubClasse = (SubClass) arg0.getItemAtPosition(arg2);
				getClassDaysTask();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

	}

	/**
	 * Maps the selection to the id sent to the server: a null selection or the "-1" placeholder
	 * gives "", and any real subclass gives its own id.
	 */
	private String getSelectedSubClass() {
		return selectedSubClasse != null
				&& !selectedSubClasse.getId().equals("-1") ? selectedSubClasse
				.getId() : "";
	}
	/**
	 * Replaces the educational context whose toString is passed to later requests and used in
	 * messages.
	 */
	private AdapterView.OnItemSelectedListener getSelectedContext() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				educationalContext = (EducationalContext) arg0
						.getItemAtPosition(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

	}


	/**
	 * The subclass id from getSelectedSubClass is the third argument, so the days returned depend
	 * on the subclass currently chosen.
	 */
	private AsyncTask<?, ?, ?> getClassDaysTask() {
		((ActivityBase) getActivity()).showProgressDialog(
				getString(R.string.app_name), getString(R.string.wait), null);
		GetClassDaysTask classDaysTask = new GetClassDaysTask(
				new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> task,
											 TaskResponse response) {
						((ActivityBase) getActivity()).hideProgressDialog();
						if (response.getTo() != null) {
							ClassDaysResponse classDaysResponse = (ClassDaysResponse) response
									.getTo();

							// Only a non-empty list of days builds the date spinner; otherwise the
							// "no lesson plan" message is shown and the previous dates stay in
							// place.
							if (classDaysResponse != null && classDaysResponse.getClassDays() != null && classDaysResponse.getClassDays().size() > 0) {
								prepareLaunchDateView((ClassDaysResponse) response.getTo());
							} else {
								goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
							}
						} else {
							goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
						}

					}
				});

		return classDaysTask.execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass());
	}

	
	private void prepareLaunchDateView(ClassDaysResponse response) {
		ClassDay placeholder = new ClassDay();
		// checkForm compares against this exact text to reject the placeholder, so the two strings
		// must stay identical.
		placeholder.setDate("selecione uma data");

		List<ClassDay> listClassDays = new ArrayList<ClassDay>();
		listClassDays.add(placeholder);
		listClassDays.addAll(response.getClassDays());

		ArrayAdapter<ClassDay> adpt = new ArrayAdapter<ClassDay>(
				getActivity(), R.layout.spinner_item, listClassDays);

		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprLaunchDate.setAdapter(adpt);
		sprLaunchDate.setOnItemSelectedListener(getSelectedLaunchDate());
	}

	private AdapterView.OnItemSelectedListener getSelectedLaunchDate() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {

				// Setting the adapter triggers a selection of the placeholder at position 0, which
				// reaches loadStudents and is then rejected by checkForm.
				selectedClassDay = (ClassDay) arg0
						.getItemAtPosition(arg2);

				loadStudents();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

	}

	/**
	 * Both this method and getStudentsAttendanceTask check the form, so a task starts only when a
	 * real step and a real date are both chosen.
	 */
	private void loadStudents() {
		if (checkForm()) {
			getStudentsAttendanceTask();
		}
	}

	/**
	 * Verifica se todos os dados para formulario foram selecionados.
	 * 
	 * @return verdadeiro se estiver todos selecinados.
	 */
	private boolean checkForm() {
		// Requires that selectedClassDay is already set, because its date is read without a null
		// check. For example, a step id of "-1" gives false, and a real step together with the
		// placeholder date also gives false.
		return !(selectedStep == null
				|| selectedStep.getAttendanceStepId().equals("-1"))
				&& !selectedClassDay.getDate().equals("selecione uma data");
	}

	/**
	 * Relies on prepareListView having created updateStudent, which happens before the save button
	 * is made visible.
	 */
	private void btnSaveClick() {
		if (updateStudent.getStudents().size() > 0) {
			updateStudentAttendanceTask();
		} else {
			// With no edited students, a context flag equal to 1 asks whether the class took place
			// and sends the empty request only on Ok; any other value just shows a toast.
			if (

			educationalContext.getNeedsConfirmationForGivenClass() == 1
			) {
				((ActivityBase) getActivity()).showConfirmation(
						"Frequência",
						String.format("Confirma que a aula do dia %s foi realizada?",
								selectedClassDay.toString()),
						getResources().getString(R.string.ok),
						new Runnable() {
							@Override
							public void run() {
								updateStudentAttendanceTask();
							}
						},
						getResources().getString(R.string.cancel),
						new Runnable() {
							@Override
							public void run() {
								// do nothing
							}
						});
			} else {
				Toast.makeText(getActivity(),
						R.string.attendance_no_students_message,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Turns eight-digit yyyyMMdd text into yyyy-MM-dd by parsing with one pattern and formatting
	 * with the other.
	 */
	private String adjustDate(String date) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date dt;
			dt = simpleDateFormat.parse(date);

			SimpleDateFormat convertDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");

			return convertDateFormat.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reached only when parsing fails, such as with the placeholder text; in that case the
		// input comes back unchanged.
		return date;
	}

	private AsyncTask<?, ?, ?> getStudentsAttendanceTask() {
		if (checkForm()) {
			((ActivityBase) getActivity()).showProgressDialog(
					getString(R.string.app_name), getString(R.string.wait),
					null);
			GetStudentsAttendanceTask studentsAttendanceTask = new GetStudentsAttendanceTask(
					new TaskResult() {

						@Override
						public void onTaskResult(AsyncTask<?, ?, ?> task,
												 TaskResponse response) {
							// The progress dialog is hidden on both the success and the
							// no-response paths.
							if (response.getTo() != null) {
								((ActivityBase) getActivity())
										.hideProgressDialog();
								// The response is stored and the request is reset before any error
								// is checked, so an error still discards earlier edits and shows
								// the save button.
								studentsAttendanceResponse = (StudentsAttendanceResponse) response
										.getTo();

								prepareListView();

								if (!studentsAttendanceResponse.isSuccess()
										&& studentsAttendanceResponse.getError() != null) {
									((ActivityBase) getActivity())
											.showInformation(
													"Frequência",
													studentsAttendanceResponse
															.getError(),
													getResources().getString(
															R.string.ok),
													new Runnable() {
														@Override
														public void run() {
															// do nothing
														}
													});
								}
							} else {
								((ActivityBase) getActivity())
										.hideProgressDialog();
							}
						}
					});

			// The same day is sent as both the start and the end date, so the query covers exactly
			// one class day.
			return studentsAttendanceTask.execute(credentials.toString(),
					educationalContext.toString(), selectedStep
							.getAttendanceStepId(), adjustDate(selectedClassDay
							.getDate()), adjustDate(selectedClassDay.getDate()), getSelectedSubClass());
		} else {
			// Callers do not use the returned task, so a null return here has no effect.
			return null;
		}

	}

	private void prepareListView() {

		// Each student load starts a fresh request, dropping any edits collected for the previous
		// step or date; the save button, hidden until then, sends it.
		updateStudent = new UpdateStudentAttendanceRequest();
		btnSave.setVisibility(View.VISIBLE);

	}

	/**
	 * Keeps the request holding one entry per student who has at least one edited absence date. It
	 * drops the old entry, prunes the dates that were not edited, and adds the student back only
	 * if any edited dates remain.
	 */
	private StudentAdapter.StudentAdapterListener getStudentAdapterListener() {
		return new StudentAdapter.StudentAdapterListener() {

			@Override
			public void onCheckedChanged(Student student) {
				if (updateStudent.getStudents().contains(student)) {
					updateStudent.getStudents().remove(student);
				}

				// Walks from the end so that removing an index does not shift the entries still to
				// be visited; for example, with three dates and only the middle one edited,
				// indexes 2 and 0 are removed.
				for (int i = student.getNonAttendanceDates().size() - 1; i >= 0; i--) {
					if (!student.getNonAttendanceDates().get(i).isEdited()) {
						student.getNonAttendanceDates().remove(i);
					}
				}

				if (student.getNonAttendanceDates().size() > 0) {
					updateStudent.getStudents().add(student);
				}

				Log.i("student", student.toString());
			}
		};
	}

	/**
	 * Fills the request's step and date range right before sending, so it reflects the step and
	 * day selected at save time rather than at load time.
	 */
	private AsyncTask<?, ?, ?> updateStudentAttendanceTask() {
		updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
		// Given classes is always sent as "0" from this form.
		updateStudent
				.setGivenClasses(
				"0"
				);
		// As with the student query, start and end are the same converted day.
		updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay
				.getDate()));
		updateStudent
				.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));

		((ActivityBase) getActivity()).showProgressDialog(
				getString(R.string.app_name), getString(R.string.wait), null);
		UpdateStudentAttendanceTask saveStudentTask = new UpdateStudentAttendanceTask(
				new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> task,
											 TaskResponse response) {
						((ActivityBase) getActivity()).hideProgressDialog();

						// When no transfer object comes back, only the progress dialog is hidden
						// and the user sees no message.
						if (response.getTo() != null) {
							UpdateStudentAttendanceResponse attendanceResponse = (UpdateStudentAttendanceResponse) response
									.getTo();

							if (attendanceResponse.isSuccess()) {
								((ActivityBase) getActivity())
										.showInformation(
												getString(R.string.app_name),
												"Lançamento de frequência foi enviado com sucesso",
												"Ok", new Runnable() {
													@Override
													public void run() {
													}
												});
							} else {
								((ActivityBase) getActivity())
										.showInformation(
												getString(R.string.app_name),
												attendanceResponse.getError(),
												"Ok", null);
							}
						}
					}
				});

		// The whole request travels as its toString form, together with the subclass id chosen at
		// save time.
		return saveStudentTask.execute(credentials.toString(),
				educationalContext.toString(),
				getSelectedSubClass(), updateStudent.toString());
	}

	@Override
	public void onClick(View view) {
		// The save button is the only view registered with this listener.
		switch (view.getId()) {
		case R.id.school_attendance_btn_save:
			btnSaveClick();
			break;
		}
	}

	@Override
	public boolean canBack() {
		return false;
	}

	/**
	 * Back presses are ignored here.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void update(Observable observable, Object o) {
		studentsAttendanceResponse = null;

	}
}
