/*
 * Lists the user's library loans, each with a title, an author, the expected return date and a
 * renew button shown only when the loan can be renewed. getView reuses rows through ViewHolder:
 * initViewHolder finds the child views once per inflated row, and configureViewHolder fills them
 * on every bind. Renewing asks for confirmation first, then runs SetLibraryBorrowTask with the
 * credentials, the educational context and the loan id. After a successful renewal, the listener
 * is called once the user dismisses the message so the owner can reload. The context must be an
 * ActivityBase, because every dialog is shown through that cast.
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
import com.velsatro.vmobile.api.task.library.SetLibraryBorrowTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BorrowItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class LibraryBorrowAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BorrowItems> items;

    private Context context;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    /**
     * The listener is called only after a successful renewal, from the dismiss action of the
     * information dialog.
     */
    LibraryBorrowAdapterListener listener;

    public LibraryBorrowAdapter(Context context, List<BorrowItems> items, ContextResponse.EducationalContext educationalContext, UserCredentials credentials, LibraryBorrowAdapterListener listener) {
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
		// The row id is the item's hashCode, so it is only as distinct as BorrowItems' own
		// hashCode.
		return items.get(position).hashCode();
	}

	/**
	 * This runs only for newly inflated rows, so later binds avoid looking up the views again.
	 */
	protected void initViewHolder(View view, ViewHolder holder) {
        holder.bookTitle = (CustomTextView) view.findViewById(R.id.library_borrow_item_name);
        holder.bookAuthor = (TextView) view.findViewById(R.id.library_borrow_item_author);
        holder.bookReturnDate = (TextView) view.findViewById(R.id.library_borrow_item_return_date);
        holder.buttonRenew = (Button) view.findViewById(R.id.library_borrow_item_renew);
	}

	protected void configureViewHolder(final BorrowItems item, ViewHolder holder, int position) {

        String titleToSplit = item.getTitle();

        // With a media type the text becomes "title - type", and only the part after the dash gets
        // styling. For example, "Title" with type "Book" gives "Title - Book": both spans start at
        // index 5 + 3 = 8 and end at 12.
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
        // GONE removes the button's space as well, so rows that cannot be renewed lay out without
        // it.
        holder.buttonRenew.setVisibility(item.getCanBeRenewed() ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind so that it captures this bind's item; a recycled
        // row would otherwise renew the loan it showed before.
        holder.buttonRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The renewal is wrapped in a Runnable so the confirmation dialog runs it only
                // after the user presses OK.
                Runnable doRenew = new Runnable() {
                    @Override
                    public void run() {

                        new SetLibraryBorrowTask(new TaskInit() {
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
                                    LibraryResponse libraryResponse = (LibraryResponse) response.getTo();

                                    String title = "Empréstimos";
                                    String ok = context.getString(R.string.ok);

                                    // A failed renewal shows the server's error text and leaves
                                    // the list as it is; a successful one reloads only after the
                                    // user dismisses the message.
                                    if(libraryResponse.getSuccess()) {
                                        ((ActivityBase)context).showInformation(title, "Renovação concluída com sucesso.", ok, new Runnable() {
                                            @Override
                                            public void run() {

                                                listener.onBorrowUpdate();

                                            }
                                        });
                                    } else {
                                        ((ActivityBase)context).showInformation(title, libraryResponse.getError(), ok, null);
                                    }
                                }

                            }
                        }).execute(credentials.toString(), educationalContext.toString(), item.getLoandId());

                    }
                };

                // The same Runnable is registered with the application's global observer, in
                // addition to being the dialog's OK action.
                VMApplication.getInstance().getGlobalObserver().setTask(doRenew);

                ((ActivityBase)context).showConfirmation("Empréstimos", "Deseja renovar este empréstimo ? ", context.getString(R.string.ok), doRenew, context.getString(R.string.cancel), null);

            }
        });

        // The server date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as
        // dd/MM/yyyy, which drops the time of day.
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Format resultFormat = new SimpleDateFormat("dd/MM/yyyy");

            holder.bookReturnDate.setText(resultFormat.format(sdf.parse(item.getExpectedDateReturn())));

        }
        catch(ParseException ex)
        {
            // Only a parse failure is caught here; in that case the return-date text is not
            // updated on this bind.
            ex.printStackTrace();
        }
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
		// Binding runs for new and recycled rows alike, so every field is reset from the current
		// item.
		configureViewHolder(items.get(position), holder, position);
		return view;
	}

	/**
	 * A subclass may return another layout, but that layout must contain the ids that
	 * initViewHolder looks up.
	 */
	protected int getLayoutToInflate() {
		return R.layout.library_borrow_item;
	}

	private class ViewHolder {
        private CustomTextView bookTitle;
        private TextView bookAuthor;
        private TextView bookReturnDate;
        private Button buttonRenew;
	}

    /**
     * This is implemented by the screen that owns the list, so that screen can fetch the loans
     * again after a renewal.
     */
    public interface LibraryBorrowAdapterListener {
        public void onBorrowUpdate();
    }

}
