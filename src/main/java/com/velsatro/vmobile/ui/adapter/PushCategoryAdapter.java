/*
 * Shows one row per notification category, where each category is a list of push messages. The
 * first message in a category supplies the category id, which picks the icon, and the category
 * name. The unread count is summed over the whole list. getView recycles rows through a holder
 * stored as each row's tag and binds them through initViewHolder and configureViewHolder. The
 * nested comparator orders messages by category id from highest to lowest.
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
import com.velsatro.vmobile.api.to.notification.PushMessage;

import java.util.Comparator;
import java.util.List;

public class PushCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<List<PushMessage>> categories;

    public PushCategoryAdapter(Context context, List<List<PushMessage>> categories) {
        this.context = context;
        this.categories = categories;

        // The inflater is only created when a context is given, and getView needs it to inflate
        // new rows.
        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move whenever categories are inserted or removed.
        return position;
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

        configureViewHolder(categories.get(position), viewHolder, position);

        return result;
    }

    /**
     * This is a protected hook for a different row layout; any replacement must still contain the
     * three ids looked up in initViewHolder.
     */
    protected int getLayoutToInflate() {
        return R.layout.push_category_item;
    }

    protected void initViewHolder(View baseView, ViewHolder holder) {
        holder.thumb = (ImageView) baseView.findViewById(R.id.push_category_item_thumb);
        holder.name = (TextView) baseView.findViewById(R.id.push_category_item_title);
        holder.count = (TextView) baseView.findViewById(R.id.push_category_item_count);
    }

    protected void configureViewHolder(List<PushMessage> categoryType, ViewHolder holder, int position) {
        // Every category list must hold at least one message, because an empty list makes get(0)
        // throw.
        PushMessage message = categoryType.get(0);

        // Icon by push category id
        switch (message.getPushCategoryId()) {
            case 1:
            case 14:
                holder.thumb.setImageResource(R.drawable.ico_notas_faltas);
                break;

            case 2:
            case 15:
                holder.thumb.setImageResource(R.drawable.ico_material_didatico);
                break;

            case 3:
            case 16:
                holder.thumb.setImageResource(R.drawable.ico_calendario_academico);
                break;

            case 4:
            case 5:
            case 17:
                holder.thumb.setImageResource(R.drawable.ico_avisos);
                break;

            case 6:
            case 18:
                holder.thumb.setImageResource(R.drawable.ico_aviso_professor);
                break;

            case 7:
            case 8:
            case 19:
                holder.thumb.setImageResource(R.drawable.ico_vap);
                break;

            case 10:
            case 20:
                holder.thumb.setImageResource(R.drawable.ico_ia);
                break;
            case 11:
            case 12:
            case 21:
                holder.thumb.setImageResource(R.drawable.icon_feed);
                break;

            // Any id not listed above, such as 9, 13 or anything above 21, gets the same icon as
            // 4, 5 and 17.
            default:
                holder.thumb.setImageResource(R.drawable.ico_avisos);
                break;
        }

        // The tint is applied after the icon is set, and every branch of the switch gets the same
        // color.
        holder.thumb.setColorFilter(context.getResources().getColor(R.color.default_icon_color));

        int count = getUnreadMessagesCount(categoryType);

        holder.name.setText(message.getExtraPushCategoryName());
        holder.count.setText(Integer.toString(count));
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is zero.
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Counts the messages not marked read, so three messages with one read give 2.
     */
    private int getUnreadMessagesCount(List<PushMessage> categoryType) {
        int aux = 0;
        for (PushMessage pm : categoryType) {
            if (!pm.isRead()) {
                aux++;
            }
        }

        return aux;
    }

    private static class ViewHolder {
        private ImageView thumb;
        private TextView name;
        private TextView count;
    }

    /**
     * Sorts by category id in descending order: ids 14 and 3 compare as -1, so 14 comes first, and
     * equal ids return 0. It is a non-static inner class, so creating it needs an adapter
     * instance.
     */
    public class PushCategoryComparator implements Comparator<PushMessage> {

        @Override
        public int compare(PushMessage pushMessage, PushMessage pushMessage1) {
            if (pushMessage.getPushCategoryId() > pushMessage1.getPushCategoryId()) {
                return -1;
            } else if (pushMessage.getPushCategoryId() < pushMessage1.getPushCategoryId()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
