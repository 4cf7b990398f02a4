/*
 * Shows a list of event maps, one row each, with the value under the "EventTitle" key as the row's
 * text. Each inflated row keeps its TextView in a holder stored as the view's tag, so a reused row
 * skips the findViewById lookup.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatec.tempsense.R;

import java.util.List;
import java.util.Map;

/**
 * 日历提醒列表：每行显示一个事件的 "EventTitle"
 */
public class EventAlterAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mList;

    /**
     * The given list is kept without a copy; EventAlterAct fills it and calls notifyDataSetChanged.
     */
    public EventAlterAdapter(Context context, List<Map<String, String>> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlterViewHolder holder;
        if (convertView == null) {
            holder = new AlterViewHolder();
            convertView = View.inflate(mContext, R.layout.event_alter_item_view, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_event_alter_tv);
            convertView.setTag(holder);
        } else {
            holder = (AlterViewHolder) convertView.getTag();
        }
        // A map without an "EventTitle" key gives null, which TextView.setText shows as empty
        // text.
        holder.title.setText(mList.get(position).get("EventTitle"));
        return convertView;
    }

    /**
     * Caches the title view that is found once per inflated row.
     */
    private class AlterViewHolder {
        TextView title;
    }
}
