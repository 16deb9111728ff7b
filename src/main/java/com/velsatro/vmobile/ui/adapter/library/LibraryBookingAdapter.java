/*
 * Lists the user's library bookings, each with a title, an author, a location and a cancel button
 * shown only when the booking allows it. getView reuses rows through ViewHolder: initViewHolder
 * finds the child views once per inflated row, and configureViewHolder fills them on every bind.
 * Cancelling asks for confirmation first, then runs SetLibraryBookingCancelTask with the
 * credentials, the educational context and the booking id. After a successful cancel, the user
 * dismisses the message and the listener is then called so the owner can reload. The context must
 * be an ActivityBase, because every dialog is shown through that cast.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.velsatro.vmobile.api.task.library.SetLibraryBookingCancelTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BookingItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.util.List;

public class LibraryBookingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BookingItems> items;

    private Context context;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    private LibraryBookingAdapterListener listener;

    /**
     * The context also serves as the host for dialogs, and the credentials and educational context
     * are sent as strings with each cancel request.
     */
    public LibraryBookingAdapter(Context context, List<BookingItems> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials, LibraryBookingAdapterListener listener) {
        this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is the item's hashCode, so it is only as distinct as BookingItems' own
		// hashCode.
		return items.get(position).hashCode();
	}

	/**
	 * This runs only for newly inflated rows, so later binds avoid looking up the views again.
	 */
	protected void initViewHolder(View view, ViewHolder holder) {
        holder.bookTitle = (CustomTextView) view.findViewById(R.id.library_booking_item_name);
        holder.bookAuthor = (TextView) view.findViewById(R.id.library_booking_item_author);
        holder.bookLocation = (TextView) view.findViewById(R.id.library_booking_location);
        holder.buttonDo = (Button) view.findViewById(R.id.library_booking_item_do);
	}

	protected void configureViewHolder(final BookingItems item, ViewHolder holder, int position) {

        String titleToSplit = item.getTitle();

        // With a media type the text becomes "title - type", and only the part after the dash gets
        // styling. For example, "Title" with type "Book" gives "Title - Book": " - " sits at index
        // 5, so both spans cover indices 8 to 12, the word "Book".
        if(item.getMediaType() != null) {
            titleToSplit += " - " + item.getMediaType().getName();

            Spannable span = new SpannableString(titleToSplit);

            // The light typeface is loaded from the app assets on each bind of a row that has a
            // media type.
            Typeface fontLight = Typeface.createFromAsset(context.getAssets(),"fonts/NeoSansIntel-Light.ttf");

            span.setSpan (new CustomTypefaceSpan("", fontLight), titleToSplit.indexOf(" - " + item.getMediaType().getName()) + 3, titleToSplit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan (new ForegroundColorSpan(context.getResources().getColor(R.color.score_sub_text_color)), titleToSplit.indexOf(" - ") + 3, titleToSplit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.bookTitle.setText(span);
        } else {
            holder.bookTitle.setText(titleToSplit);
        }

        holder.bookAuthor.setText(item.getAuthor());
        holder.bookLocation.setText(item.getLocation());

        // GONE also removes the button's space from the row layout, rather than only hiding it.
        holder.buttonDo.setVisibility(item.getCanBeCancel() ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind so that it captures this bind's item; a recycled
        // row would otherwise cancel the booking it showed before.
        holder.buttonDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel request is wrapped in a Runnable so the confirmation dialog can run
                // it only when the user presses OK.
                Runnable doBuy = new Runnable() {
                    @Override
                    public void run() {

                        new SetLibraryBookingCancelTask(new TaskInit() {
                            @Override
                            public void onTaskInit() {
                                ((ActivityBase)context).showProgressDialog("Aguarde", null, null);
                            }
                        }, new TaskResult() {
                            @Override
                            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                                ((ActivityBase)context).hideProgressDialog();

                                // A null transfer object leads to no message; the progress dialog
                                // has already been hidden.
                                if(response.getTo() != null) {
                                    LibraryResponse inscriptionResponse = (LibraryResponse) response.getTo();

                                    String title = "Reservas";
                                    String ok = context.getString(R.string.ok);

                                    // On success the list refresh waits until the user dismisses
                                    // the information dialog, and the listener is called from the
                                    // dismiss Runnable.
                                    if(inscriptionResponse.getSuccess()) {
                                        ((ActivityBase)context).showInformation(title, "Reserva cancelada com sucesso.", ok, new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onBookingUpdate();
                                            }
                                        });
                                    } else {
                                        ((ActivityBase)context).showInformation(title, inscriptionResponse.getError(), ok, null);
                                    }
                                }
                            }
                        }).execute(credentials.toString(), educationalContext.toString(), item.getBookingId());
                    }
                };

                // The same Runnable is registered with the application's global observer, in
                // addition to being the dialog's OK action.
                VMApplication.getInstance().getGlobalObserver().setTask(doBuy);

                ((ActivityBase)context).showConfirmation("Reservas", "Deseja cancelar esta reserva ? ", context.getString(R.string.ok), doBuy, context.getString(R.string.cancel), null);
            }
        });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(getLayoutToInflate(), parent, false);
			view.setTag(holder);
			initViewHolder(view, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so every visible field is reset from the
		// current item.
		configureViewHolder(items.get(position), holder, position);
		return view;
	}

	/**
	 * A subclass may return another layout, but that layout must contain the ids that
	 * initViewHolder looks up.
	 */
	protected int getLayoutToInflate() {
		return R.layout.library_booking_item;
	}

	private class ViewHolder {
        private CustomTextView bookTitle;
        private TextView bookAuthor;
        private TextView bookLocation;
        private Button buttonDo;
	}

	/**
	 * This is implemented by the screen that owns the list; it is called after a successful cancel
	 * so that screen can fetch the bookings again.
	 */
	public interface LibraryBookingAdapterListener {
        public void onBookingUpdate();
    }

}
