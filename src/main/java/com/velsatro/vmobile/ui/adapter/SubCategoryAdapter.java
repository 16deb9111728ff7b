/*
 * Feeds an expandable list in which each group is a Category and its children are the entries of
 * that category's getSubCategory() list. Group rows show the description in upper case. Child rows
 * show a title, an icon found by name among the drawable resources, a favorite check box and a
 * separator. Clicking the check box runs AddFavoriteReportTask in the background and keeps the box
 * and the report's favorite flag in step with the reply. The protected init, configure and layout
 * methods are where a subclass changes the row layouts.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.favorites.AddFavoriteReportTask;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.ui.fragment.Principal;

import java.util.List;

/** 
 * Adapter generico para listagem de subcategorias e relatorios
 *
 */
public class SubCategoryAdapter extends BaseExpandableListAdapter {
	
    /**
     * Holds the child-row views found once at inflate time, so recycled rows skip findViewById.
     */
    public static class ViewHolderItem {
		public CheckBox favorito;
		public ImageView icon;
		public TextView titulo;
		public LinearLayout separator; 
    }
    
    public static class ViewHolderHeader {
    	public TextView titulo;
    }

	private Context context;
	private LayoutInflater inflater;
	private List<com.velsatro.vmobile.api.to.report.Category> categories;
	private UserCredentials credentials;
	private UserContext userContext;
	
	public SubCategoryAdapter (Context context, List<com.velsatro.vmobile.api.to.report.Category> categories, UserCredentials credentials, UserContext userContext) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.credentials = credentials;
		this.userContext = userContext;
		// Writes the person type from the credentials into the UserContext passed in, so the
		// caller's object is changed; credentials and userContext must both be non-null.
		this.userContext.setUsrType(credentials.getPersonType());
		this.categories = categories;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.categories.get(groupPosition).getSubCategory().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within their group, which is why hasStableIds returns
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderItem viewHolder = null;
		
		// A null convertView means a fresh row: it is inflated, its holder is set as the tag, and
		// its views are looked up and given their click listener. A recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			view = this.inflater.inflate(this.getLayoutToInflateItem(), parent, false);
			viewHolder = new ViewHolderItem();
			view.setTag(viewHolder);
			
			this.initViewHolderItem(view, viewHolder);
		} else {
			view = (View) convertView;
			viewHolder = (ViewHolderItem) view.getTag();
		}
		// Binding runs on every call, fresh or recycled, so all per-row state has to be set in
		// configureViewHolderItem.
		this.configureViewHolderItem(this.categories.get(groupPosition).getSubCategory().get(childPosition), viewHolder, groupPosition, childPosition);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.categories.get(groupPosition).getSubCategory().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View view = null;
		final ViewHolderHeader viewHolder;
		if (convertView == null) {
			view = this.inflater.inflate(this.getLayoutToInflateHeader(), parent, false);
			viewHolder = new ViewHolderHeader();
			view.setTag(viewHolder);
			
			this.initViewHolderHeader(view, viewHolder);
		} else {
			view = (View) convertView;
			viewHolder = (ViewHolderHeader) view.getTag();
		}
		this.configureViewHolderHeader(this.categories.get(groupPosition).getDescription(), viewHolder);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private static int getImageId(Context context, String imageName) {
	    // Looks up a drawable by name in this app's package; getIdentifier returns 0 when no
	    // resource has that name.
	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
	
	/*----------------------------------------------------------
	   Metodos que affeta a customizacao dos layouts base deste 
	   adapter.
	  ----------------------------------------------------------*/
	
	protected void initViewHolderHeader(View view, ViewHolderHeader viewHolder) {
		viewHolder.titulo =  (TextView)view.findViewById(R.id.list_report_item_title);
	}
	
	protected void configureViewHolderHeader(String item, ViewHolderHeader viewHolder) {
		viewHolder.titulo.setText(item.toUpperCase());	
	}
	
	protected void initViewHolderItem(View view, ViewHolderItem viewHolder) {
		viewHolder.titulo = (TextView)view.findViewById(R.id.list_report_item_title);
		viewHolder.icon = (ImageView)view.findViewById(R.id.report_icon);
		viewHolder.separator = (LinearLayout)view.findViewById(R.id.list_separator);
		viewHolder.icon.setColorFilter(this.context.getResources().getColor(R.color.default_icon_color));
		viewHolder.favorito = (CheckBox)view.findViewById(R.id.checkBox_favorite);
		viewHolder.favorito.getBackground().setColorFilter(this.context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		// One listener per inflated row serves every child later bound to that row, so it finds
		// its item from the tag written in configureViewHolderItem rather than holding a position.
		viewHolder.favorito.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final CheckBox checkBox = (CheckBox)v;
				// The tag has the form "group|child"; for example, "1|4" gives group 1 and child
				// 4.
				Integer groupPosition = Integer.parseInt(checkBox.getTag().toString().split("\\|")[0]);
				Integer childPosition = Integer.parseInt(checkBox.getTag().toString().split("\\|")[1]);
				
				final com.velsatro.vmobile.api.to.report.Category category = (com.velsatro.vmobile.api.to.report.Category) getChild(groupPosition, childPosition);
				// The click has already toggled the box; for an entry without a report the toggle
				// is undone and no request is sent.
				if (category.getReport() == null) {
					checkBox.setChecked(!checkBox.isChecked());
					return;
				}
				
				new AddFavoriteReportTask(new TaskResult() {

					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> async,
							TaskResponse response) {
						// Success needs a non-null transfer object whose isSuccess is true; only
						// then is Principal.clear() called and the new checked state stored on the
						// report.
						if (response.getTo() != null && ((UserPrefsResponse)response.getTo()).isSuccess()) {
							Principal.clear();
							category.getReport().setFavorito(checkBox.isChecked());
						} else {
							// Any other reply undoes the toggle, so the box matches the stored
							// flag again.
							checkBox.setChecked(!checkBox.isChecked());
						}
					}
					
				}).execute(credentials.toString(), userContext.toString(), category.getReport().toString(), Boolean.toString(checkBox.isChecked()));
			}
		});
	}
	
	protected void configureViewHolderItem(com.velsatro.vmobile.api.to.report.Category subCateg, ViewHolderItem viewHolder, Integer groupPosition, Integer childPosition) {
		viewHolder.titulo.setText(subCateg.getDescription());
		if (subCateg.getReport() != null) {
			viewHolder.favorito.setChecked(subCateg.getReport().isFavorito());
			// The icon name is lower-cased before the lookup.
			viewHolder.icon.setImageResource(getImageId(this.context, subCateg.getReport().getNomeImgIcone().toLowerCase()));
		}
		
		// Stored for the favorite click listener, which splits it back into the two positions.
		viewHolder.favorito.setTag(groupPosition.toString() + "|" + childPosition.toString());
		
		// Hides the separator on the last child of every group except the final group. With three
		// groups of two children each, child 1 of groups 0 and 1 hides it, while child 1 of group
		// 2 shows it.
		if (this.categories.get(groupPosition).getSubCategory().size() - 1 == childPosition && groupPosition < this.categories.size() - 1) {
			viewHolder.separator.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.separator.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Header rows use list_report_item and child rows use list_report_subitem; a subclass may
	 * return other layouts that hold the same view ids.
	 */
	protected int getLayoutToInflateHeader() {
		return R.layout.list_report_item;
	}
	
	protected int getLayoutToInflateItem() {
		return R.layout.list_report_subitem;
	}

}
