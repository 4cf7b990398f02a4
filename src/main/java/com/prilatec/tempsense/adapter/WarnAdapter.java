/*
 * Lists temperature warnings, with each row showing a type icon, the reading with its unit, a
 * timestamp and a delete button. addWarn swaps in a new list and refreshes the view. A tap on
 * delete only reports the row's position through the Callback, so removing the warning is up to
 * the receiver.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度报警界面
 */

public class WarnAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so the list shows no rows before addWarn is called.
     */
    private List<WarnInfo> mList = new ArrayList<>();
    private Callback mCallback;
    /**
     * Appended to each description, e.g. "38.5" and "°C" give "38.5°C".
     */
    private String mUnit;

    public WarnAdapter(Context context, Callback callback, String unit) {
        this.mContext = context;
        this.mCallback = callback;
        this.mUnit = unit;
    }

    public void addWarn(List<WarnInfo> list) {
        // Holds the passed list itself, not a copy.
        mList = list;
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
        WarnViewHolder holder = null;
        if (null == convertView) {
            holder = new WarnViewHolder();
            convertView = View.inflate(mContext, R.layout.event_warn_item_view, null);
            holder.typeImageView = (ImageView) convertView.findViewById(R.id.type_warn_iv);
            holder.desTextView = (TextView) convertView.findViewById(R.id.des_warn_tv);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.time_warn_tv);
            holder.delImageView = (ImageView) convertView.findViewById(R.id.del_event_warn_item_view);
            convertView.setTag(holder);
        } else {
            holder = (WarnViewHolder) convertView.getTag();
        }
        WarnInfo warn = mList.get(position);
        if (warn != null) {
            // The type ID is used directly as a drawable resource.
            holder.typeImageView.setImageResource(warn.getTypeID());
            holder.desTextView.setText(warn.getDes() + mUnit);
            // The time is shown to the second, as yyyy-MM-dd HH:mm:ss.
            holder.timeTextView.setText(TimeUtils.longToString(warn.getTime(), "yyyy-MM-dd HH:mm:ss"));
            // A new listener on each bind ties the delete button to the row's current position.
            holder.delImageView.setOnClickListener(new BtnOnClickListener(position));
        }
        return convertView;
    }

    private class BtnOnClickListener implements View.OnClickListener {
        private int mPosition = -1;

        BtnOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            mCallback.click(mPosition);
        }
    }

    private class WarnViewHolder {
        ImageView typeImageView;
        TextView desTextView;
        TextView timeTextView;
        ImageView delImageView;
    }

    public interface Callback {
        void click(int position);
    }
}
