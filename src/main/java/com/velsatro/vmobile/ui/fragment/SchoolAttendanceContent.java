/*
 * Drives the attendance-and-content screen. Cascading spinners pick an attendance step, optionally
 * a sub-class, and then a class day. After that the students response is loaded and edited in two
 * tabs, frequency and content, before being sent back. The selection listeners fill the shared
 * inherited state (selectedStep, selectedSubClasse, selectedClassDay) and then either reset the
 * screen through loadStudentsAttendance(true) or start the next load. getStudentsAttendanceTask
 * keeps the response, prepareListView copies its school times into the updateStudent payload, and
 * the content adapter's listener keeps that payload in step with edits. The save button goes
 * through btnSaveClick to updateStudentAttendanceTask, which stamps step and dates onto the
 * payload and posts it as a string.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.attendance.GetStudentsAttendanceTask;
import com.velsatro.vmobile.api.task.attendance.UpdateStudentAttendanceTask;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.SchoolTime;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;
import com.velsatro.vmobile.api.to.attendance.SubClass;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolContentAdapter;
import com.velsatro.vmobile.ui.adapter.StudentAdapterDynamic;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

/**
 * Works on fields and helpers inherited from SchoolAttendance: the spinners, save button, payload
 * and current selections are assigned or read here rather than declared.
 */
public class SchoolAttendanceContent extends SchoolAttendance implements View.OnClickListener {

    public interface SchoolAttendanceOptionListener {

    }

    public SchoolAttendanceOptionListener listener;
    private LinearLayout layoutOptionsTab;
    private LinearLayout layoutFrequencyView;
    private LinearLayout layoutContentView;
    private RadioButton buttonContent;
    private RadioButton buttonFrequency;
    private SegmentedGroup segmentedGroup;
    private ListView listTimesContent;


    private boolean isChecked;



    protected interface ViewType {
        public final int FREQUENCY = 0;
        public final int CONTENT = 1;
    }

    /**
     * Builds the fragment through Fragment.instantiate with an empty argument bundle, so the
     * framework can recreate it with its no-argument constructor; no parameters are passed in.
     */
    public static Fragment newInstance(final Context context) {
        Bundle bundle = new Bundle();

        SchoolAttendanceContent myFragment = (SchoolAttendanceContent) Fragment.instantiate(
                context, SchoolAttendanceContent.class.getName(), bundle);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.school_attendance_content, container, false);

