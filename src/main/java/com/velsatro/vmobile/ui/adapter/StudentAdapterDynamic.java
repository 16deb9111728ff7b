package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.attendance.SchoolTime;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.Student.NonAttendanceDate;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per student with one check box per school time of the response: checked means present,
 * unchecked means absent. A change is written to the student's non-attendance dates (a date is
 * created for a school time the student had no record for) and then reported to the listener.
 * The check boxes sit in a horizontal scroll view that follows the header through the shared
 * scroll listener list.
 */
public class StudentAdapterDynamic extends BaseAdapter {

    /**
     * Same contract as {@link StudentAdapter.StudentAdapterListener}.
     */
    public interface StudentAdapterDynamicListener extends StudentAdapter.StudentAdapterListener {
    }

    public interface StudentItemOnScrollChangedListener {
        void onScrollChange(View scrollView, int scrollX, int scrollY);
    }

    private LayoutInflater inflater;
    private StudentsAttendanceResponse response;
    private StudentAdapterDynamicListener listener;
    private List<StudentItemOnScrollChangedListener> scrollListeners;

    /**
     * For each student (same index as the response list), the date shown in each school time
     * column. Kept here so a date the listener drops from the student still shows its state.
     */
    private List<NonAttendanceDate[]> cells;

    private int currentScrollX;

    public StudentAdapterDynamic(Context context, StudentsAttendanceResponse response,
                                 StudentAdapterDynamicListener listener,
                                 List<StudentItemOnScrollChangedListener> scrollListeners) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.response = response;
        this.listener = listener;
        this.scrollListeners = scrollListeners;

        // Cells are built once, per student and in the same order as getStudents. getView indexes
        // both lists by the same position, so the student list must keep its size and order.
        this.cells = new ArrayList<>();
        for (Student student : getStudents()) {
            cells.add(buildCells(student, response.getSchoolTimes()));
        }

        // Remembers where the columns are scrolled, so rows created later start there too.
        this.scrollListeners.add(new StudentItemOnScrollChangedListener() {
            @Override
            public void onScrollChange(View scrollView, int scrollX, int scrollY) {
                currentScrollX = scrollX;
            }
        });
    }

    private List<Student> getStudents() {
        // A null student list behaves as empty.
        return response.getStudents() != null ? response.getStudents() : new ArrayList<Student>();
    }

    /**
     * The student's record for each school time, matched by school time id; a school time with no
     * record gets a new one flagged as inserted, which is added to the student only once marked.
     */
    private NonAttendanceDate[] buildCells(Student student, List<SchoolTime> schoolTimes) {
        // One cell per school time, in the same order as the response's school times and the row's
        // check boxes.
        NonAttendanceDate[] result = new NonAttendanceDate[schoolTimes.size()];

        for (int i = 0; i < schoolTimes.size(); i++) {
            SchoolTime time = schoolTimes.get(i);

            for (NonAttendanceDate date : student.getNonAttendanceDates()) {
                // A record with no school time id never matches. When more than one record
                // matches, the first one is used.
                if (date.getSchoolTimeId() != null && date.getSchoolTimeId().equals(time.getSchoolTimeId())) {
                    result[i] = date;
                    break;
                }
            }

            if (result[i] == null) {
                NonAttendanceDate date = new NonAttendanceDate();
                date.setDate(time.getDate());
                date.setHour(time.getHour());
                date.setSchoolTimeId(time.getSchoolTimeId());
                // Not yet part of the student's dates. isPresent reads it as present until it is
                // marked.
                date.setInserted(true);
                result[i] = date;
            }
        }

        return result;
    }

    /**
     * A record the server sent is an absence unless it says present; a record created here stands
     * for presence until it is marked.
     */
    private boolean isPresent(NonAttendanceDate date) {
        if (date.getIsPresent() == null) {
            return date.isInserted();
        }
        // Any text other than "true", in any case, reads as absent.
        return Boolean.parseBoolean(date.getIsPresent());
    }

    private void setPresent(Student student, NonAttendanceDate date, boolean present) {
        // Stored as the text "true" or "false".
        date.setIsPresent(String.valueOf(present));

        // A record created by buildCells joins the student on its first change. The contains check
        // keeps it from being added a second time.
        if (!student.getNonAttendanceDates().contains(date)) {
            student.getNonAttendanceDates().add(date);
        }

        // The listener is told only after the date and the student's list hold the change.
        listener.onCheckedChanged(student);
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

        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.list_student_dynamic_item, parent, false);
            result.setTag(holder);
            initViewHolder(result, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // The student and its cells share the same position.
        configureViewHolder(getStudents().get(position), cells.get(position), holder);

        return result;
    }

    protected void initViewHolder(View row, final ViewHolder holder) {
        holder.name = (TextView) row.findViewById(R.id.student_dynamic_item_name);
        holder.scroll = (HorizontalScrollView) row.findViewById(R.id.student_dynamic_item_scroll);
        holder.checks = (LinearLayout) row.findViewById(R.id.student_dynamic_item_checks);

        // Every row has one check box per school time; the count is the same for all students.
        holder.checkBoxes = new CheckBox[response.getSchoolTimes().size()];
        for (int i = 0; i < holder.checkBoxes.length; i++) {
            // Inflated against holder.checks but not attached, so the layout params from the check
            // layout apply when it is added.
            holder.checkBoxes[i] = (CheckBox) inflater.inflate(R.layout.list_student_dynamic_check, holder.checks, false);
            holder.checks.addView(holder.checkBoxes[i]);
        }

        // Follows scrolls raised by the header or by other rows, but not its own.
        scrollListeners.add(new StudentItemOnScrollChangedListener() {
            @Override
            public void onScrollChange(View scrollView, int scrollX, int scrollY) {
                // The row that raised the scroll is already at scrollX.
                if (scrollView != holder.scroll) {
                    holder.scroll.setScrollX(scrollX);
                }
            }
        });

        // Scrolling a row moves the header and the other rows (API 23 or higher).
        if (Build.VERSION.SDK_INT >= 23) {
            holder.scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // This includes the adapter's own entry, which records currentScrollX, and
                    // this row's entry, which skips itself.
                    for (StudentItemOnScrollChangedListener l : scrollListeners) {
                        l.onScrollChange(v, scrollX, scrollY);
                    }
                }
            });
        }

        // A new row is scrolled once laid out, when its width allows it.
        holder.scroll.post(new Runnable() {
            @Override
            public void run() {
                // Reads currentScrollX when it runs, not when it was posted.
                holder.scroll.setScrollX(currentScrollX);
            }
        });
    }

    protected void configureViewHolder(final Student student, NonAttendanceDate[] studentCells, ViewHolder holder) {
        holder.name.setText(student.getStudentName());

        // The check box count equals the number of school times, which is also the length of
        // studentCells.
        for (int i = 0; i < holder.checkBoxes.length; i++) {
            final NonAttendanceDate date = studentCells[i];
            CheckBox check = holder.checkBoxes[i];

            // The old listener is removed first so that showing the state of a recycled row does
            // not count as a change.
            check.setOnCheckedChangeListener(null);
            check.setChecked(isPresent(date));
            // The new listener binds this student and date, so a recycled row writes to the
            // student it now shows.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setPresent(student, date, isChecked);
                }
            });
        }
    }

    protected static class ViewHolder {
        private TextView name;
        private HorizontalScrollView scroll;
        private LinearLayout checks;
        private CheckBox[] checkBoxes;
    }
}
