/*
 * Lists the copies of a library title per library unit and lets the user book one. getView reuses
 * rows through a holder in the view tag, and configureViewHolder fills in the unit name, location
 * and availability and wires the booking button. A booking click wraps a SetLibraryBookingTask in
 * a Runnable, hands it to the application's global observer and shows a confirmation whose OK runs
 * it. The task's result shows a success or error message, and the OK of a success message calls
 * the listener's onLibraryUpdate so the owner can reload. The context must be an ActivityBase,
 * since every dialog is reached through that cast.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskInit;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.SetLibraryBookingTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.CopyItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

public class LibraryUnitsAdapter extends BaseAdapter { 
	private List<CopyItems> items;
	private LayoutInflater inflater;
	private Context context;
	private ContextResponse.EducationalContext educationalContext;
	private UserCredentials credentials;
	private LibraryUnitsAdapterListener listener;
	
	/**
	 * Called only after a booking succeeds and the user dismisses the success message.
	 */
	public interface LibraryUnitsAdapterListener{
		public void onLibraryUpdate();
	}
	
	public LibraryUnitsAdapter(Context context, List<CopyItems> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials, LibraryUnitsAdapterListener listener){
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.educationalContext = educationalContext;
		this.credentials = credentials;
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
		// Ids come from CopyItems.hashCode, so rows have distinct ids only as far as those hash
		// codes differ.
		return items.get(position).hashCode();
	}

	private class ViewHolder{
		private CustomTextView unitTitle;
		private TextView unitLocation;
		private TextView unitTotal;
		private Button buttonBooking;
	}
	
	protected void initViewHolder(View view, ViewHolder holder){
		holder.unitTitle = (CustomTextView)view.findViewById(R.id.library_unit_name);
		holder.unitLocation = (TextView)view.findViewById(R.id.library_unit_location_val);
		holder.unitTotal = (TextView)view.findViewById(R.id.library_unit_total_items);
		holder.buttonBooking = (Button)view.findViewById(R.id.library_unit_booking);
	}
	
	protected void configureViewHolder(final CopyItems item, ViewHolder holder, int position){
		holder.unitTitle.setText(item.getLibraryUnit().getName());
		holder.unitLocation.setText(item.getLocation());
		holder.unitTotal.setText(item.getTotalCopiesAvailableDescription());
		// Visibility is set on both branches because a recycled row may still be hidden from an
		// earlier item that had no location.
		if (item.getLocation()==null || item.getLocation().isEmpty()){
			holder.unitLocation.setVisibility(View.GONE);
		} else {
			holder.unitLocation.setVisibility(View.VISIBLE);
		}
		
		// Only copies reported as bookable show the button; the click listener below is attached
		// either way.
		holder.buttonBooking.setVisibility(item.getCanBooking()?View.VISIBLE:View.GONE);
		
		// A new listener is set on every bind so that a click books the item now shown in this
		// row, not the item the recycled view first held.
		holder.buttonBooking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Runnable bookItem = new Runnable() {
					
					@Override
					public void run() {
						// The task gets its arguments as strings: credentials and educational
						// context through toString, plus the title id. The progress dialog opens
						// in onTaskInit and is closed first in onTaskResult.
						new SetLibraryBookingTask(new TaskInit() {
							
							@Override
							public void onTaskInit() {
								((ActivityBase)context).showProgressDialog("Aguarde", null, null);
							}
						}, new TaskResult() {

							@Override
							public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
								((ActivityBase)context).hideProgressDialog();
								
								// A null transfer object ends the flow once the progress dialog is
								// hidden, with no message shown.
								if (response.getTo()!=null){
									LibraryResponse lib = (LibraryResponse) response.getTo();
									// On failure the server's error text is shown and the listener
									// is not called, so the list is not refreshed.
									if (lib.getSuccess()){
										((ActivityBase)context).showInformation("Biblioteca", "Reserva concluída com sucesso.", context.getString(R.string.ok), new Runnable() {
											
											@Override
											public void run() {
												listener.onLibraryUpdate();
											}
										});
									} else {
										((ActivityBase)context).showInformation("Biblioteca", lib.getError(), context.getString(R.string.ok), null);
									}
								}
							}
						}).execute(credentials.toString(), educationalContext.toString(), item.getTitleId());
					}
				};
				
				// The same Runnable is registered with the global observer and passed as the
				// confirmation's OK action.
				VMApplication.getInstance().getGlobalObserver().setTask(bookItem);
				
				((ActivityBase)context).showConfirmation("Biblioteca", String.format("Confirma reserva para \"%s\"?", item.getTitle(), item.getLibraryUnit().getName()), context.getString(R.string.ok), bookItem, context.getString(R.string.cancel), null);
			}
		});
	}
	
	protected int getLayoutToInflate(){
		return R.layout.library_unit_item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView;
		View resultView = convertView;

		// No recycled row: inflate without attaching and keep a new holder in the tag for later
		// reuse.
		if (resultView == null) {
			holderView = new ViewHolder();
			resultView = inflater.inflate(getLayoutToInflate(), parent, false);
			
			/* Guarda componentes em memoria */
			resultView.setTag(holderView);
			
			initViewHolder(resultView, holderView);
		}else{
			holderView = (ViewHolder) resultView.getTag();
		}
		
		// Every row is rebound here, so configureViewHolder must reset all state a previous item
		// left behind.
		configureViewHolder(items.get(position), holderView, position);
		
		return resultView;
	}

}
