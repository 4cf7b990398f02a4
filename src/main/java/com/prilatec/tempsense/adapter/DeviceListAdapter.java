/*
 * Holds scanned devices in the order they were added and shows each as one list row with its
 * serial. addDevice skips an entry already in the list and clear empties it. Neither method calls
 * notifyDataSetChanged, so the caller refreshes the list view itself after changing the data.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.ble.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的体温计列表: one row per device address, showing "TS- " and the serial.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows are read by position, so getDevice and getItem return the same entry that the row at
     * that position shows.
     */
    private List<DeviceInfo> mList = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The scan reports every advertisement, so a device whose address is listed already is not
     * added again (DeviceInfo.equals compares addresses).
     */
    public void addDevice(DeviceInfo device) {
        if (!mList.contains(device)) {
            mList.add(device);
        }
    }

    public DeviceInfo getDevice(int position) {
        return mList.get(position);
    }

    public void clear() {
        mList.clear();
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
        // The position is the id, so ids shift whenever clear empties the list and it fills again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; the serial text is set on every call, so a reused row
        // shows its new device.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.device_item, null);
        }
        TextView serialTextView = (TextView) convertView.findViewById(R.id.serial_device_tv);
        serialTextView.setText("TS- " + mList.get(position).Serial);
        return convertView;
    }
}
