package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.Student.NonAttendanceDate;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per student with up to four check boxes, one per school time (the same four columns as
 * the screen's A to D headers). A box is shown only where the student has an absence for that
 * school time; checked means the absence is justified. A change sets the absence's new
 * justification value and is reported to the listener.
 */
public class StudentApprovalAdapter extends BaseAdapter {

    public interface StudentApprovalAdapterListener {
        void onCheckedChanged(Student student);
    }

    /**
     * Each row layout has exactly four boxes, so at most four school times get a column.
     */
    private static final int MAX_COLUMNS = 4;

    private LayoutInflater inflater;
    private StudentsApprovalResponse response;
    private StudentApprovalAdapterListener listener;

    /** Current justification of each absence, starting from the value the server sent. */
    private Map<NonAttendanceDate, Boolean> justified = new IdentityHashMap<>();

    public StudentApprovalAdapter(Context context, StudentsApprovalResponse response,
                                  StudentApprovalAdapterListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.response = response;
        this.listener = listener;

        // Every absence of every student gets an entry here, and getView relies on that when it
        // unboxes the value. The map compares keys by identity, so two equal absences keep
        // separate states. parseBoolean reads anything but "true" (any case), null included, as
        // false.
        for (Student student : getStudents()) {
            for (NonAttendanceDate date : student.getNonAttendanceDates()) {
                justified.put(date, Boolean.parseBoolean(date.getIsJustified()));
            }
        }
    }

    private List<Student> getStudents() {
        // A missing student list counts as empty, giving a count of 0.
        return response.getStudents() != null ? response.getStudents() : new ArrayList<Student>();
    }

    /**
     * Returns the student's first absence for that school time, or null if there is none. Absences
     * without a school time id never match.
     */
    private NonAttendanceDate findDate(Student student, StudentsApprovalResponse.SchoolTime time) {
        for (NonAttendanceDate date : student.getNonAttendanceDates()) {
            if (date.getSchoolTimeId() != null && date.getSchoolTimeId().equals(time.getSchoolTimeId())) {
                return date;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return getStudents().size();
    }

    @Override
    public Object getItem(int position) {
        return getStudents().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getStudents().get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        ViewHolder holder;

        // A new row stores its holder as its tag, and a recycled row gives that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.list_student_approval_item, parent, false);
            result.setTag(holder);
            initViewHolder(result, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        configureViewHolder(getStudents().get(position), holder);

        return result;
    }

    protected void initViewHolder(View row, ViewHolder holder) {
        holder.name = (TextView) row.findViewById(R.id.student_approval_item_name);
        holder.checks = new CheckBox[]{
                (CheckBox) row.findViewById(R.id.student_approval_item_check_a),
                (CheckBox) row.findViewById(R.id.student_approval_item_check_b),
                (CheckBox) row.findViewById(R.id.student_approval_item_check_c),
                (CheckBox) row.findViewById(R.id.student_approval_item_check_d)};
    }

    protected void configureViewHolder(final Student student, ViewHolder holder) {
        holder.name.setText(student.getStudentName());

        List<StudentsApprovalResponse.SchoolTime> times = response.getSchoolTimes();

        // All four boxes are set every time, so a recycled row keeps nothing from the student it
        // showed before.
        for (int i = 0; i < MAX_COLUMNS; i++) {
            CheckBox check = holder.checks[i];
            // Cleared before the state is shown, so a recycled row reports no change.
            check.setOnCheckedChangeListener(null);

            // Columns past the school times are hidden like their headers.
            if (i >= times.size()) {
                check.setVisibility(View.GONE);
                continue;
            }

            final NonAttendanceDate date = findDate(student, times.get(i));
            // Without an absence there is nothing to justify; the box keeps its column width.
            if (date == null) {
                check.setVisibility(View.INVISIBLE);
                continue;
            }

            check.setVisibility(View.VISIBLE);
            // Always present, because the constructor filled the map from the same absences.
            check.setChecked(justified.get(date));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    justified.put(date, isChecked);
                    // isJustified keeps the server's value, and the change goes only to the new
                    // value.
                    date.setIsJustifiedNewValue(String.valueOf(isChecked));
                    // Called on every change, including a change back to the original value.
                    listener.onCheckedChanged(student);
                }
            });
        }
    }

    protected static class ViewHolder {
        private TextView name;
        private CheckBox[] checks;
    }
}
