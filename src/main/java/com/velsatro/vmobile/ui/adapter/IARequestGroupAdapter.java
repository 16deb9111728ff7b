/*
 * Backs an expandable list whose headers show Groups names in upper case and whose children show
 * Childs names. getGroupView and getChildView each inflate their layout only when no recycled view
 * is offered, cache the sub-views in a tagged holder, and then rebind. Child rows also decide,
 * from their group and child positions, whether their separator line shows.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.Groups;

import java.util.List;

public class IARequestGroupAdapter extends BaseExpandableListAdapter {

	private List<Groups> categories;
	private LayoutInflater inflater;
	private Context context;

	public IARequestGroupAdapter(Context context, List<Groups> categories) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categories = categories;
	}

	@Override
	public Object getChild(int groupPosition, int childPosTit) {
		// The group and child positions index straight into the lists, so both must be in range.
		return categories.get(groupPosition).getChilds().get(childPosTit);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and are unique only within a group, which matches hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderItem holder;
		if (v == null) {
				v = inflater.inflate(getLayoutToInflateItem(), parent, false);
				holder = new ViewHolderItem();
				v.setTag(holder);
				initViewHolderItem(v, holder);
		} else {
				holder = (ViewHolderItem) v.getTag();
		}
		configureViewHolderItem((Childs) categories.get(groupPosition).getChilds().get(childPosition), holder, groupPosition, childPosition);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categories.get(groupPosition).getChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderHeader holder;
		if (v == null) {
				v = inflater.inflate(getLayoutToInflateHeader(), parent, false);
				holder = new ViewHolderHeader();
				v.setTag(holder);
				initViewHolderHeader(v, holder);
		} else {
				holder = (ViewHolderHeader) v.getTag();
		}
		configureViewHolderHeader(((Groups) categories.get(groupPosition)).getName(), holder);
		return v;
	}

	protected void initViewHolderHeader(View v, ViewHolderHeader holder) {
		holder.titulo = (TextView) v.findViewById(R.id.list_report_item_title);
	}

	protected void configureViewHolderHeader(String cat, ViewHolderHeader holder) {
		// toUpperCase() without an argument uses the default locale.
		holder.titulo.setText(cat.toUpperCase());
	}

	protected void initViewHolderItem(View v, ViewHolderItem holder) {
		holder.titulo = (TextView) v.findViewById(R.id.list_ia_request_group_item_title);
		holder.separator = (LinearLayout) v.findViewById(R.id.list_separator);
	}

	protected void configureViewHolderItem(Childs cat, ViewHolderItem holder, Integer group, Integer child) {
		holder.titulo.setText(cat.getName());
		// Hides the separator on the last child of every group except the final group. For
		// example, with three groups where group 0 has four children, child 3 of group 0 hides it,
		// but the last child of group 2 keeps it. INVISIBLE keeps the row's height unchanged.
		int numberItens = categories.get(group).getChilds().size() - 1;
		if(numberItens == child.intValue() && group.intValue() < (categories.size() - 1)) {
			holder.separator.setVisibility(View.INVISIBLE);
		} else {
			holder.separator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable, so the list delivers child clicks.
		return true;
	}

	public static class ViewHolderHeader {
		public TextView titulo;
	}

	public static class ViewHolderItem {
		public TextView titulo;
		public LinearLayout separator;
	}

	protected int getLayoutToInflateHeader() {
		return R.layout.list_report_item;
	}

	protected int getLayoutToInflateItem() {
		return R.layout.list_ia_group_request_item;
	}

}
