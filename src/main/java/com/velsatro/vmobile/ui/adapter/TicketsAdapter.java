/*
 * Lists tickets with their id, opening date, subject and current step. Rows are reused through a
 * holder kept in each row's tag, and odd and even rows are shaded in two colors.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketsAdapter extends BaseAdapter  {
    
	private class ViewHolder {
		private TextView ticketId;
		private TextView ticketOpenDate;
		private TextView ticketSubject;
		private TextView ticketStatus;
	}
	
	
	private LayoutInflater inflater;
	private Context context;
	private List<Tickets> items;
	
	public TicketsAdapter(Context context, List<Tickets> items) {
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}


	@Override
	public int getCount() {
		return this.items.size();
	}


	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids come from the hashCode of each ticket.
		return this.items.get(position).hashCode();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(this.getLayoutToInflate(), parent, false);
			view.setTag(viewHolder);
			this.initViewHolder(view, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		this.configureViewHolder(items.get(position), viewHolder, position);
		
		// Rows at odd positions (1, 3, ...) get the title background color and rows at even
		// positions get the plain background. The color is set on every bind because a recycled
		// row still carries its previous color.
		if (position % 2 == 1) {
			view.setBackgroundColor(this.context.getResources().getColor(R.color.score_title_background_color));
		} else {
			view.setBackgroundColor(this.context.getResources().getColor(R.color.score_background_color));
		}
		
		return view;
	}
	
	
	protected void initViewHolder (View view, ViewHolder viewHolder) {
		viewHolder.ticketId = (TextView)view.findViewById(R.id.list_ticket_id);
		viewHolder.ticketOpenDate = (TextView)view.findViewById(R.id.list_ticket_open_date);
		viewHolder.ticketSubject = (TextView)view.findViewById(R.id.list_ticket_subject);
		viewHolder.ticketStatus = (TextView)view.findViewById(R.id.list_ticket_status);
	}
	
	
	protected void configureViewHolder (Tickets ticket, ViewHolder viewHolder, int position) {
		viewHolder.ticketId.setText(ticket.getIdUI());
		
		SimpleDateFormat formatter;
		
		try {
			
			// The open date must match yyyy-MM-dd'T'HH:mm:ss and is shown as dd/MM/yyyy. New
			// formatters are built on each bind, so rows share no formatter state.
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Format output = new SimpleDateFormat("dd/MM/yyyy");
			
			Date d = formatter.parse(ticket.getOpenDate());
			viewHolder.ticketOpenDate.setText(output.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		viewHolder.ticketSubject.setText(ticket.getName());
		viewHolder.ticketStatus.setText(ticket.getCurrentStep());
		
	}
	
	
	protected int getLayoutToInflate() {
		return R.layout.list_ia_ticket_item;
	}
	
	
}
