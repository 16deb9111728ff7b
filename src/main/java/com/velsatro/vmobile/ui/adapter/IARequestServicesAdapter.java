/*
 * Lists Services entries as rows showing a name and a cost, recycling row views through a holder
 * stored in each row's tag. configureViewHolder formats each cost with two decimals and a point as
 * the separator, whatever the device locale.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Services;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class IARequestServicesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Services> items;
    private Context context;

    public IARequestServicesAdapter(Context context, List<Services> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return items.get(arg0).hashCode();
    }

    protected void initViewHolder(View v, ViewHolder holder) {
        holder.serviceName = (TextView) v.findViewById(R.id.list_request_services_name);
        holder.servicetVal = (TextView) v.findViewById(R.id.list_request_services_value);
    }

    protected void configureViewHolder(Services site, ViewHolder holder, int position) {
        holder.serviceName.setText(site.getName());
        // Starting from the default locale's symbols but forcing '.' gives, e.g., 12.5 as "12.50"
        // and 3 as "3.00"; the pattern has no grouping, so 1234.5 shows as "1234.50".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", symbols);
        df.setMaximumFractionDigits(2);
        holder.servicetVal.setText(df.format(site.getCost()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Inflates the row and finds its sub-views only for a new row; recycled rows reuse the
        // holder from their tag.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(getLayoutToInflate(), parent, false);
            v.setTag(holder);
            initViewHolder(v, holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        configureViewHolder(items.get(position), holder, position);
        return v;
    }

    private class ViewHolder {
        private TextView serviceName;
        private TextView servicetVal;
    }

    protected int getLayoutToInflate() {
        return R.layout.list_request_services_item;
    }

}
