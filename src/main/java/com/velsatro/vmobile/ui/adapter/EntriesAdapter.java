/*
 * Shows financial entries as rows with a description, a due date, an amount without a currency
 * symbol, and a status block whose colour, icon and text depend on the entry's status, barcode and
 * invoice document value. getView reuses or inflates a row, rebinds it through
 * configureViewHolder, then paints alternating row backgrounds. The context is kept so colours can
 * be resolved at bind time. Each ViewHolder also records the entry it last showed, so code holding
 * a row's tag can tell which entry it displays.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolfinance.Entries;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class EntriesAdapter extends BaseAdapter {

	public interface EntrieListenner {

	}
	private LayoutInflater inflater;
	private List<Entries> items;
	private Context context;

	public EntriesAdapter(Context context, List<Entries> iitems) {
		this.items = iitems;
		this.inflater =
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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

	
	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.entrieName =
				(TextView) container.findViewById(R.id.list_school_entry_name);
		
		viewHolder.entrieDate =
				(TextView) container.findViewById(R.id.list_school_entry_date);
		
		viewHolder.entrieStatus = (View) container.findViewById(R.id.list_school_entry_status);
		viewHolder.entrieStatusImg = (ImageView) container.findViewById(R.id.list_school_entry_img_status);
		viewHolder.entrieVal = (TextView) container.findViewById(R.id.list_school_entry_val);
		viewHolder.entrieStatusText = (TextView) container.findViewById(R.id.list_school_entry_status_text);
		viewHolder.entrieActionContainer = container.findViewById(R.id.entrieActionContainer);
		
		
	}

	protected void configureViewHolder(Entries entrie,
			ViewHolder viewHolder, int position) {
		// Recorded first, so getDataboundItem matches the row even when the date parse below
		// fails.
		viewHolder.databoundItem = entrie;
		viewHolder.entrieName.setText(entrie.getDescription());
		try {
			SimpleDateFormat formatParse = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat formatPrint =  new SimpleDateFormat(
					"dd/MM/yy");
			viewHolder.entrieDate.setText(formatPrint.format(formatParse.parse(entrie.getDueDate())));
		} catch (ParseException e) {
			// On a due date that does not parse, the row keeps the date text of the entry it
			// showed before.
			e.printStackTrace();
		}
		// The currency follows the device's default locale and its symbol is then removed, so in a
		// US locale 1234.5 formats as "$1,234.50" and the row shows "1,234.50".
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		String symbol = formatter.getCurrency().getSymbol();
        String formattedNumber = formatter.format(entrie.getValue());
		viewHolder.entrieVal.setText(formattedNumber.replace(symbol, ""));
		
		// The tint is applied on every bind, before the status branches, so whichever icon they
		// choose shows in the same colour.
		viewHolder.entrieStatusImg.setColorFilter(context.getResources().getColor(R.color.score_sub_text_color));
		
		
		// Status 2 shows the alert colour. The text branches depend on barcode presence and on
		// getInvoiceDoc being 1 or -1; when none matches, the text is cleared.
		if(entrie.getStatus() == 2){
			viewHolder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_cell_alert_color));
			viewHolder.entrieStatusImg.setVisibility(View.VISIBLE);
			viewHolder.entrieStatusText.setVisibility(View.VISIBLE);
			// Tested in order: a barcode with document value 1 or -1 gives boleto_em_aberto; no
			// barcode with 1 or -1 gives gerar_boleto; a barcode with any other value gives
			// copiar_boleto, because -1 was already taken by the first branch; no barcode with
			// another value reaches the empty text.
			if((entrie.getInvoiceBarCode() != null) && (entrie.getStatus() == 2) && ((entrie.getInvoiceDoc() == 1) || (entrie.getInvoiceDoc() == -1))){
				viewHolder.entrieStatusText.setText(R.string.boleto_em_aberto);	
			}else if((entrie.getInvoiceBarCode() == null) && (entrie.getStatus() == 2) && ((entrie.getInvoiceDoc() == 1) || (entrie.getInvoiceDoc() == -1))){
				viewHolder.entrieStatusText.setText(R.string.gerar_boleto);	
			}else if((entrie.getInvoiceBarCode() != null) && !(entrie.getInvoiceDoc() == 1)){
				viewHolder.entrieStatusText.setText(R.string.copiar_boleto);	
			}else{
				viewHolder.entrieStatusText.setText("");
			}
			
			// The icon is chosen apart from the text: any barcode shows the barcode icon,
			// otherwise a document value of 1 or -1 shows the PDF icon, otherwise the unpaid icon.
			if(entrie.getInvoiceBarCode() != null){
				viewHolder.entrieStatusImg.setImageResource(R.drawable.icon_barcode);
			}else if((entrie.getInvoiceDoc() == 1) || (entrie.getInvoiceDoc() == -1)){
				viewHolder.entrieStatusImg.setImageResource(R.drawable.file_type_pdf_icon);
			}else{
				viewHolder.entrieStatusImg.setImageResource(R.drawable.unpaid);
			}
			
		} else if(entrie.getStatus() == 1){
			viewHolder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_warm_color));
			viewHolder.entrieStatusImg.setImageResource(R.drawable.icon_approved_checked);
			viewHolder.entrieStatusText.setText(R.string.school_scores_entry_status_paid);
			viewHolder.entrieStatusImg.setVisibility(View.VISIBLE);
			viewHolder.entrieStatusText.setVisibility(View.VISIBLE);
		}else{
			// Statuses other than 1 and 2 hide icon and text with INVISIBLE, which keeps their
			// space so rows stay aligned; each branch sets visibility because a reused row may
			// come from an entry with another status.
			viewHolder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
			viewHolder.entrieStatusImg.setVisibility(View.INVISIBLE);
			viewHolder.entrieStatusText.setVisibility(View.INVISIBLE);
		}
		
	}

	
	@Override
	public View getView(int position, View inflatedView, ViewGroup vieGroup) {
		ViewHolder viewHolder = null;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			container =
					inflater.inflate(getLayoutToInflate(), vieGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);

		} else { // view já foi analisada apenas reutilize
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder, position);
		// Set on every call because reused rows carry the colour of their previous position:
		// position 3 gets the title background, position 4 the plain one.
		if (position % 2 == 1) {
            container.setBackgroundColor(context.getResources().getColor(R.color.score_title_background_color));
		} else {
            container.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
		}
		
		return container;
	}

	/**
	 * Public so code outside the adapter can cast a row's tag to it and call getDataboundItem.
	 */
	public class ViewHolder {
		
		private TextView entrieName;
		private TextView entrieDate;
		private View entrieStatus;
		private ImageView entrieStatusImg;
		private TextView entrieVal;
		private TextView entrieStatusText;
		private View entrieActionContainer;
		
		public Entries getDataboundItem() {
			return databoundItem;
		}

		private Entries databoundItem;
	}

	

	protected int getLayoutToInflate() {
		return R.layout.list_school_entrie_item;
	}
}
