/*
 * Binds a list of strings to alert button rows, with one string per row shown in a single text
 * view. getView inflates item_alertbutton once per row view and stores a ViewHolder in its tag;
 * when a view is reused, it only updates the text through UpdateUI.
 */
package com.prilatec.tempsense.alert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatec.tempsense.R;

import java.util.List;

class AlertViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Used as given: the item count and the texts follow this list.
     */
    private List<String> mData;

    AlertViewAdapter(List<String> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, since the strings carry no ID of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String data = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_alertbutton, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.UpdateUI(data);
        return convertView;
    }

    private ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    private class ViewHolder {
        private TextView tvAlert;

        ViewHolder(View view) {
            tvAlert = (TextView) view.findViewById(R.id.tvAlert);
        }

        void UpdateUI(String data) {
            tvAlert.setText(data);
        }
    }
}
