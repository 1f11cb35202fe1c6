/*
 * Shows a list of Music in adapter_music_hot rows for a ListView, reusing row views, and sends
 * taps on a row's more button to an OnItemClickListener. clear, addAll and remove change the list
 * and redraw at once. getMusics hands out the list itself, so changes made through it show only
 * after the next redraw.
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
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.BitmapUtils;
import com.syradex.mp3.downloader.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of songs: title and artist; the more button reports R.id.iv_more.
 */
public class MyDownAdapter extends BaseAdapter {
    private Context context;
    private List<Music> musics = new ArrayList<>();
    private OnItemClickListener<Music> mListener;

    public MyDownAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener<Music> listener) {
        mListener = listener;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void clear() {
        musics.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Music> list) {
        musics.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The position must lie within the list, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        musics.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Music getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when a row above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given. Every field is set again below,
        // so a reused row keeps nothing of its old song.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music_hot, parent, false);
        }
        final Music music = musics.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(music.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_personName)).setText(music.getArtist());
        BitmapUtils.displayImage((ImageView) convertView.findViewById(R.id.iv_pic), music.getCoverPath());
        // A new listener on every bind captures this position and song, so a recycled row never
        // reports the song it showed before.
        convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSubItemClick(music, position, R.id.iv_more);
                }
            }
        });
        return convertView;
    }
}
