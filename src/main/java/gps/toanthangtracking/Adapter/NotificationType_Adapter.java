/*
 * Binds a list of notification-type entries to list rows. Each row shows the entry's label and a
 * switch set from its enabled flag. getView reuses recycled rows through a ViewHolder kept as the
 * row's tag. It also tags each switch with its row position, so the one click listener supplied by
 * the caller can tell which entry was toggled.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import gps.toanthangtracking.Entity.NotificationType_Entity;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class NotificationType_Adapter extends BaseAdapter {

    LayoutInflater inflater;

    private ArrayList<NotificationType_Entity> listData;

    View.OnClickListener listener;


    public ArrayList<NotificationType_Entity> getListData() {
        return listData;
    }

    /**
     * Only swaps the reference and does not notify the list view itself.
     */
    public void setListData(ArrayList<NotificationType_Entity> listData) {
        this.listData = listData;
    }

    public NotificationType_Adapter(ArrayList<NotificationType_Entity> listData, Context context,
                                    View.OnClickListener listener) {
        this.listData = listData;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public NotificationType_Entity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the row position is the only way to identify an entry.
        return 0;
    }

    private static class ViewHolder {
        TextView txtNotificationType;
        Switch sw;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        NotificationType_Adapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new NotificationType_Adapter.ViewHolder();
            convertView = inflater.inflate(R.layout.notificationtype_item, null);
            holder.txtNotificationType = convertView.findViewById(R.id.tv_setting);
            holder.sw = convertView.findViewById(R.id.sw_setting);
        } else {
            holder = (NotificationType_Adapter.ViewHolder) convertView.getTag();
        }

        NotificationType_Entity NotificationTypeEntity = getItem(position);

        holder.txtNotificationType.setText(NotificationTypeEntity.getNotificationType());
        holder.sw.setChecked(NotificationTypeEntity.isUse());
        // The listener can read this position back and pass it to getItem to find the toggled
        // entry.
        holder.sw.setTag(position);
        holder.sw.setOnClickListener(listener);

        convertView.setTag(holder);

        return convertView;
    }

}
