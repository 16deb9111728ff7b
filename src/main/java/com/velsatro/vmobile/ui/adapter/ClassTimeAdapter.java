/*
 * Feeds an expandable list of class times grouped under a name shown in a plain header. Each class
 * gets one child row giving its hours, name, place, date and, outside teacher mode, its teacher.
 * Rows and headers are inflated once and reused through view holders stored in the view tag, and
 * every bind reads the current entry straight from the shared group list. The teacher flag is
 * fixed at construction and only changes which child views are shown.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsTimes;
import com.velsatro.vmobile.api.to.schoolschedule.Times;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassTimeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<GroupsTimes> groups;
	private Context context;
	private Boolean isTeacher;

	public ClassTimeAdapter(Context context, List<GroupsTimes> groups, Boolean isTeacher) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		this.isTeacher = isTeacher;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getTimes().get(childPosition);
	}

	/**
	 * Positions double as ids and hasStableIds is false, so ids are not kept across data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderItem holder = null;

		// A new row builds its holder once; a recycled row reuses the one found in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutToInflateItem(), parent,
					false);
			holder = new ViewHolderItem();
			convertView.setTag(holder);
			initViewHolderItem(convertView, holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		Times Times = groups.get(groupPosition).getTimes().get(childPosition);
		configureViewHolderItem(Times, holder, childPosition);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getTimes().size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderHeader holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(getLayoutToInflateHeader(), parent,
					false);
			holder = new ViewHolderHeader();
			convertView.setTag(holder);
			initViewHolderHeader(convertView, holder);
		} else {
			holder = (ViewHolderHeader) convertView.getTag();
		}

		GroupsTimes Times = groups.get(groupPosition);
		// Only the group's name reaches the header, which has a single title view.
		configureViewHolderHeader(Times.getName(), holder);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	protected void initViewHolderHeader(View convertView,
			ViewHolderHeader holder) {
		holder.eventDayTitle = (TextView) convertView
				.findViewById(R.id.list_classtime_week_day_title);
	}

	protected void configureViewHolderHeader(String Times,
			ViewHolderHeader holder) {
		holder.eventDayTitle.setText(Times);
	}

	protected void initViewHolderItem(View convertView, ViewHolderItem holder) {
		holder.eventTime = (TextView) convertView
				.findViewById(R.id.list_classtime_week_day_time);
		holder.eventClassName = (TextView) convertView
				.findViewById(R.id.list_classtime_week_class_name);
		holder.eventTeacherNameTitle = (TextView) convertView
				.findViewById(R.id.list_classtime_week_class_theacher_name_title);
		holder.eventTeacherName = (TextView) convertView
				.findViewById(R.id.list_classtime_week_class_theacher_name);
		holder.eventDate = (TextView) convertView
				.findViewById(R.id.list_classtime_week_class_date);
		holder.eventPlace = (TextView) convertView
				.findViewById(R.id.list_classtime_week_class_place);
	}

	protected void configureViewHolderItem(final Times Time,
			final ViewHolderItem holder, int position) {
		// Start and end hour are joined by a fixed separator word into one line of text.
		holder.eventTime.setText(String.format("%s \u00e0s %s",Time.getStartHour(),Time.getEndHour()));
		holder.eventClassName.setText(Time.getName());
		// For a teacher, both the teacher name and its label are hidden and the name text is not
		// set; otherwise both are shown and the name is filled in.
		if(isTeacher){
			holder.eventTeacherName.setVisibility(View.GONE);
			holder.eventTeacherNameTitle.setVisibility(View.GONE);
		}else{
			holder.eventTeacherName.setText(Time.getTeacher());
			holder.eventTeacherName.setVisibility(View.VISIBLE);
			holder.eventTeacherNameTitle.setVisibility(View.VISIBLE);
		}
		holder.eventPlace.setText(Time.getLocal());
		// The server date, given as year-month-day, a literal T, then hours, minutes and seconds,
		// is rewritten as day/month/year with the time part dropped. Both formats use the same
		// default time zone, so the day does not shift. If parsing fails, the trace is printed and
		// the date view keeps whatever text it already had.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
			holder.eventDate.setText(out.format(sdf.parse(Time.getDate())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	protected int getLayoutToInflateHeader() {
		return R.layout.list_classtime_weekday_header;
	}

	protected int getLayoutToInflateItem() {
		return R.layout.list_classtime_weekday_item;
	}

	public static class ViewHolderHeader {
		public TextView eventDayTitle;

	}

	public static class ViewHolderItem {
		public TextView eventClassName;
		public TextView eventTeacherNameTitle;
		public TextView eventTeacherName;
		public TextView eventDate;
		public TextView eventPlace;
		public TextView eventTime;

	}
}
