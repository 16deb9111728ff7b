/*
 * Screen where a teacher records class attendance, walking through a chain of selections that each
 * trigger the next server call. onStart loads the attendance steps for the current educational
 * context. Choosing a step either fills the optional subclass spinner or fetches class days.
 * Choosing a date loads the students, after which the save button sends the request built in
 * updateStudent. The chosen step, subclass and class day are kept in fields and reused as task
 * arguments. Each spinner starts with a placeholder item whose selection hides the student list,
 * and listItemsScrolls keeps the hour header scrolled in step with the rows.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.ConfigHelper;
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
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.StudentAdapterDynamic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Tela do lançamento de frequência para os docentes.
 */
public class SchoolAttendance extends FragmentBase implements View.OnClickListener {

    /**
     * Taken from the Home activity in onCreateView; its toString() is the first argument of every
     * task started here.
     */
    protected UserCredentials credentials;

    /**
     * Current context from the Home activity; shown in txtSelectedContext and passed as the second
     * argument of every task.
     */
    protected ContextResponse.EducationalContext educationalContext;

    /**
     * Class-day spinner; its adapter is set to null when the step or subclass changes, so a date
     * from an earlier choice cannot stay selected.
     */
    public Spinner sprLaunchDate;

    protected HorizontalScrollView horizontalScrollView;

    /**
     * Scroll listeners shared with StudentAdapterDynamic; the header scroll view notifies every
     * entry, and the first entry copies a row's scroll position back to the header.
     */
    protected List<StudentAdapterDynamic.StudentItemOnScrollChangedListener> listItemsScrolls;

    protected LinearLayout layoutHeaderStudentList;

    protected TextView txtInfo;

    protected Spinner sprSteps;

    protected Spinner sprClass;

    protected ViewGroup containerClass;

    protected Button btnSave;

    protected ListView list;

    /**
     * Payload of the steps task, holding both the steps and the optional subclasses; null until
     * that task returns a non-null result.
     */
    protected AttendanceStepsResponse attendanceStepsResponse;

    /**
     * Filled by the students task and read by prepareListView; update() sets it back to null.
     */
    protected StudentsAttendanceResponse studentsAttendanceResponse;

    /**
     * Request sent on save; rebuilt on each students load, and changed by the adapter listener as
     * boxes are toggled.
     */
    protected UpdateStudentAttendanceRequest updateStudent;

    protected TextView txtSelectedContext;

    protected LinearLayout hourLayoutText;

    /**
     * Chosen date; the placeholder entry has the text "selecione uma data" instead of a real date.
     */
    protected ClassDaysResponse.ClassDay selectedClassDay;

    /**
     * Chosen subclass; the placeholder has id "-1", which getSelectedSubClass turns into an empty
     * string.
     */
    protected SubClass selectedSubClasse;

    /**
     * Chosen step; the placeholder has id "-1", and onNothingSelected sets this to null.
     */
    protected AttendanceStepsResponse.AttendanceStep selectedStep;

    /**
     * True while the student list is shown and false after a reset, mirroring
     * loadStudentsAttendance.
     */
    public boolean isChecked;

    /**
     * Builds the fragment through Fragment.instantiate with an empty argument Bundle.
     */
    public static Fragment newInstance(Context context) {
        Bundle args = new Bundle();
        SchoolAttendance f = (SchoolAttendance) Fragment.instantiate(context, SchoolAttendance.class.getName(), args);
        return f;
    }