        // The host activity must be Home, or these casts throw ClassCastException; credentials and
        // the current educational context are read again on each view creation.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        layoutOptionsTab = (LinearLayout) view.findViewById(R.id.layoutTabContent);
        layoutFrequencyView = (LinearLayout) view.findViewById(R.id.layoutFrequency);
        layoutContentView = (LinearLayout) view.findViewById(R.id.layoutContent);
        sprSteps = (Spinner) view.findViewById(R.id.school_attendance_spr_steps);
        // Tints each spinner's background drawable with the navbar colour; SRC_IN keeps the
        // drawable's shape and replaces its colour.
        sprSteps.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);
        sprClass = (Spinner) view.findViewById(R.id.school_attendance_spr_class);
        sprClass.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);
        sprLaunchDate = (Spinner) view.findViewById(R.id.school_attendance_spr_launch_date);
        sprLaunchDate.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);
        txtInfo = (TextView) view.findViewById(R.id.school_attendance_txt_info);
        list = (ListView) view.findViewById(R.id.school_attendance_list_students);
        listTimesContent = (ListView) view.findViewById(R.id.school_content_list_times);

        containerClass = (ViewGroup) view.findViewById(R.id.school_attendance_container_class);
        containerClass.setVisibility(View.GONE);

        txtSelectedContext = (TextView) view.findViewById(R.id.school_attendance_context);
        txtSelectedContext.setText(educationalContext.getContexto());
        hourLayoutText = (LinearLayout) view.findViewById(R.id.school_attendance_hour_layout);

        // keep the header scroll view and the student rows scrolled in sync
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horScrollView);
        // Shared list of scroll listeners; the header's listener below forwards each header scroll
        // to every entry. The first entry copies scrollX onto the header only when the source view
        // is not the header, so a header scroll is not re-applied to itself.
        listItemsScrolls = new ArrayList<StudentAdapterDynamic.StudentItemOnScrollChangedListener>();
        listItemsScrolls.add(new StudentAdapterDynamic.StudentItemOnScrollChangedListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY) {
                if (view != horizontalScrollView)
                    horizontalScrollView.setScrollX(scrollX);
            }
        });
        horizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                for (StudentAdapterDynamic.StudentItemOnScrollChangedListener l : listItemsScrolls)
                    l.onScrollChange(view, scrollX, scrollY);
            }
        });

        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmentedFrequencyOptions);
        buttonContent = (RadioButton) view.findViewById(R.id.radioButtonContent);
        buttonFrequency = (RadioButton) view.findViewById(R.id.radioButtonFrequency);
        // Frequency is the tab selected by default.
        segmentedGroup.check(R.id.radioButtonFrequency);

        btnSave = (Button) view.findViewById(R.id.school_attendance_btn_save);
        btnSave.setOnClickListener(this);
        // The save button and the tabs stay hidden until a students response arrives and
        // loadStudentsAttendance(false) shows them.
        btnSave.setVisibility(View.GONE);
        disableOptionsTab();

        buttonFrequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableFrequencyView();
            }
        });

        buttonContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableContentView();
            }
        });

        return view;
    }

    private void enableOptionsTab() {
        layoutOptionsTab.setVisibility(View.VISIBLE);
    }

    private void disableOptionsTab() {
        layoutOptionsTab.setVisibility(View.GONE);
    }

    private void enableFrequencyView() {

        // Checking the radio button keeps the segmented control in step when this runs from code,
        // such as after a load, and not only from a tap.
        segmentedGroup.check(R.id.radioButtonFrequency);
        layoutContentView.setVisibility(View.GONE);
        layoutFrequencyView.setVisibility(View.VISIBLE);
    }


    private void disableFrequencyView() {
        layoutContentView.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, hides the frequency panel but keeps its space in the layout.
        layoutFrequencyView.setVisibility(View.INVISIBLE);
    }

    private void enableContentView() {
        layoutContentView.setVisibility(View.VISIBLE);
        layoutFrequencyView.setVisibility(View.GONE);
    }

    private void disableContentView() {
        layoutContentView.setVisibility(View.GONE);
        layoutFrequencyView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends when the payload has student rows or school times. With neither, a context whose flag
     * is 1 asks the user to confirm that the class day took place: OK sends anyway and Cancel
     * resets the screen. Any other flag value only shows a toast.
     */
    @Override
    protected void btnSaveClick() {
        if (updateStudent.getStudents().size() > 0
                || (updateStudent.getSchoolTimes() != null
                && updateStudent.getSchoolTimes().size() > 0)
                ) {
            updateStudentAttendanceTask();
        } else if (educationalContext.getNeedsConfirmationForGivenClass() == 1) {
            ((ActivityBase) getActivity()).showConfirmation("Frequência",
                    String.format("Confirma que a aula do dia %s foi realizada?",
                            selectedClassDay.toString()),
                    getResources().getString(R.string.ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            updateStudentAttendanceTask();
                        }
                    }, getResources().getString(R.string.cancel),
                    new Runnable() {
                        @Override
                        public void run() {
                            loadStudentsAttendance(true);
                        }
                    });
        }
        else
        {
            Toast.makeText(getActivity(), R.string.attendance_no_students_content,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void loadStudentsAttendance(boolean clean) {
        // clean=true resets the screen: it hides save, the tabs and both panels, leaving frequency
        // as an invisible placeholder. clean=false shows save, the tabs and the frequency panel.
        // The parent's version is not called.
        btnSave.setVisibility(clean ? View.GONE : View.VISIBLE);
        if (!clean) {
            enableOptionsTab();
            enableFrequencyView();
        } else {
            isChecked = true;
            disableOptionsTab();
            disableFrequencyView();
        }
    }

    /**
     * Receives each edit the adapter reports. A SchoolTime not yet in the payload (checked with
     * contains, so by SchoolTime's equals) is appended. One already there has its confirmation
     * copied onto every payload entry with the same school time id, but only when that field is
     * flagged as edited.
     */
    private SchoolContentAdapter.SchoolContentAdapterListener getSchoolContentListener() {
        return new SchoolContentAdapter.SchoolContentAdapterListener() {
            @Override
            public void onCheckedChanged(SchoolTime studentContent) {
                if (!updateStudent.getSchoolTimes().contains(studentContent))
                    updateStudent.getSchoolTimes().add(studentContent);
                else if (studentContent.isGivenClassConfirmationEdited()) {

                    for (SchoolTime time : updateStudent.getSchoolTimes())
                    {
                        if ( time.getSchoolTimeId().equals(studentContent.getSchoolTimeId()) )
                        {
                            time.setGivenClassConfirmation(
                                    studentContent.getGivenClassConfirmation());
                        }
                    }
                }
            }

            @Override
            public void onContentGivenTexChanged(SchoolTime studentContent) {
                if (!updateStudent.getSchoolTimes().contains(studentContent))
                    updateStudent.getSchoolTimes().add(studentContent);
                else if (studentContent.isLessonContentGivenEdited()) {
                    for (SchoolTime time : updateStudent.getSchoolTimes()) {
                        if (time.getSchoolTimeId().equals(studentContent.getSchoolTimeId())) {
                            time.setLessonContentGiven(
                                    studentContent.getLessonContentGiven());
                        }
                    }
                }
            }
        };
    }

    private void removeUnmodifiedSchoolTimes() {
        Iterator<SchoolTime> it = updateStudent.getSchoolTimes().iterator();
        while (it.hasNext()) {
            if (!it.next().isEdited())
                it.remove();
        }
    }

    @Override
    protected AsyncTask<?, ?, ?> updateStudentAttendanceTask() {

        // The payload always covers a single day: start and end are both the selected class day
        // passed through adjustDate, and givenClasses is always sent as "0".
        updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
        updateStudent.setGivenClasses("0");
        updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay.getDate()));
        updateStudent.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));

        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                getString(R.string.wait),
                null);

        // execute returns the task itself, so the caller gets the running task. Its arguments are
        // credentials, context, selected sub-class and the payload's string form, in that order.
        return new UpdateStudentAttendanceTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                // A response that arrives after the fragment is detached is dropped before
                // getActivity() is used, and the progress dialog is left as it is.
                if (!isAdded()) {
                    return;
                }

                ((ActivityBase) getActivity()).hideProgressDialog();

                // A null transfer object only hides the dialog and shows no message.
                if (taskResponse.getTo() != null) {
                    final UpdateStudentAttendanceResponse result =
                            (UpdateStudentAttendanceResponse) taskResponse.getTo();

                    if (result.isSuccess()) {

                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                "Lançamento de frequência e conteúdo foi enviado com sucesso",
                                "Ok",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a successful send, OK moves the step spinner back
                                        // to its first entry, which runs getSelectedStep's
                                        // listener if the selection changes.
                                        sprSteps.setSelection(0);
                                    }
                                });
                    } else {
                        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                result.getError(),
                                "Ok",
                                null);
                    }
                }
            }
        })
                .execute(credentials.toString(),
                        educationalContext.toString(),
                        getSelectedSubClass(),
                        updateStudent.toString());
    }

    @Override
    protected AdapterView.OnItemSelectedListener getSelectedStep() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long l) {

                // Step id "-1" marks the placeholder entry: the screen is reset and the dependent
                // spinners are emptied, the class spinner only when sub-classes apply. A real step
                // goes to the sub-class picker when sub-classes apply, or straight to loading
                // class days otherwise.
                selectedStep = (AttendanceStepsResponse.AttendanceStep) adapterView.
                        getItemAtPosition(possition);

                if (selectedStep.getAttendanceStepId().equals("-1")) {
                    loadStudentsAttendance(true);
                    if (frequencyHasSubClass()) {
                        sprClass.setAdapter(null);
                        sprLaunchDate.setAdapter(null);
                        return;
                    }

                    sprLaunchDate.setAdapter(null);
                } else if (frequencyHasSubClass()) {
                    prepareClassView();
                } else {

                    getClassDaysTask();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedStep = null;
            }
        };
    }

    @Override
    protected AdapterView.OnItemSelectedListener getSelectedClass() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long l) {
                selectedSubClasse = (SubClass) adapterView.getItemAtPosition(possition);

                // A null or "-1" sub-class loads class days. Any real sub-class resets the list
                // and clears the date spinner, then loads its own class days.
                if (selectedSubClasse == null || selectedSubClasse.getId()
                        .equals("-1")) getClassDaysTask();
                else {
                    loadStudentsAttendance(true);

                    sprLaunchDate.setAdapter(null);
                    getClassDaysTask();
                }
            }

            // Keeps the previous selectedSubClasse.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }


    @Override
    protected AdapterView.OnItemSelectedListener getSelectedLaunchDate() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long l) {
                // The placeholder date, matched by its label text, resets the screen first;
                // loadStudents still runs for every selection, the placeholder included.
                selectedClassDay = (ClassDaysResponse.ClassDay) adapterView
                        .getItemAtPosition(possition);

                if (selectedClassDay.getDate().equals("selecione uma data")) {
                    loadStudentsAttendance(true);
                }

                loadStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }


    @Override
    protected AsyncTask<?, ?, ?> getStudentsAttendanceTask() {

        // When checkForm rejects the current selections, nothing is loaded, no progress dialog
        // appears, and null is returned.
        if (checkForm()) {

            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                    getString(R.string.wait),
                    null);

            // Task arguments are credentials, context, step id, start date and end date (both from
            // the one selected class day), and sub-class.
            return new GetStudentsAttendanceTask(new TaskResult() {
                @Override
                public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    // Only this null-response branch hides the progress dialog inside this
                    // callback.
                    if (taskResponse.getTo() != null) {

                        // Stored before prepareListView runs, because that method reads its school
                        // times.
                        studentsAttendanceResponse =
                                (StudentsAttendanceResponse) taskResponse.
                                        getTo();

                        prepareListView();
                        // The tabs and save are shown even for a failed response; OK on the error
                        // dialog then hides the frequency panel and the tabs again.
                        loadStudentsAttendance(false);

                        // A failure with no error message shows nothing extra.
                        if (!studentsAttendanceResponse.isSuccess()
                                && studentsAttendanceResponse.getError() != null) {

                            ((ActivityBase) getActivity()).showInformation("Frequência",
                                    studentsAttendanceResponse.getError(),
                                    getResources().getString(R.string.ok),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            disableFrequencyView();
                                            disableOptionsTab();
                                        }
                                    });
                        }
                    } else {
                        ((ActivityBase) getActivity()).hideProgressDialog();
                    }
                }
            })
                    .execute(credentials.toString(),
                            educationalContext.toString(),
                            selectedStep.getAttendanceStepId(),
                            adjustDate(selectedClassDay.getDate()),
                            adjustDate(selectedClassDay.getDate()),
                            getSelectedSubClass());
        }

        return null;
    }

    @Override
    protected void prepareListView() {
        // The parent's list setup runs before the school times are prepared.
        super.prepareListView();

        for (SchoolTime time : studentsAttendanceResponse.getSchoolTimes()) {
            // The snapshot is taken before the nulls below are replaced, so it holds the values as
            // received. Empty text and false then fill missing values, so the adapter and the
            // payload see no null in these three fields.
            time.cloneOriginalValues();
            if (time.getLessonContentGiven() == null)
                time.setLessonContentGiven("");

            if (time.getLessonContent() == null)
                time.setLessonContent("");

            if (time.getGivenClassConfirmation() == null)
                time.setGivenClassConfirmation(false);

            // Every received school time enters the payload here, edited or not, so the content
            // listener's contains check finds these same objects.
            updateStudent.getSchoolTimes().add(time);
        }
        // The adapter is built over the same list whose elements were just added to the payload.
        listTimesContent.setAdapter(new SchoolContentAdapter(getActivity(),
                studentsAttendanceResponse.getSchoolTimes(), getSchoolContentListener()));
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.school_attendance_btn_save:
                btnSaveClick();
                break;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        studentsAttendanceResponse = null;
    }
}
