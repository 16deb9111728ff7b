/*
 * Drives a step-by-step attendance-approval form for the educational context that the Home
 * activity holds. On start it fetches attendance steps. It fills a step spinner and then either a
 * sub-class spinner or, when there are no sub-classes, fetches class days straight away into a
 * date spinner. Once a real step and a real date are both chosen, it fetches students and school
 * times, lists them, and gathers changed students into a pending update request. The save button
 * sends that request with the step, the date and the web-portal flag, and changing the step or
 * sub-class hides the student controls until a new load finishes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.attendance.GetApprovalClassDaysTask;
import com.velsatro.vmobile.api.task.attendance.GetApprovalStepsTask;
import com.velsatro.vmobile.api.task.attendance.GetStudentsApprovalTask;
import com.velsatro.vmobile.api.task.attendance.UpdateStudentApprovalTask;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.SubClass;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.StudentApprovalAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Fragment whose spinner listeners and task callbacks all share the selection fields below, so
 * each callback sees whatever the most recent spinner event stored; it also listens for clicks on
 * the save button.
 */
public class SchoolApprovalAttendance extends FragmentBase implements View.OnClickListener {

    /**
     * Assigned only in newInstance and read in onCreateView to resolve the checkbox tint colour.
     */
    private Context context;

    public final static String PARAM_USER_CREDENTIALS = "PARAM_USER_CREDENTIALS";

    public final static String PARAM_EDUCATIONAL_CONTEXT = "PARAM_EDUCATIONAL_CONTEXT";

    /**
     * Taken from the Home activity; its toString form is the first argument of every task this
     * fragment starts.
     */
    private UserCredentials credentials;

    private TextView txtSelectedContext;

    /**
     * Taken from Home in onCreateView; its getContexto text fills the header and the error
     * messages, and its toString form goes to every task.
     */
    private ContextResponse.EducationalContext educationalContext;

    private Spinner sprSteps;

    /**
     * Set by the step spinner; it may hold the placeholder with id "-1", which checkForm rejects.
     */
    private AttendanceStepsResponse.AttendanceStep selectedStep;

    private Spinner sprClass;

    /**
     * Set by the date spinner; the placeholder entry has only its date text set, and checkForm
     * compares against that same text.
     */
    private ClassDaysResponse.ClassDay selectedClassDay;

    /**
     * Holds both the step list and the sub-class list; it is read by prepareStepView and
     * prepareClassView after a fetch that returned a non-empty step list.
     */
    private AttendanceStepsResponse attendanceStepsResponse;

    /**
     * Stays null until the sub-class spinner reports a selection; getSelectedSubClass turns null
     * and the "-1" placeholder into an empty string.
     */
    private SubClass selectedSubClasse;

    private ViewGroup containerClass;

    private Spinner sprLaunchDate;

    private ListView list;

    /**
     * Replaced on every prepareListView, so edits made on an earlier student list are dropped; the
     * adapter listener fills it and the save task completes and sends it.
     */
    private UpdateStudentApprovalRequest updateStudent;

    private StudentsApprovalResponse studentsApprovalResponse;

    /**
     * The four header labels show the hours of up to four school times, set in prepareListView.
     */
    private TextView txtCheckA;

    private TextView txtCheckB;

    private TextView txtCheckC;

    private TextView txtCheckD;

    private TextView txtInfo;

    private Button btnSave;

    /**
     * Its checked state comes from the students response and is read when saving, where it is sent
     * as the string "true" or "false".
     */
    private CheckBox cbxWebPortal;

    /**
     * Builds the fragment through Fragment.instantiate with an empty arguments bundle and then
     * stores the given context directly on the instance.
     */
    public static Fragment newInstance(Context context) {
        Bundle arguments = new Bundle();

        SchoolApprovalAttendance fragment = (SchoolApprovalAttendance) SchoolApprovalAttendance.instantiate(context,
                SchoolApprovalAttendance.class.getName(), arguments);
        fragment.context = context;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_approval, container, false);

        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        txtSelectedContext = (TextView) view.findViewById(R.id.school_approval_context);
        // educationalContext must be non-null here, because its text is read immediately.
        txtSelectedContext.setText(educationalContext.getContexto());