    /**
     * Binds the views, reads credentials and context from the hosting activity (which must be Home
     * or the casts throw), and hides the list, save button and subclass row until data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.school_attendance_dynamic, container, false);

        this.credentials = ((Home) getActivity()).getCredentials();
        this.educationalContext = ((Home) getActivity()).getCurrentContext();

        sprSteps = (Spinner) v.findViewById(R.id.school_attendance_spr_steps);
        // SRC_IN tints the spinner background drawable with the navbar color, replacing its
        // original color; the same is done for the other two spinners.
        sprSteps.getBackground().setColorFilter(getActivity().getResources()
                .getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        sprClass = (Spinner) v.findViewById(R.id.school_attendance_spr_class);
        sprClass.getBackground().setColorFilter(getActivity().getResources()
                .getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        sprLaunchDate = (Spinner) v.findViewById(R.id.school_attendance_spr_launch_date);
        sprLaunchDate.getBackground().setColorFilter(getActivity().getResources()
                .getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        txtSelectedContext = (TextView) v.findViewById(R.id.school_attendance_context);
        txtSelectedContext.setText(this.educationalContext.getContexto());

        hourLayoutText = (LinearLayout) v.findViewById(R.id.school_attendance_hour_layout);

        horizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.horScrollView);

        listItemsScrolls = new ArrayList<>();
        // The identity check stops the header from re-applying its own scroll event; only a scroll
        // coming from another view moves the header.
        listItemsScrolls.add(new StudentAdapterDynamic.StudentItemOnScrollChangedListener() {
            @Override
            public void onScrollChange(View scrollView, int scrollX, int scrollY) {
                if (scrollView != horizontalScrollView) {
                    horizontalScrollView.setScrollX(scrollX);
                }
            }
        });

        // View.OnScrollChangeListener exists only from API 23, so on older devices header
        // scrolling is not passed on to the listeners.
        if (Build.VERSION.SDK_INT >= 23) {
            horizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The header itself is passed as the source, so the first listener ignores it
                    // and only later entries react.
                    for (StudentAdapterDynamic.StudentItemOnScrollChangedListener listener : listItemsScrolls) {
                        listener.onScrollChange(v, scrollX, scrollY);
                    }
                }
            });
        }

        txtInfo = (TextView) v.findViewById(R.id.school_attendance_txt_info);

        layoutHeaderStudentList = (LinearLayout) v.findViewById(R.id.layout_content_header_student_list);

        containerClass = (ViewGroup) v.findViewById(R.id.school_attendance_container_class);
        containerClass.setVisibility(View.GONE);

        list = (ListView) v.findViewById(R.id.school_attendance_list_students);

        btnSave = (Button) v.findViewById(R.id.school_attendance_btn_save);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the header's space in the layout while no students are
        // shown.
        layoutHeaderStudentList.setVisibility(View.INVISIBLE);

        return v;
    }

    /**
     * The adapter check makes the steps load only once per view: returning to the screen with the
     * step spinner already filled does not reload it.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isAdded() && sprSteps.getAdapter() == null) {
            getAttendanceStepsTask();
        }
    }

    /**
     * Shows a progress dialog, fetches the steps for the current context and, on a non-empty
     * result, builds the step spinner; a null payload and an empty or null step list both end in
     * the same message.
     */
    protected AsyncTask<?, ?, ?> getAttendanceStepsTask() {
        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
        GetAttendanceStepsTask task = new GetAttendanceStepsTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse result) {
                // The callback may arrive after the fragment was detached, when getActivity() and
                // getString() are no longer usable, so it stops here.
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();
                if (result.getTo() != null) {
                    attendanceStepsResponse = (AttendanceStepsResponse) result.getTo();
                    if (attendanceStepsResponse.getAttendanceSteps() == null
                            || attendanceStepsResponse.getAttendanceSteps().size() == 0) {
                        showMessage(String.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.",
                                educationalContext.getContexto()));
                    } else {
                        prepareForm();
                    }
                } else {
                    showMessage(String.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.",
                            educationalContext.getContexto()));
                }
            }
        });
        return task.execute(credentials.toString(), educationalContext.toString());
    }

    /**
     * Shows an information dialog whose button runs an empty Runnable, so closing it has no
     * further effect.
     */
    private void showMessage(String msg) {
        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), msg, "Ok", new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    private void prepareForm() {
        prepareStepView();
    }

    /**
     * Fills the step spinner with a placeholder of id "-1" at position 0 followed by the server's
     * steps; selecting position 0 makes getSelectedStep reset the form.
     */
    private void prepareStepView() {

		/* Mostra a opção de selecione nas etapas. */
        AttendanceStep emptyItemStep = new AttendanceStep();
        emptyItemStep.setAttendanceStepId("-1");
        emptyItemStep.setAttendanceStepName("Selecione uma etapa");
        List<AttendanceStep> itemList = new ArrayList<>();
        itemList.add(emptyItemStep);
        itemList.addAll(attendanceStepsResponse.getAttendanceSteps());
        ArrayAdapter<AttendanceStep> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprSteps.setAdapter(adapter);
        sprSteps.setOnItemSelectedListener(getSelectedStep());
    }

    /**
     * Builds the subclass spinner with a placeholder "Nenhuma" (id "-1") before the server's
     * subclasses and shows its container; with no subclasses the container stays hidden.
     */
    protected void prepareClassView() {
		/* Torna o label de turmas visivel. */
        if (attendanceStepsResponse.getSubClasses() != null
                && attendanceStepsResponse.getSubClasses().size() > 0) {
            SubClass emptyItemSubClass = new SubClass();
            emptyItemSubClass.setId("-1");
            emptyItemSubClass.setName("Nenhuma");
            List<SubClass> itemList = new ArrayList<>();
            itemList.add(emptyItemSubClass);
            itemList.addAll(attendanceStepsResponse.getSubClasses());
            ArrayAdapter<SubClass> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, itemList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprClass.setAdapter(adapter);
            sprClass.setOnItemSelectedListener(getSelectedClass());
            containerClass.setVisibility(View.VISIBLE);
        } else {
            containerClass.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe test that the steps response carries at least one subclass; decides whether a
     * subclass must be chosen before dates are fetched.
     */
    protected Boolean frequencyHasSubClass() {
        return this.attendanceStepsResponse != null && this.attendanceStepsResponse.getSubClasses() != null
                && this.attendanceStepsResponse.getSubClasses().size() > 0;
    }

    /**
     * Picks the next step of the chain: the placeholder hides the list and clears the dependent
     * spinners, a real step with subclasses rebuilds the subclass spinner, and a real step without
     * subclasses goes straight to fetching class days.
     */
    protected OnItemSelectedListener getSelectedStep() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStep = (AttendanceStep) parent.getItemAtPosition(position);
                if (selectedStep.getAttendanceStepId().equals("-1")) {
                    loadStudentsAttendance(true);
                    if (frequencyHasSubClass()) {
                        // With subclasses, both the subclass and date spinners depend on the step,
                        // so both are emptied; without them only the date spinner exists.
                        sprClass.setAdapter(null);
                        sprLaunchDate.setAdapter(null);
                    } else {
                        sprLaunchDate.setAdapter(null);
                    }
                } else if (frequencyHasSubClass()) {
                    prepareClassView();
                } else {
                    getClassDaysTask();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedStep = null;
            }
        };
    }

    /**
     * A real subclass hides the list and clears the dates; any selection, the placeholder
     * included, then fetches class days, using an empty subclass id for the placeholder.
     */
    protected OnItemSelectedListener getSelectedClass() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedSubClasse = (SubClass) parent.getItemAtPosition(position);
                if (selectedSubClasse != null && !selectedSubClasse.getId().equals("-1")) {
                    loadStudentsAttendance(true);
                    sprLaunchDate.setAdapter(null);
                }
                getClassDaysTask();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    /**
     * Turns the subclass choice into the task argument: an empty string for no choice or the "-1"
     * placeholder, else the subclass id.
     */
    protected String getSelectedSubClass() {
        if (selectedSubClasse == null || selectedSubClasse.getId().equals("-1")) {
            return "";
        }

        return selectedSubClasse.getId();
    }

    private OnItemSelectedListener getSelectedContext() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                educationalContext = (EducationalContext) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Fetches class days for the context and chosen subclass; only a non-empty list rebuilds the
     * date spinner, so an empty or null result leaves it as it was.
     */
    protected AsyncTask<?, ?, ?> getClassDaysTask() {
        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
        GetClassDaysTask task = new GetClassDaysTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task,
                                     TaskResponse response) {
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();
                if (response.getTo() != null) {
                    ClassDaysResponse classDayResponse = (ClassDaysResponse) response.getTo();
                    if (classDayResponse != null && classDayResponse.getClassDays() != null
                            && classDayResponse.getClassDays().size() > 0) {
                        prepareLaunchDateView((ClassDaysResponse) response.getTo());
                    }
                }
            }
        });
        return task.execute(credentials.toString(),
                educationalContext.toString(), getSelectedSubClass());
    }

    /**
     * Puts a text placeholder before the server's class days and preselects today's entry when one
     * exists, which in turn starts loading the students.
     */
    private void prepareLaunchDateView(ClassDaysResponse response) {
        // Create empty first option
        ClassDay emptyItemClassDay = new ClassDay();
        String selectOption = "selecione uma data";
        emptyItemClassDay.setDate(selectOption);
        List<ClassDay> itemList = new ArrayList<>();
        itemList.add(emptyItemClassDay);
        itemList.addAll(response.getClassDays());
        ArrayAdapter<ClassDay> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprLaunchDate.setAdapter(adapter);
        sprLaunchDate.setOnItemSelectedListener(getSelectedLaunchDate());

        for (ClassDay classDay : itemList) {
            // Class-day dates are compared as yyyyMMdd strings, the same form adjustDate expects;
            // the placeholder text never matches, so without a match position 0 stays selected.
            if (classDay.getDate().equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
                sprLaunchDate.setSelection(adapter.getPosition(classDay));
            }
        }
    }

    /**
     * The placeholder date hides the list; loadStudents runs for every selection, but checkForm
     * stops it when the placeholder is chosen.
     */
    protected OnItemSelectedListener getSelectedLaunchDate() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedClassDay = (ClassDay) parent.getItemAtPosition(position);
                if (selectedClassDay.getDate().equals("selecione uma data")) {
                    // Remove student´s list
                    loadStudentsAttendance(true);
                }

                loadStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    /**
     * Hides the current list before requesting new data, so rows from the previous selection are
     * not shown while loading.
     */
    protected void loadStudents() {
        if (checkForm()) {
            loadStudentsAttendance(true);
            getStudentsAttendanceTask();
        }
    }

    /**
     * True only when a real step and a real date are chosen; reached only after a date selection,
     * so selectedClassDay is set when read.
     */
    protected boolean checkForm() {
        if (selectedStep != null && !selectedStep.getAttendanceStepId().equals("-1")) {
            return !selectedClassDay.getDate().equals("selecione uma data");
        }
        return false;
    }

    /**
     * reset true hides the save button and list and makes the header invisible; false shows all
     * three; isChecked follows the same state.
     */
    protected void loadStudentsAttendance(boolean reset) {
        btnSave.setVisibility(reset ? View.GONE : View.VISIBLE);
        list.setVisibility(reset ? View.GONE : View.VISIBLE);
        layoutHeaderStudentList.setVisibility(reset ? View.INVISIBLE : View.VISIBLE);
        if (!reset) {
            isChecked = true;
        } else {
            isChecked = false;
        }
    }

    /**
     * Three outcomes: students to send are sent; with none, a context whose flag equals 1 asks to
     * confirm the class was given and then sends the empty list; otherwise a toast says there is
     * nothing to send.
     */
    protected void btnSaveClick() {

        if (updateStudent.getStudents().size() > 0) {
            updateStudentAttendanceTask();
        } else if (educationalContext.getNeedsConfirmationForGivenClass() == 1) {
            ((ActivityBase) getActivity()).showConfirmation("Frequência",
                    String.format("Confirma que a aula do dia %s foi realizada?",
                            selectedClassDay.toString()), getResources().getString(R.string.ok),
                    new Runnable() {
                        public void run() {
                            updateStudentAttendanceTask();
                        }
                    }, getResources().getString(R.string.cancel), new Runnable() {
                        public void run() {
                        }
                    });
        } else {
            Toast.makeText(getActivity(), R.string.attendance_no_students_message, Toast.LENGTH_LONG).show();
        }
    }

    /* Converte a data de yyyyMMdd para yyyy-MM-dd; mantém o valor original se não for possível. */
    protected String adjustDate(String date) {

        try {
            SimpleDateFormat sdfDest = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdfDest.parse(date);
            date = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Re-checks the form, then asks for the students of the chosen step, date and subclass; the
     * same converted date is passed as both start and end of the range, and null is returned when
     * the form is incomplete.
     */
    protected AsyncTask<?, ?, ?> getStudentsAttendanceTask() {
        if (checkForm()) {
            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);

            GetStudentsAttendanceTask task = new GetStudentsAttendanceTask((new TaskResult() {

                @Override
                public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                    if (!isAdded()) {
                        return;
                    }

                    // With a payload, the progress dialog is hidden inside prepareListView; only
                    // the null-payload branch hides it here.
                    if (response.getTo() != null) {
                        studentsAttendanceResponse = (StudentsAttendanceResponse) response.getTo();
                        // The list is built even when the response reports an error; in that case
                        // it stays hidden, because loadStudents already reset the view and only
                        // the success branch shows it.
                        prepareListView();
                        if (!studentsAttendanceResponse.isSuccess() && studentsAttendanceResponse.getError() != null) {
                            ((ActivityBase) getActivity()).showInformation("Frequência",
                                    studentsAttendanceResponse.getError(),
                                    getResources().getString(R.string.ok), new Runnable() {
                                        public void run() {
                                        }
                                    });
                        } else {
                            loadStudentsAttendance(false);
                            Toast.makeText(getContext(), getContext().getResources()
                                            .getString(R.string.school_attendance_check_or_uncheck_orientation),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ((ActivityBase) getActivity()).hideProgressDialog();
                    }
                }
            }));

            task.execute(credentials.toString(), educationalContext.toString(),
                    selectedStep.getAttendanceStepId(),
                    adjustDate(selectedClassDay.getDate()),
                    adjustDate(selectedClassDay.getDate()),
                    getSelectedSubClass());
            return task;
        }
        return null;
    }

    /**
     * Adds one hour label per school time to the header and creates a fresh request; when
     * ConfigHelper does not limit sending to changes, every student is added at once, otherwise
     * the request starts empty and only toggled students join it.
     */
    protected void prepareListView() {
        updateStudent = new UpdateStudentAttendanceRequest();
        hourLayoutText.removeAllViews();

        for (int i = 0; i < studentsAttendanceResponse.getSchoolTimes().size(); i++) {
            String hour = studentsAttendanceResponse.getSchoolTimes().get(i).getHour();
            // Inflating with a null parent means the label's root layout parameters from XML are
            // not applied.
            LinearLayout hourText = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.school_attendance_hour_label, null);
            TextView hourTxt = (TextView) hourText.findViewById(R.id.school_attendance_hour_text_view);
            hourTxt.setText(hour);
            hourLayoutText.addView(hourText);
        }

        ((ActivityBase) getActivity()).hideProgressDialog();

        if (!ConfigHelper.frequencySendOnlyNonAttendanceChanges()) {
            for (Student t : studentsAttendanceResponse.getStudents()) {
                updateStudent.getStudents().add(t);
            }
        }

        list.setAdapter(new StudentAdapterDynamic(getActivity(), studentsAttendanceResponse, getStudentAdapterListener(), listItemsScrolls));
    }

    /**
     * Keeps at most one entry per student in the request: the student is removed by Student
     * equality, optionally trimmed, and re-added only if any non-attendance date remains.
     */
    protected StudentAdapterDynamic.StudentAdapterDynamicListener getStudentAdapterListener() {
        StudentAdapterDynamic.StudentAdapterDynamicListener listener = new StudentAdapterDynamic.StudentAdapterDynamicListener() {

            @Override
            public void onCheckedChanged(Student student) {
                if (updateStudent.getStudents().contains(student)) {
                    updateStudent.getStudents().remove(student);
                }
                if (ConfigHelper.frequencySendOnlyNonAttendanceChanges()) {
                    // Walks backwards so removing index i does not shift the entries still to be
                    // visited; only dates marked as edited survive.
                    for (int i = student.getNonAttendanceDates().size() - 1; i >= 0; i--) {
                        if (!student.getNonAttendanceDates().get(i).isEdited()) {
                            student.getNonAttendanceDates().remove(i);
                        }
                    }
                }
                if (student.getNonAttendanceDates().size() > 0) {
                    updateStudent.getStudents().add(student);
                }

                Log.i("student", student.toString());
            }
        };
        return listener;
    }

    /**
     * Completes the request with the step, given classes "0" and the chosen date as both start and
     * end, then sends it as a string with context and subclass.
     */
    protected AsyncTask<?, ?, ?> updateStudentAttendanceTask() {
        updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
        updateStudent.setGivenClasses("0");
        updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay.getDate()));
        updateStudent.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));

        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
        UpdateStudentAttendanceTask task = new UpdateStudentAttendanceTask(new TaskResult() {

            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                if (!isAdded()) {
                    return;
                }
                ((ActivityBase) getActivity()).hideProgressDialog();
                if (response.getTo() != null) {

                    final UpdateStudentAttendanceResponse res = (UpdateStudentAttendanceResponse) response.getTo();

                    if (res.isSuccess()) {
                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                "Lançamento de frequência foi enviado com sucesso", "Ok", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Returning the step spinner to the placeholder runs
                                        // getSelectedStep's reset branch, hiding the list and
                                        // clearing the dependent spinners for the next entry.
                                        sprSteps.setSelection(0);
                                    }
                                });
                    } else {
                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                res.getError(), "Ok", null);
                    }
                }
            }
        });

        return task.execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass(), updateStudent.toString());
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view registered with this listener.
        if (v.getId() == R.id.school_attendance_btn_save) {
            btnSaveClick();
        }
    }

    /**
     * Observer callback that drops the last students response.
     */
    @Override
    public void update(Observable observable, Object data) {
        studentsAttendanceResponse = null;
    }

    /**
     * Back navigation is neither allowed nor handled here: canBack returns false and onBackPressed
     * does nothing.
     */
    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    protected void cleanStepAndDateValue() {
    }
}
