/*
 * Lists push messages one row each, showing a title from the message's JSON payload, the alert
 * text as description, and an unread marker. The adapter works on the caller's list directly.
 * delete and read change that list in place and then call update, whose notifyDataSetChanged makes
 * the list redraw. getView recycles rows through a holder stored as each row's tag.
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
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;

import java.util.List;

public class PushMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<PushMessage> messages;

    public PushMessageAdapter(Context context, List<PushMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the same list the adapter reads, so changes made through it only show after update()
     * is called.
     */
    public List<PushMessage> getMessages() {
        return messages;
    }

    public void delete(int position) {
        // Any exception, such as one from an out-of-range position, is swallowed, and update is
        // then skipped, so nothing redraws.
        try {
            messages.remove(position);
            update();
        } catch (Exception ex) {

        }
    }

    public void read(int position) {
        try {
            messages.get(position).setRead(true);

            update();
        } catch (Exception ex) {

        }
    }

    public void update() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the message's hashCode, not from its position.
        return messages.get(position).hashCode();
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

        configureViewHolder(messages.get(position), viewHolder, position);

        return result;
    }

    protected int getLayoutToInflate() {
        return R.layout.push_message_item;
    }

    protected void initViewHolder(View baseView, ViewHolder holder) {
        holder.unreadMessageThumb = (ImageView) baseView.findViewById(R.id.push_message_item_unread_message_thumb);
        holder.title = (TextView) baseView.findViewById(R.id.push_message_item_title);
        holder.description = (TextView) baseView.findViewById(R.id.push_message_item_description);
    }

    protected void configureViewHolder(PushMessage messageType, ViewHolder holder, int position) {
        // The payload JSON is parsed again every time a row is bound; nothing is cached between
        // binds.
        Payload payload = com.velsatro.vmobile.api.to.notification.Payload.createByJson(messageType.getPayload(), com.velsatro.vmobile.api.to.notification.Payload.class);

        holder.title.setText(payload.getTitle());
        holder.description.setText(messageType.getAlert());
        // The unread marker shows only for unread messages, and INVISIBLE keeps its space in the
        // layout for read ones.
        holder.unreadMessageThumb.setVisibility(messageType.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.unreadMessageThumb.setColorFilter(context.getResources().getColor(R.color.default_navbar_color));
    }

    private static class ViewHolder {
        private ImageView unreadMessageThumb;
        private TextView title;
        private TextView description;
    }
}
