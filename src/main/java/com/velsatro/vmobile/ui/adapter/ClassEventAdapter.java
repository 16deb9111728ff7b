/*
 * Feeds an expandable list with groups of events: each group is a header row with a title, and
 * each event is a child row. Both kinds of row are drawn through view holders kept in the view
 * tag, so recycled rows skip the view lookups. In editing mode every row shows a check box bound
 * to the events' synced flag. A child box sets one event, a header box sets every event of its
 * group, and either one refreshes the whole list so headers and children agree. Group and child
 * data are read straight from the shared list on each call, so changes to it show on the next
 * redraw.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolschedule.Events;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsEvents;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ClassEventAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<GroupsEvents> groups;
    private Context context;
	/**
	 * Decides whether the sync check boxes are shown. It is read on every bind, so a change
	 * reaches rows already on screen only when they are bound again, for example after
	 * notifyDataSetChanged.
	 */
	private boolean isEditing;

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean editing) {
		isEditing = editing;
	}

	/**
	 * The IsSync argument seeds the editing flag, so passing true makes the check boxes visible
	 * from the first bind.
	 */
	public ClassEventAdapter(Context context, List<GroupsEvents> groups,Boolean IsSync) {
        this.context=context;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups=groups;
		this.isEditing = IsSync;
    }

	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getEvents().get(childPosition);
    }

	/**
	 * Ids are positions within the group, and hasStableIds returns false, so the list does not
	 * treat an id as the same event after the data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderItem holder = null;

		// A fresh row gets its holder filled once; a recycled row already carries one in its tag
		// from an earlier bind.
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutToInflateItem(), parent, false);
			holder = new ViewHolderItem();
			convertView.setTag(holder);
			initViewHolderItem(convertView, holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		final Events event = groups.get(groupPosition).getEvents().get(childPosition);
		configureViewHolderItem(event, holder, childPosition);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getEvents().size();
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

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolderHeader holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(getLayoutToInflateHeader(), parent, false);
			holder = new ViewHolderHeader();
			convertView.setTag(holder);
			initViewHolderHeader(convertView, holder);
		} else {
			holder = (ViewHolderHeader) convertView.getTag();
		}

		GroupsEvents event = groups.get(groupPosition);
		configureViewHolderHeader(event, holder);

		return convertView;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

	protected void initViewHolderHeader(View convertView, ViewHolderHeader holder) {
		holder.eventMonthTitle = (TextView) convertView.findViewById(R.id.list_classevent_month_title);
		holder.checkSync = (CheckBox)convertView.findViewById(R.id.list_classevent_month_check);

	}

	protected void configureViewHolderHeader(final GroupsEvents event, final ViewHolderHeader holder) {
		holder.eventMonthTitle.setText(event.getName());
		holder.checkSync.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		// The listener is set again on every bind so a recycled header acts on the group it now
		// shows. The box has already flipped when onClick runs, so isChecked gives the new state,
		// which is copied to every event of the group.
		holder.checkSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Events eve:
						event.getEvents()) {
					eve.setSynced(holder.checkSync.isChecked());
				}
				ClassEventAdapter.this.notifyDataSetChanged();
			}
		});
		// The header box shows checked only when every event is synced. For example, 3 events with
		// 2 synced gives 2 != 3, so it is unchecked, while an empty group counts 0 == 0 and shows
		// checked. setChecked does not fire the click listener, so this does not write back to the
		// events.
		int contSync = 0;
		for (Events eve:
				event.getEvents()) {
			contSync = eve.isSynced() ? contSync+1:contSync;
		}
		holder.checkSync.setChecked(contSync == event.getEvents().size());

	}

	protected void initViewHolderItem(View convertView, ViewHolderItem holder) {
		holder.eventDay = (TextView) convertView.findViewById(R.id.list_classevent_day);
		holder.eventDiscName = (TextView) convertView.findViewById(R.id.list_classevent_disc_name);
		holder.eventDesc = (TextView) convertView.findViewById(R.id.list_classevent_desc);
		holder.eventVal = (TextView) convertView.findViewById(R.id.list_classevent_val);
		holder.eventDate = (TextView) convertView.findViewById(R.id.list_classevent_date);
		holder.eventValContainer = (LinearLayout) convertView.findViewById(R.id.list_classevent_val_container);
        holder.eventValTitle = (TextView) convertView.findViewById(R.id.list_classevent_val_title);
        holder.checkSync = (CheckBox)convertView.findViewById(R.id.list_classevent_check);
	}

	protected void configureViewHolderItem(final Events event, final ViewHolderItem holder, int position) {
		holder.eventDay.setText(event.getDay());
		holder.eventDiscName.setText(event.getDisciplineName());
		// Holiday rows keep the space of the discipline name but hide it, and draw the description
		// in the alert color instead of the sub-text color.
		holder.eventDiscName.setVisibility(event.getHoliday() ? View.INVISIBLE : View.VISIBLE);
		holder.eventDesc.setText(event.getDescription());
		holder.eventDesc.setTextColor(event.getHoliday() ? context.getResources().getColor(R.color.score_cell_alert_color) : context.getResources().getColor(R.color.score_sub_text_color));
        // The value block appears only for a non-holiday event with a value above zero; its text
        // is still set below even when hidden.
        holder.eventValContainer.setVisibility(!event.getHoliday() && event.getValue() > 0.0 ? View.VISIBLE : View.INVISIBLE);
		// The symbols follow the device locale except for the decimal separator, which is forced
		// to a point; with the 0.00 pattern a value of 7.5 shows as 7.50 even where the locale
		// uses a comma.
		DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.getDefault());
		s.setDecimalSeparator('.');

		DecimalFormat format = new DecimalFormat("0.00",s);
		format.setMaximumFractionDigits(2);
		holder.eventVal.setText(format.format(event.getValue()));
		holder.eventDate.setText(event.getDate());
		holder.checkSync.setVisibility(isEditing ?View.VISIBLE : View.GONE);
		holder.checkSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this event changes; the full refresh lets its group header recount and
				// update its own check box.
				event.setSynced(holder.checkSync.isChecked());
				ClassEventAdapter.this.notifyDataSetChanged();
			}
		});
		// Set after the listener and without firing it, so binding only mirrors the stored flag.
		holder.checkSync.setChecked(event.isSynced());



    }

	protected int getLayoutToInflateHeader() {
		return R.layout.list_classevent_month_header;
	}

	protected int getLayoutToInflateItem() {
		return R.layout.list_classevent_month_item;
	}

	public static class ViewHolderHeader {
		public  TextView eventMonthTitle;
		public CheckBox checkSync;

	}

	public static class ViewHolderItem {
		public TextView eventDay;
		public TextView eventDiscName;
		public TextView eventDesc;
		public TextView eventValTitle;
		public TextView eventVal;
		public TextView eventDate;
		public LinearLayout eventValContainer;
		public CheckBox checkSync;
	}
}