        sprSteps = (Spinner) view.findViewById(R.id.school_approval_spr_steps);
        // Tints the spinner background with the navbar colour; the same tint is applied to the
        // other two spinners.
        sprSteps.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);

        sprClass = (Spinner) view.findViewById(R.id.school_approval_spr_class);
        sprClass.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);

        sprLaunchDate = (Spinner) view.findViewById(R.id.school_approval_spr_launch_date);
        sprLaunchDate.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);

        txtCheckA = (TextView) view.findViewById(R.id.school_approval_txt_check_a);
        txtCheckB = (TextView) view.findViewById(R.id.school_approval_txt_check_b);
        txtCheckC = (TextView) view.findViewById(R.id.school_approval_txt_check_c);
        txtCheckD = (TextView) view.findViewById(R.id.school_approval_txt_check_d);

        txtInfo = (TextView) view.findViewById(R.id.school_approval_txt_info);

        containerClass = (ViewGroup) view.findViewById(R.id.school_approval_container_class);
        containerClass.setVisibility(View.GONE);

        list = (ListView) view.findViewById(R.id.school_approval_list_students);

        btnSave = (Button) view.findViewById(R.id.school_approval_btn_save);
        btnSave.setOnClickListener(this);

        btnSave.setVisibility(View.GONE);
        txtInfo.setVisibility(View.INVISIBLE);

        cbxWebPortal = (CheckBox) view.findViewById(R.id.school_approval_portal_cbx);

        // Index 0 of getCompoundDrawables is the left drawable; if the layout gives the checkbox
        // none, the element is null and this call throws.
        cbxWebPortal.getCompoundDrawables()[0].setColorFilter(context.getResources().getColor(R.color.cell_text_color)
                , PorterDuff.Mode.SRC_IN);

        cbxWebPortal.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The steps are fetched when the view has none yet; each fetch rebuilds the step spinner
        // and the forms that follow it.
        if (isAdded() && sprSteps.getAdapter() == null) {
            getApprovalStepsTask();
        }
    }

    /**
     * Shows the progress dialog, then runs the steps task with the credentials and context
     * strings. A non-empty step list builds the form, and anything else shows the "no steps"
     * message.
     */
    private AsyncTask<?, ?, ?> getApprovalStepsTask() {
        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                getString(R.string.wait), null);

        return new GetApprovalStepsTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                // When the fragment is detached, getActivity and getString no longer have a host,
                // so the callback returns before touching any UI.
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();

                // A null transfer object and an empty or null step list end with the same message;
                // only a non-empty list reaches prepareForm.
                if (response.getTo() != null) {
                    attendanceStepsResponse = (AttendanceStepsResponse) response.getTo();

                    if (attendanceStepsResponse.getAttendanceSteps() != null &&
                            attendanceStepsResponse.getAttendanceSteps().size() != 0)  {
                        prepareForm();
                    } else {
                        goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s " +
                                "para a aprovação de frequência.", educationalContext.getContexto()));
                    }
                } else {
                    goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s " +
                            "para a aprovação de frequência.", educationalContext.getContexto()));
                }
            }
        }).execute(credentials.toString(), educationalContext.toString());
    }

    /**
     * Shows an information dialog with the given message and an Ok button; the Runnable passed for
     * Ok has an empty body.
     */
    private void goToHome(String message) {
        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                message,
                "Ok",
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * The step spinner is built first; prepareClassView may then start the class-days fetch at
     * once when there are no sub-classes.
     */
    private void prepareForm() {
        prepareStepView();
        prepareClassView();
    }

    private void prepareStepView() {
        // The placeholder with id "-1" is always the first item, so any selection of position 0
        // reaches the listener as an invalid step that checkForm rejects.
        AttendanceStepsResponse.AttendanceStep emptyStep = new AttendanceStepsResponse.AttendanceStep();
        emptyStep.setAttendanceStepId("-1");
        emptyStep.setAttendanceStepName("selecione uma etapa");

        List<AttendanceStepsResponse.AttendanceStep> arrayItems = new ArrayList<>();
        arrayItems.add(emptyStep);
        arrayItems.addAll(attendanceStepsResponse.getAttendanceSteps());

        ArrayAdapter<AttendanceStepsResponse.AttendanceStep> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, arrayItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprSteps.setAdapter(adapter);
        // The listener is set after the adapter, so it reads items from this new list.
        sprSteps.setOnItemSelectedListener(getSelectedStep());
    }

    private void prepareClassView() {
        // With sub-classes, class days are fetched only after a sub-class is picked, the "Nenhuma"
        // entry included. Without them, the container stays hidden and class days are fetched at
        // once with an empty sub-class id.
        if (attendanceStepsResponse.getSubClasses() != null && attendanceStepsResponse.getSubClasses().size() > 0) {
            SubClass emptySubClass = new SubClass();
            // getSelectedSubClass maps id "-1" to an empty string, so picking this entry requests
            // data with no sub-class.
            emptySubClass.setId("-1");
            emptySubClass.setName("Nenhuma");

            List<SubClass> arrayItems = new ArrayList<>();
            arrayItems.add(emptySubClass);
            arrayItems.addAll(attendanceStepsResponse.getSubClasses());

            ArrayAdapter<SubClass> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arrayItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprClass.setAdapter(adapter);
            sprClass.setOnItemSelectedListener(getSelectedClass());
            containerClass.setVisibility(View.VISIBLE);
        } else {
            containerClass.setVisibility(View.GONE);
            getClassDaysTask();
        }
    }

    private AdapterView.OnItemSelectedListener getSelectedStep() {
        // Stores the step and hides the student controls, then calls loadStudents, which reloads
        // only if a real date is also chosen. With an invalid form the controls stay hidden, so a
        // list from the previous step is not shown under the new one.
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                selectedStep = (AttendanceStepsResponse.AttendanceStep) adapter.getItemAtPosition(position);
                loadStudentsAttendance(true);
                loadStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };
    }

    private AdapterView.OnItemSelectedListener getSelectedClass() {
        // Stores the sub-class, hides the student controls and fetches class days again for that
        // sub-class, which gives the date spinner a new adapter.
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                selectedSubClasse = (SubClass) adapter.getItemAtPosition(position);
                loadStudentsAttendance(true);
                getClassDaysTask();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };
    }

    /**
     * Returns the id sent to the server for the sub-class. Example: null gives "", the placeholder
     * id "-1" gives "", and an id "7" gives "7".
     */
    private String getSelectedSubClass() {
        String selected = "";
        if (selectedSubClasse != null) {
            if (!selectedSubClasse.getId().equals("-1")) {
                selected = selectedSubClasse.getId();
            }
        }
        return selected;
    }

    private AdapterView.OnItemSelectedListener getSelectedContext() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                educationalContext = (ContextResponse.EducationalContext) adapter.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };
    }

    /**
     * Shows the progress dialog and fetches class days for the credentials, context and selected
     * sub-class id. A null or empty result shows the "no lesson plan" message, and anything else
     * fills the date spinner.
     */
    private AsyncTask<?, ?, ?> getClassDaysTask() {
        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                getString(R.string.wait), null);

        return new GetApprovalClassDaysTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();

                if (response.getTo() != null) {
                    ClassDaysResponse classDays = (ClassDaysResponse) response.getTo();
                    if (classDays == null ||
                            classDays.getClassDays() == null ||
                            classDays.getClassDays().size() <= 0) {
                        goToHome(String.format("Não há plano de aula cadastrado para a turma %s.",
                                educationalContext.getContexto()));
                    } else {
                        prepareLaunchDateView((ClassDaysResponse) response.getTo());
                    }
                } else {
                    goToHome(String.format("Não há plano de aula cadastrado para a turma %s.",
                            educationalContext.getContexto()));
                }
            }
        }).execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass());
    }

    /**
     * Puts a placeholder day that has only date text ahead of the server's days. checkForm
     * compares against the same literal, so the two strings must stay identical.
     */
    private void prepareLaunchDateView(ClassDaysResponse classDaysResponse) {
        ClassDaysResponse.ClassDay emptyClassDay = new ClassDaysResponse.ClassDay();
        emptyClassDay.setDate("selecione uma data");

        List<ClassDaysResponse.ClassDay> arrayItems = new ArrayList<>();
        arrayItems.add(emptyClassDay);
        arrayItems.addAll(classDaysResponse.getClassDays());

        ArrayAdapter<ClassDaysResponse.ClassDay> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                arrayItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprLaunchDate.setAdapter(adapter);
        sprLaunchDate.setOnItemSelectedListener(getSelectedLaunchDate());
    }

    private AdapterView.OnItemSelectedListener getSelectedLaunchDate() {
        // Stores the chosen day and tries a load; the placeholder day fails checkForm, so nothing
        // is fetched for it.
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                selectedClassDay = (ClassDaysResponse.ClassDay) adapter.getItemAtPosition(position);
                loadStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };
    }

    /**
     * Only a complete form hides the current list and starts the students fetch; an incomplete one
     * leaves the controls as they are.
     */
    private void loadStudents() {
        if (checkForm()) {
            loadStudentsAttendance(true);
            getStudentsApprovalTask();
        }
    }

    /**
     * True only when the step is not the "-1" placeholder and the day is not the placeholder date.
     * Example: step "-1" gives false whatever the date. Every step id and date read here must be
     * non-null.
     */
    private boolean checkForm() {
        boolean result = false;

        if (selectedStep != null && !selectedStep.getAttendanceStepId().equals("-1")) {
            result = selectedClassDay != null && !selectedClassDay.getDate().equals("selecione uma data");
        }

        return result;
    }

    /**
     * true hides the save button, list and checkbox (GONE) and the info text (INVISIBLE); false
     * shows all four. The hour header labels are not touched here.
     */
    private void loadStudentsAttendance(boolean hide) {
        btnSave.setVisibility(hide ? View.GONE : View.VISIBLE);
        list.setVisibility(hide ? View.GONE : View.VISIBLE);
        txtInfo.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        cbxWebPortal.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void btnSaveClick() {
        updateStudentApprovalTask();
    }

    // Converts yyyyMMdd to yyyy-MM-dd; an unparseable date is returned unchanged.
    private String adjustDate(String date) {
        // The input is returned as is when parsing fails, so callers always receive a string.
        String newDateString = date;

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

            newDateString = sdf2.format(sdf1.parse(date));

        } catch (ParseException e) {
            // A parse failure is only printed; it does not reach the caller.
            e.printStackTrace();
        }

        return newDateString;
    }

    private AsyncTask<?, ?, ?> getStudentsApprovalTask() {
        // Repeats the form check because it runs right after loadStudents, then sends the step id
        // and the same converted date twice as start and end, so the query covers a single day,
        // plus the sub-class id.
        if (checkForm()) {
            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                    getString(R.string.wait), null);

            return new GetStudentsApprovalTask(new TaskResult() {

                @Override
                public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    // On success the progress dialog is hidden by prepareListView after the labels
                    // are filled. On a null transfer object only the dialog is hidden, and the
                    // controls that loadStudents hid stay hidden.
                    if (response.getTo() != null) {
                        studentsApprovalResponse = (StudentsApprovalResponse) response.getTo();
                        // The checkbox state is set before the list becomes visible, so it shows
                        // the server value when revealed.
                        cbxWebPortal.setChecked(studentsApprovalResponse.isFrequencyAvailableWeb());
                        prepareListView();
                    } else {
                        ((ActivityBase) getActivity()).hideProgressDialog();
                    }
                }
            }).execute(credentials.toString(), educationalContext.toString(),
                    selectedStep.getAttendanceStepId(),
                    adjustDate(selectedClassDay.getDate()),
                    adjustDate(selectedClassDay.getDate()),
                    getSelectedSubClass());
        }

        return null;
    }

    private void prepareListView() {

        // A fresh request per list load keeps edits from another step or date out of the next
        // save.
        updateStudent = new UpdateStudentApprovalRequest();

        // Each label shows only when enough school times exist. Example: two times show A and B
        // and hide C and D; times past the fourth get no label.
        txtCheckA.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 0 ? View.VISIBLE : View.GONE);
        txtCheckB.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 1 ? View.VISIBLE : View.GONE);
        txtCheckC.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 2 ? View.VISIBLE : View.GONE);
        txtCheckD.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 3 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < studentsApprovalResponse.getSchoolTimes().size(); i++) {
            String hour = studentsApprovalResponse.getSchoolTimes().get(i).getHour();

            if (i == 0)
                txtCheckA.setText(hour);
            else if (i == 1)
                txtCheckB.setText(hour);
            else if (i == 2)
                txtCheckC.setText(hour);
            else if (i == 3)
                txtCheckD.setText(hour);
        }

        ((ActivityBase) getActivity()).hideProgressDialog();
        // The adapter receives the whole response and reports each student change through the
        // listener below.
        list.setAdapter(new StudentApprovalAdapter(getActivity(), studentsApprovalResponse,
                getApprovalStudentAdapterListener()));
        // The controls are revealed only after the adapter is in place.
        loadStudentsAttendance(false);
    }

    private StudentApprovalAdapter.StudentApprovalAdapterListener getApprovalStudentAdapterListener() {
        // Keeps each changed student in the request at most once: an equal entry is removed first,
        // then the student is added back only if it has at least one non-attendance date. Example:
        // a student whose dates drop from one to zero is removed and not re-added. contains and
        // remove rely on Student.equals.
        return new StudentApprovalAdapter.StudentApprovalAdapterListener() {

            @Override
            public void onCheckedChanged(Student student) {

                if (updateStudent.getStudents().contains(student))
                    updateStudent.getStudents().remove(student);

                if (student.getNonAttendanceDates().size() > 0)
                    updateStudent.getStudents().add(student);

                Log.i("student", student.toString());
            }
        };
    }

    /**
     * Needs prepareListView to have run so updateStudent exists, and needs step and day
     * selections. It fills step id, given classes "0", the same converted date as start and end,
     * and the web flag, then sends the request's toString form with credentials, context and
     * sub-class.
     */
    private AsyncTask<?, ?, ?> updateStudentApprovalTask() {

        updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
        updateStudent.setGivenClasses("0");
        updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay.getDate()));
        updateStudent.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));
        updateStudent.setFrequencyAvailableWeb(cbxWebPortal.isChecked() ? "true" : "false");

        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                getString(R.string.wait), null);

        return new UpdateStudentApprovalTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();

                // A null transfer object shows nothing. A success message hides the controls when
                // Ok is pressed, and a failure shows the server's error text with no Ok action.
                if (response.getTo() != null) {

                    UpdateStudentApprovalResponse updadteResponse = (UpdateStudentApprovalResponse) response.getTo();

                    if (updadteResponse.isSuccess()) {
                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                "Aprovação de frequência foi enviada com sucesso",
                                "Ok",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a successful save the list stays hidden until a
                                        // later spinner selection loads it again.
                                        loadStudentsAttendance(true);
                                    }
                                });
                    } else {
                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                updadteResponse.getError(),
                                "Ok",
                                null);
                    }
                }
            }
        }).execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass(),
                updateStudent.toString());
    }

    @Override
    public void onClick(View v) {
        // Only the save button id is handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.school_approval_btn_save:
                btnSaveClick();
                break;
        }
    }

    /**
     * The override's body is empty, so this fragment adds no back-press handling of its own.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object data) {
        studentsApprovalResponse = null;
    }
}
