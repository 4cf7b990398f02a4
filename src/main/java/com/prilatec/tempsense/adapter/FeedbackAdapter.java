/*
 * RecyclerView adapter that shows image files, held by name, from the photo cropper cache
 * directory, each with a close button. addImgName appends a name and refreshes the list.
 * onBindViewHolder builds the full path, decodes the file, and shows the app icon when decoding
 * returns null. Pressing close deletes the file from disk and then removes its name from the list.
 */
package com.prilatec.tempsense.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    // File names only, relative to FileUtils.getPhotoCropperCachePath().
    private List<String> mList = new ArrayList<>();
    private Context mContext;

    public FeedbackAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(mContext, R.layout.feedback_item_view, null);

        ViewHolder holder = new ViewHolder(convertView);
        holder.imgShow = (ImageView) convertView.findViewById(R.id.img_show_feedback_item);
        holder.imgClosed = (ImageView) convertView.findViewById(R.id.img_closed_feedback_item);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The path is rebuilt on each bind; for example, the name "a.jpg" gives the cache path
        // followed by "/a.jpg".
        final String path = FileUtils.getPhotoCropperCachePath() + "/" + mList.get(position);

        Bitmap diskBitmap = FileUtils.getDiskBitmap(path);
        if (diskBitmap == null) {
            diskBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_app);
        }

        holder.imgShow.setImageBitmap(diskBitmap);
        holder.imgClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted first and the name removed second. notifyDataSetChanged then
                // rebinds every row, so each close listener captures the row's new position.
                FileUtils.delFile(path);
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addImgName(String imgName) {
        mList.add(imgName);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgClosed;
        ImageView imgShow;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
