/*
 * ListView adapter for event log entries that keeps the full list and a filtered view of it.
 * allList holds every entry. mList is what the list shows: either allList itself or a new list of
 * entries whose type matches the last type passed to selectByType. addEventLogInfo and
 * delEventLogInfo edit allList by event log ID and then reapply the stored type, so the shown rows
 * stay filtered. getView fills each row with the date, the time, the icon and title from
 * EventLogSelectorInfo, and the description.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.info.EventLogInfo;
import com.prilatec.tempsense.info.EventLogSelectorInfo;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.ExpandTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制竖直方向上的 ListView 适配器
 */

@SuppressWarnings({"unused", "WeakerAccess", "Anonymous2MethodRef"})
public class VerticalRecyclerAdapter extends BaseAdapter {
    // Rows currently shown. This is the same object as allList while no filter is active.
    private List<EventLogInfo> mList;
    // Full set of entries. The constructor keeps the caller's list object itself, so edits here
    // also change that list.
    private List<EventLogInfo> allList;
    private Context mContext;
    // Active filter. -1 means no filter.
    private int type = -1;

    public VerticalRecyclerAdapter(List<EventLogInfo> lists, Context context) {
        mList = lists;
        allList = lists;
        mContext = context;
    }

    public void addEventLogInfo(EventLogInfo eventLogInfo) {
        // An entry whose ID matches is replaced in place at its old index; for example, a match at
        // index 3 is removed and the new entry is inserted at 3. An entry with a new ID goes to
        // index 0.
        int position = 0;
        if (eventLogInfo != null) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getEventLogID() == eventLogInfo.getEventLogID()) {
                    allList.remove(i);
                    position = i;
                    break;
                }
            }
        }
        allList.add(position, eventLogInfo);
        // Reapplies the current filter, so the entry is shown only if its type matches.
        selectByType(type);
    }

    public void delEventLogInfo(EventLogInfo eventLogInfo) {
        if (eventLogInfo != null) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getEventLogID() == eventLogInfo.getEventLogID()) {
                    allList.remove(i);
                    // Only the first entry with a matching ID is removed. With no match, nothing
                    // is refreshed.
                    selectByType(type);
                    break;
                }
            }
        }
    }

    public void selectByType(int typeEventLog) {
        // Any negative value clears the filter and stores -1. A value of 0 or more builds a fresh
        // list; for example, 0 keeps only the entries whose getEventType() is 0.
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
        // The row position is used as the item id, so ids shift whenever the shown list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerticalViewHolder holder;

        // A recycled view brings its stored holder, so the findViewById lookups run once per
        // inflated view.
        if (convertView == null) {
            holder = new VerticalViewHolder();
            convertView = View.inflate(mContext, R.layout.event_log_item_view, null);
            // 时间
            holder.time = (TextView) convertView.findViewById(R.id.show_time);
            // 日期
            holder.date = (TextView) convertView.findViewById(R.id.show_date);
            // 图标
            holder.ic = (ImageView) convertView.findViewById(R.id.ic_event_log);
            // 标题
            holder.title = (TextView) convertView.findViewById(R.id.show_title);
            // 描述
            holder.des = (ExpandTextView) convertView.findViewById(R.id.show_text);

            convertView.setTag(holder);
        } else {
            holder = (VerticalViewHolder) convertView.getTag();
        }

        long eventDate = mList.get(position).getEventDate();
        // A date of 0 means unset, and no date or time text is written for it.
        if (eventDate != 0) {
            String date = TimeUtils.longToString(eventDate, "yyyy-MM-dd");
            String time = TimeUtils.longToString(eventDate, "HH:mm");

            holder.time.setText(time);
            holder.date.setText(date);
        }

        int eventType = mList.get(position).getEventType();
        int selectorIc = EventLogSelectorInfo.getSelectorIc(eventType);
        holder.ic.setImageResource(selectorIc);

        String title = EventLogSelectorInfo.getSelectorTitle(mContext, eventType);
        holder.title.setText(title);
        holder.des.setText(mList.get(position).getEventDes());

        return convertView;
    }

    private class VerticalViewHolder {
        TextView time;
        TextView date;
        ImageView ic;
        TextView title;
        ExpandTextView des;
    }
}
