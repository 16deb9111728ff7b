/*
 * Binds library search results to list rows, reusing each inflated row through a view holder kept
 * in the row's tag. getView inflates the layout from getLayoutToInflate only when no recycled view
 * is given, and fills the holder with initViewHolder. configureViewHolder then writes the item's
 * styled title, its author and its available-copies text into the holder's views. Row count and
 * positions come straight from the list passed to the constructor.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.util.List;

public class LibrarySearchAdapter extends BaseAdapter { 
	private List<SearchItems> items;
	private LayoutInflater inflater;
	private Context context;

	private ContextResponse.EducationalContext educationalContext;
	private UserCredentials credentials;
	
	public LibrarySearchAdapter(Context context, List<SearchItems> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials){
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.educationalContext = educationalContext;
		this.credentials = credentials;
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
		// Ids come from SearchItems.hashCode, so two rows have distinct ids only as far as their
		// items' hash codes differ.
		return items.get(position).hashCode();
	}

	private class ViewHolder{
		private CustomTextView bookTitle;
		private TextView bookAuthor;
		private TextView bookTotal;
	}
	
	/**
	 * Looks up the three row views once per inflated row, so these ids must exist in the layout
	 * returned by getLayoutToInflate.
	 */
	protected void initViewHolder(View view, ViewHolder holder){
		holder.bookTitle = (CustomTextView)view.findViewById(R.id.library_search_item_name);
		holder.bookAuthor = (TextView)view.findViewById(R.id.library_search_item_author);
		holder.bookTotal = (TextView)view.findViewById(R.id.library_search_item_total);
	}
	
	protected void configureViewHolder(SearchItems item, ViewHolder holder, int position){
		// Builds "title - media type"; for title Atlas and media Livro the text is 13 chars with
		// the separator at 5. Both spans then run from 8 to 13 and cover only Livro, giving it the
		// light font and the sub-text color while the title keeps the view's own style.
		String midiaType = item.getTitle()+ " - "+ item.getMediaType().getName();
		Spannable span = new SpannableString(midiaType);
		
		final Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansIntel-Light.ttf");
		span.setSpan (new CustomTypefaceSpan("", type) , midiaType.indexOf(" - "+ item.getMediaType().getName())+3, midiaType.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.score_sub_text_color)), midiaType.indexOf(" - ")+3, midiaType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.bookTitle.setText(span);
		holder.bookAuthor.setText(item.getAuthor());
		holder.bookTotal.setText(item.getTotalCopiesAvailableHeaderDescription());
	}
	
	protected int getLayoutToInflate(){
		return R.layout.library_search_item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView;
		View resultView = convertView;

		// No recycled row: inflate without attaching (the list adds it) and keep a new holder in
		// the tag, so later reuse of this view skips findViewById.
		if (resultView == null) {
			holderView = new ViewHolder();
			resultView = inflater.inflate(getLayoutToInflate(), parent, false);
			
			/* Guarda componentes em memoria */
			resultView.setTag(holderView);
			
			initViewHolder(resultView, holderView);
		}else{
			holderView = (ViewHolder) resultView.getTag();
		}
		
		// Every row, new or recycled, is rebound here, so configureViewHolder must overwrite every
		// view it touches.
		configureViewHolder(items.get(position), holderView, position);
		
		return resultView;
	}

}
