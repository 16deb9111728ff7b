/*
 * Shows the school times of a class day as editable rows and writes the teacher's input straight
 * into the SchoolTime objects of the list it was given. getView inflates a row once,
 * initViewHolder attaches one check box listener and one text watcher that act on holder.time, and
 * configureViewHolder fills the row for the current position, then points holder.time at that
 * school time. Because the listeners read holder.time when they fire, configureViewHolder must
 * clear it before filling the widgets and set it only at the end. Every accepted edit is then
 * passed on to the constructor's listener.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.attendance.SchoolTime;

import java.util.List;

/**
 * One row per school time of the class day: the hour, the planned lesson content, a box to
 * confirm the class was given and a field for the content given. Both edits are written to the
 * SchoolTime and reported to the listener.
 */
public class SchoolContentAdapter extends BaseAdapter {

    /**
     * Called after the adapter has already stored the edit in the SchoolTime, so the receiver
     * reads the new value from the object it is handed.
     */
    public interface SchoolContentAdapterListener {
        void onCheckedChanged(SchoolTime studentContent);

        void onContentGivenTexChanged(SchoolTime studentContent);
    }

    private LayoutInflater inflater;
    private List<SchoolTime> items;
    /**
     * Must not be null: both widget listeners call it for every edit made while a row is bound.
     */
    private SchoolContentAdapterListener listener;

    public SchoolContentAdapter(Context context, List<SchoolTime> items, SchoolContentAdapterListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.list_school_content_item, parent, false);
            result.setTag(holder);
            initViewHolder(result, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Runs for new and recycled rows alike, so a row never keeps the values of the school time
        // it showed before.
        configureViewHolder(items.get(position), holder);

        return result;
    }

    protected void initViewHolder(View row, final ViewHolder holder) {
        holder.hour = (TextView) row.findViewById(R.id.school_content_item_hour);
        holder.lessonContent = (TextView) row.findViewById(R.id.school_content_item_lesson_content);
        holder.givenClass = (CheckBox) row.findViewById(R.id.school_content_item_given_class);
        holder.contentGiven = (EditText) row.findViewById(R.id.school_content_item_content_given);

        holder.givenClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Null only while configureViewHolder fills the row, so the setChecked call it
                // makes is not stored as an edit.
                if (holder.time != null) {
                    holder.time.setGivenClassConfirmation(isChecked);
                    listener.onCheckedChanged(holder.time);
                }
            }
        });

        // One watcher per row; it writes to whichever school time the row shows at the moment.
        holder.contentGiven.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.time != null) {
                    holder.time.setLessonContentGiven(s.toString());
                    listener.onContentGivenTexChanged(holder.time);
                }
            }
        });
    }

    protected void configureViewHolder(SchoolTime time, ViewHolder holder) {
        // The row is detached from its old school time while the new values are shown, so that
        // showing them is not taken for an edit.
        holder.time = null;

        holder.hour.setText(time.getHour());
        holder.lessonContent.setText(time.getLessonContent());
        // A missing confirmation (null) shows as unchecked; only Boolean.TRUE ticks the box.
        holder.givenClass.setChecked(Boolean.TRUE.equals(time.getGivenClassConfirmation()));
        holder.contentGiven.setText(time.getLessonContentGiven());

        // Set last: from here on a tap or keystroke in this row changes this school time.
        holder.time = time;
    }

    /**
     * Static, so the listeners capture only the holder; its time field is the one link between a
     * row's widgets and the school time they edit.
     */
    protected static class ViewHolder {
        private TextView hour;
        private TextView lessonContent;
        private CheckBox givenClass;
        private EditText contentGiven;
        private SchoolTime time;
    }
}
