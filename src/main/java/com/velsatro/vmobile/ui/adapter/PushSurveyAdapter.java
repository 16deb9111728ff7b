/*
 * Lists survey push messages with a payload title, an unread marker, and a description. When the
 * payload has both dates, the description shows the survey's start and end times. Those timestamps
 * are parsed from yyyy-MM-dd'T'HH:mm:ss text and reformatted as dd/MM/yyyy HH:mm. The description
 * turns to the expired color once the current time is past the end. Without both dates the alert
 * text is shown. delete and read edit the caller's list in place and refresh through update, and
 * rows are recycled through a tag-stored holder.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushSurveyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<PushMessage> messages;

    public PushSurveyAdapter(Context context, List<PushMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public void delete(int position) {
        // Any exception, such as one from an out-of-range position, is swallowed, and update is
        // then skipped.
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
        // This reuses the plain push message layout, so the holder looks up the same view ids as
        // PushMessageAdapter.
        return R.layout.push_message_item;
    }

    protected void initViewHolder(View baseView, ViewHolder holder) {
        holder.unreadMessageThumb = (ImageView) baseView.findViewById(R.id.push_message_item_unread_message_thumb);
        holder.title = (TextView) baseView.findViewById(R.id.push_message_item_title);
        holder.description = (TextView) baseView.findViewById(R.id.push_message_item_description);
    }

    protected void configureViewHolder(PushMessage messageType, ViewHolder holder, int position) {
        Payload payload = com.velsatro.vmobile.api.to.notification.Payload.createByJson(messageType.getPayload(), com.velsatro.vmobile.api.to.notification.Payload.class);

        holder.title.setText(payload.getTitle());
        // The warm color is reset on every bind so a recycled row that showed an expired survey
        // does not keep the expired color.
        holder.description.setTextColor(context.getResources().getColor(R.color.label_warm_color));

        // Both dates are checked; a null start date would make parse throw a
        // NullPointerException, which the ParseException catch does not handle.
        if (payload.getDataFinal() != null && payload.getDataInicial() != null) {
            try {
                // New formatters are built on each bind. The parser needs the literal T and
                // seconds, and it reads times in the device's default time zone.
                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat transformDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                String finalFormatted = transformDateFormat.format(defaultDateFormat.parse(payload.getDataFinal()));
                String initialFormatted = transformDateFormat.format(defaultDateFormat.parse(payload.getDataInicial()));

                // The start line comes first and the end line second, separated by a newline.
                String descriptionBuilder = "Inicia em: " + initialFormatted + " \nFinaliza em: " + finalFormatted;

                holder.description.setText(descriptionBuilder);

                Date currentDate = new Date();

                // The end date is parsed again for this check; an end equal to the current instant
                // is not "after", so the text stays warm.
                if (currentDate.after(defaultDateFormat.parse(payload.getDataFinal()))) {
                    holder.description.setTextColor(context.getResources().getColor(R.color.label_expired_color));
                }

            } catch (ParseException e) {
                // On a parse failure only the stack trace is printed, and the description keeps
                // the warm color.
                e.printStackTrace();
            }
        } else {
            holder.description.setText(messageType.getAlert());
        }

        // The unread marker shows only for unread messages; INVISIBLE keeps its space in the
        // layout.
        holder.unreadMessageThumb.setVisibility(messageType.isRead() ? View.INVISIBLE : View.VISIBLE);
    }

    private static class ViewHolder {
        private ImageView unreadMessageThumb;
        private TextView title;
        private TextView description;
    }
}
