/*
 * Backs a paged list of music entries for a ListView-style widget. addAll and addPage append
 * entries and notify the widget. Only addPage also advances pageNo, which counts from 1. clear
 * empties the list and resets pageNo to 1. Each row shows a title, an author and a cover image,
 * and its more button reports the row position to an optional OnMoreClickListener.
 */
package com.syradex.mp3.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.syradex.mp3.downloader.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class TodayMusicAdapter extends BaseAdapter {
    private Context context;
    private List<TodayMusic> musicList = new ArrayList<>();
    /**
     * Starts at 1 and is raised only by addPage, so after one addPage it reads 2. clear sets it
     * back to 1.
     */
    private int pageNo = 1;
    private OnMoreClickListener mListener;

    /**
     * 页数
     *
     * @return int
     */
    public int getPageNo() {
        return pageNo;
    }

    public TodayMusicAdapter(Context context) {
        this.context = context;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the backing list itself, so changes made through it do not call
     * notifyDataSetChanged.
     */
    public List<TodayMusic> getMusicList() {
        return musicList;
    }

    public void addAll(List<TodayMusic> list) {
        musicList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Unlike addAll and addPage, this does not notify the widget. The rows on screen change
        // only when a later call notifies.
        musicList.clear();
        pageNo = 1;
    }

    public void addPage(List<TodayMusic> list) {
        musicList.addAll(list);
        notifyDataSetChanged();
        // Incremented after the append and notify, so pageNo counts one more than the number of
        // addPage calls made since the last clear.
        pageNo++;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public TodayMusic getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position must be within 0 to getCount()-1, because get on the list throws otherwise.
        TodayMusic todayMusic = musicList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music_hot, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_personName);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(todayMusic.getTitle());
        holder.tvAuthor.setText(todayMusic.getAuthor());
        BitmapUtils.displayImage(holder.ivPic, todayMusic.getPic_big());
        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was created for. Until a listener is registered, the null check makes
        // taps do nothing.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMoreClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        ImageView ivMore;
        ImageView ivPic;
    }
}
