/*
 * Binds chat rooms to list rows showing each room's name, admin name, working times and readable
 * start date. getView inflates a row only when no view is recycled, looks up its text views once
 * into a ViewHolder stored in the tag, and fills them on each call. The layout, the lookup and the
 * binding sit in three protected methods that a subclass can change together. A different layout
 * must still contain the four ids, or the holder's fields stay null.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.chat.Rooms;

import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {

    private List<Rooms> items;
    private LayoutInflater inflater;
    private Context context;

    public ChatRoomAdapter(Context context, List<Rooms> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id comes from the room's hashCode, so it depends on how Rooms defines hashCode.
        return items.get(position).hashCode();
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        holder.roomTitle = (TextView) convertView.findViewById(R.id.list_chat_room_item_title);
        holder.roomOwner = (TextView) convertView.findViewById(R.id.list_chat_admin_item_title);
        holder.roomTime = (TextView) convertView.findViewById(R.id.list_chat_time_item_title);
        holder.roomDate = (TextView) convertView.findViewById(R.id.list_chat_date_item_title);
    }

    protected void configureViewHolder(Rooms room, ViewHolder holder, int position) {
        holder.roomTitle.setText(room.getName());
        holder.roomOwner.setText(room.getAdminName());
        holder.roomTime.setText(room.getWorkingTimes());
        holder.roomDate.setText(room.getStartDateReadable());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row; ListView attaches it itself.
            view = inflater.inflate(getLayoutToInflate(), parent, false);
            view.setTag(holder);

            // Views are looked up only once per inflated row; recycled rows reuse them from the
            // tag.
            initViewHolder(view, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Rooms room = items.get(position);

        configureViewHolder(room, holder, position);

        return view;
    }

    protected int getLayoutToInflate() {
        return R.layout.list_chat_rooms_item;
    }

    private class ViewHolder {

        private TextView roomTitle;
        private TextView roomOwner;
        private TextView roomTime;
        private TextView roomDate;

    }

}
