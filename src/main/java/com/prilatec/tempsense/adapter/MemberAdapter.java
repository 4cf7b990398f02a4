/*
 * Shows a list of members, each with a photo, a name, a color marker and delete and edit buttons,
 * with one member highlighted as selected. addMember replaces the data and calls clear, which
 * rebuilds the selection map by position; one of the two must run before rows are drawn, since
 * getView reads that map for every position. Taps on delete or edit go to the Callback with the
 * tapped view and the row's position.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MemberAdapter extends BaseAdapter {

    private Callback mCallback; //成员点击接口
    private MainActivity mActivity;
    /**
     * Built by clear with one entry per row index; null until clear or addMember runs.
     */
    private Map<Integer, Boolean> isSelected; //选中
    private List<MemberInfo> mData; //成员数据
    /**
     * Index passed to the last clear; a value outside the data range leaves every row unselected.
     */
    private int mSelected; //当前选中的成员
    private final Random random; //设置随机颜色
    private final int[] colorInt; //颜色

    public MemberAdapter(Context context, Callback callback) {
        // The context has to be a MainActivity, or this cast fails during construction.
        mActivity = (MainActivity) context;
        colorInt = new int[]{
                R.mipmap.color1, R.mipmap.color2, R.mipmap.color3, R.mipmap.color4, R.mipmap.color5,
        };
        random = new Random();
        mCallback = callback;
        // Starts empty so getCount returns 0 before addMember is called.
        mData = new ArrayList<>();
    }

    /**
     * Marks only the given index as selected. With 3 members and selected 1, the map becomes
     * {0:false, 1:true, 2:false}.
     */
    public void clear(int selected) {
        mSelected = selected;
        isSelected = new HashMap<>();
        for (int i = 0; i < mData.size(); i++) {
            if (i == selected) {
                isSelected.put(i, true);
            } else {
                isSelected.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * Keeps the passed list itself, not a copy, then resets the selection to match its size.
     */
    public void addMember(List<MemberInfo> data, int selected) {
        mData = data;
        clear(selected);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than reading from an empty list.
        return mData.size() > 0 ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.member_item, null);
            holder = new MemberHolder();
            holder.memberHeader = (RoundImageView) convertView.findViewById(R.id.member_header);
            holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
            holder.userColor = (ImageView) convertView.findViewById(R.id.user_color);
            holder.memberDelete = (ImageView) convertView.findViewById(R.id.member_delete);
            holder.memberEdit = (ImageView) convertView.findViewById(R.id.member_edit);
            holder.memberItem = (RelativeLayout) convertView.findViewById(R.id.member_item);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }
        MemberInfo memberInfo = mData.get(position);

        // Member photos are read by file name from the photo save folder; if that yields no
        // bitmap, the default image is shown.
        Bitmap diskBitmap = FileUtils.getDiskBitmap(FileUtils.getPhotoSavePath() + "/" + memberInfo.getHeader());
        if (diskBitmap == null) {
            diskBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_default);
        }
        holder.memberHeader.setImageBitmap(diskBitmap);
        String name = memberInfo.getName();
        if (!name.equals("")) {
            holder.memberName.setText(name);
        } else {
            holder.memberName.setText("");
        }
        // The map value is unboxed, so every drawn position needs an entry from the last clear.
        // The selected row gets the primary background with white text; all others get gray.
        if (isSelected.get(position)) {
            holder.memberItem.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            holder.memberName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        } else {
            holder.memberItem.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            holder.memberName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGrayTwo));
        }
        // nextInt(5) gives 0 to 4, one index per color in colorInt. A new color is drawn on every
        // bind, so a row's marker can change whenever the row is redrawn.
        int ranColor = random.nextInt(5);
        holder.userColor.setImageResource(colorInt[ranColor]);
        // Both buttons report through one callback, and the receiver tells them apart by the view
        // passed in. The position is fixed when the row is bound.
        holder.memberDelete.setOnClickListener(new OnMemberClickListener(position));
        holder.memberEdit.setOnClickListener(new OnMemberClickListener(position));
        return convertView;
    }

    /**
     * Carries the row position from bind time into the callback.
     */
    private class OnMemberClickListener implements View.OnClickListener {
        private int mPosition = -1;

        OnMemberClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            mCallback.memberClick(v, mPosition);
        }
    }

    private class MemberHolder {
        RoundImageView memberHeader; //用户图片
        TextView memberName;    //用户名字
        ImageView userColor;    //用户标记颜色
        ImageView memberDelete; //删除用户
        ImageView memberEdit;   //编辑用户
        RelativeLayout memberItem;
    }

    public interface Callback {
        void memberClick(View view, int position);
    }
}
