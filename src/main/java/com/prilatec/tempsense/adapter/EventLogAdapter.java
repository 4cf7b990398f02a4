/*
 * Feeds a list view with event log rows, keeping the full set of entries and a possibly filtered
 * view of them. Inserts and deletes work on the full list, then re-run selectByType with the last
 * chosen type, so the visible list stays filtered the same way and the view refreshes. Each row
 * shows a date, a time, a type icon and title, and a description that switches between two lines
 * and full length when tapped.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.EventLogInfo;
import com.prilatec.tempsense.bean.EventLogSelectorInfo;
import com.prilatec.tempsense.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class EventLogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows actually shown: allList itself when no filter is set, or a new filtered list otherwise.
     */
    private List<EventLogInfo> mList; //显示的数据
    private List<EventLogInfo> allList; //全部数据
    /**
     * Last filter passed to selectByType; -1 means no filter. It is applied again after every add
     * or delete.
     */
    private int type = -1; //当前类型

    /**
     * Both lists start as the very list passed in, so adds and deletes here also change the
     * caller's list.
     */
    public EventLogAdapter(List<EventLogInfo> lists, Context mContext) {
        this.mList = lists;
        this.allList = lists;
        this.mContext = mContext;
    }

    /**
     * Replaces an entry that has the same event log ID at its old position, or puts a new entry at
     * the front. For IDs [5,3,1], adding ID 3 removes it at index 1 and inserts it again at 1;
     * adding ID 7 gives [7,5,3,1].
     */
    public void addEventLogInfo(EventLogInfo eventLogInfo) {
        int index = 0;
        if (eventLogInfo != null) {
            for (int i = 0; i < allList.size(); i++) {
                EventLogInfo info = allList.get(i);
                if (info.getEventLogID() == eventLogInfo.getEventLogID()) {
                    // Removing before the insert below keeps one entry per ID, and index records
                    // the old slot so the order is kept.
                    allList.remove(i);
                    index = i;
                    break;
                }
            }
        }
        allList.add(index, eventLogInfo);
        selectByType(type);
    }

    /**
     * Removes the first entry with a matching ID; if none matches, nothing changes and the view is
     * not refreshed.
     */
    public void delEventLogInfo(EventLogInfo eventLogInfo) {
        if (eventLogInfo != null) {
            for (int i = 0; i < allList.size(); i++) {
                EventLogInfo info = allList.get(i);
                if (info.getEventLogID() == eventLogInfo.getEventLogID()) {
                    allList.remove(i);
                    selectByType(type);
                    break;
                }
            }
        }
    }

    /**
     * A type of zero or more keeps only entries of that event type, in the order of the full list;
     * a negative type shows everything. For event types [2,1,2] and filter 2, two rows are shown.
     */
    public void selectByType(int typeEventLog) {
        if (typeEventLog >= 0) {
            List<EventLogInfo> lists = new ArrayList<>();
            for (int i = 0; i < allList.size(); i++) {
                EventLogInfo eventLogInfo = allList.get(i);
                if (eventLogInfo.getEventType() == typeEventLog) {
                    lists.add(eventLogInfo);
                }
            }
            mList = lists;
            type = typeEventLog;
        } else {
            // Shares the full list rather than copying it, so later changes to allList show up
            // directly.
            mList = allList;
            type = -1;
        }
        notifyDataSetChanged();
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
        VerticalViewHolder holder = null;
        // A recycled row carries its holder in its tag, so the child views are looked up only once
        // per inflated row.
        if (convertView == null) {
            holder = new VerticalViewHolder();
            convertView = View.inflate(mContext, R.layout.event_log_item_view, null);
            holder.time = (TextView) convertView.findViewById(R.id.show_time);
            holder.date = (TextView) convertView.findViewById(R.id.show_date);
            holder.ic = (ImageView) convertView.findViewById(R.id.ic_event_log);
            holder.title = (TextView) convertView.findViewById(R.id.show_title);
            holder.des = (TextView) convertView.findViewById(R.id.show_text);
            convertView.setTag(holder);
        } else {
            holder = (VerticalViewHolder) convertView.getTag();
        }
        long eventDate = mList.get(position).getEventDate();
        // A date of 0 is treated as unset: it is not formatted and the row shows no date.
        if (eventDate != 0L) {
            // The same timestamp is split into a date column (yyyy-MM-dd) and a time column
            // (HH:mm).
            String date = TimeUtils.longToString(eventDate, "yyyy-MM-dd");
            String time = TimeUtils.longToString(eventDate, "HH:mm");
            holder.time.setText(time);
            holder.date.setText(date);
        } else {
            holder.time.setText("");
            holder.date.setText("");
        }
        int eventType = mList.get(position).getEventType();
        // The event type picks both the icon and the title through EventLogSelectorInfo.
        int selectorIc = EventLogSelectorInfo.getSelectorIc(eventType);
        holder.ic.setImageResource(selectorIc);
        String title = EventLogSelectorInfo.getSelectorTitle(mContext, eventType);
        holder.title.setText(title);
        holder.des.setText(mList.get(position).getEventDes());
        // Final copy so the anonymous listener below can reach the holder.
        final VerticalViewHolder holderRef = holder;
        // A new listener is set on every bind, so its flag starts at true and the first tap after
        // a bind always expands the text.
        holder.des.setOnClickListener(new View.OnClickListener() {
            Boolean flag = true;

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    // Dropping the ellipsis and the single-line limit lets the full description
                    // wrap; the next tap restores the two-line form ending in an ellipsis.
                    holderRef.des.setEllipsize(null);
                    holderRef.des.setSingleLine(false);
                } else {
                    flag = true;
                    holderRef.des.setEllipsize(TextUtils.TruncateAt.END);
                    holderRef.des.setLines(2);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views and is stored in the row's tag.
     */
    private class VerticalViewHolder {
        TextView date;//日期
        TextView time;
        ImageView ic;
        TextView title;
        TextView des;
    }
}
