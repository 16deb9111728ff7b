/*
 * Lists the notification categories held in a device response, one row each with a name and a
 * checkbox. Tapping either the checkbox or its surrounding container writes the new state straight
 * into the category object inside that response. The caller then reads the edited settings back
 * through getMyDevice. Rows are recycled through a holder stored as each row's tag.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;

public class PushSettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private MyDeviceResponse mDevice;

    public PushSettingsAdapter(Context context, MyDeviceResponse mDevice) {
        this.context = context;
        this.mDevice = mDevice;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyDeviceResponse getMyDevice() {
        return mDevice;
    }

    @Override
    public int getCount() {
        // Every list method reads mDevice.getCategories() again, so it reflects the response
        // object as it is now.
        return mDevice.getCategories().size();
    }

    @Override
    public Object getItem(int position) {
        return mDevice.getCategories().get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDevice.getCategories().get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            result = inflater.inflate(getLayoutToInflate(), parent, false);
            result.setTag(viewHolder);
            initViewHolder(result, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Each category must be an UpdateDeviceRequest.Category, or this cast throws
        // ClassCastException.
        configureViewHolder((UpdateDeviceRequest.Category) mDevice.getCategories().get(position), viewHolder, position);

        return result;
    }

    protected int getLayoutToInflate() {
        return R.layout.push_settings_item;
    }

    protected void initViewHolder(View baseView, ViewHolder holder) {
        holder.name = (TextView) baseView.findViewById(R.id.push_settings_item_title);
        holder.check = (CheckBox) baseView.findViewById(R.id.push_settings_item_check);

        // The checkbox tint is set once, when the row is inflated, and recycled rows keep it.
        holder.check.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

        holder.containerCheck = (ViewGroup) baseView.findViewById(R.id.push_settings_item_container_check);
    }

    protected void configureViewHolder(UpdateDeviceRequest.Category categoryType, ViewHolder holder, int position) {
        holder.name.setText(categoryType.getCategoryName());
        holder.check.setChecked(categoryType.getEnabled());

        // Both listeners are replaced on each bind, so a recycled row writes to its current
        // category and not to the one it showed before.
        holder.check.setOnClickListener(v -> categoryType.setEnabled(((CheckBox) v).isChecked()));

        holder.containerCheck.setOnClickListener((View v) -> {
            // The container flips the box first and then copies its state, because setChecked does
            // not fire the checkbox's click listener.
            holder.check.setChecked(!holder.check.isChecked());
            categoryType.setEnabled(holder.check.isChecked());
        });
    }

    private static class ViewHolder {
        private TextView name;
        private CheckBox check;
        private ViewGroup containerCheck;
    }
}
