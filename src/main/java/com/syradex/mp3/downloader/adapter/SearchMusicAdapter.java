/*
 * Holds found songs for a ListView and counts the pages appended, so the caller can ask for the
 * next page with getPageNo(). Row views are reused. The more button reports only the row position,
 * and the song is then looked up with getItem or getmData.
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
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found songs, page by page: getPageNo() starts at 1, clear() resets it and addPage adds
 * one.
 */
public class SearchMusicAdapter extends BaseAdapter {
    private Context context;
    private List<SearchMusic.Song> mData = new ArrayList<>();
    /**
     * Number of the page to ask for next: 1 with no pages, and n + 1 after n calls to addPage.
     */
    private int pageNo = 1;
    private OnMoreClickListener mListener;

    public SearchMusicAdapter(Context context) {
        this.context = context;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public int getPageNo() {
        return pageNo;
    }

    public List<SearchMusic.Song> getmData() {
        return mData;
    }

    public void clear() {
        mData.clear();
        pageNo = 1;
        notifyDataSetChanged();
    }

    /**
     * The count rises even for an empty page. After three addPage calls getPageNo() returns 4,
     * whatever the page sizes were.
     */
    public void addPage(List<SearchMusic.Song> list) {
        mData.addAll(list);
        notifyDataSetChanged();
        pageNo++;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchMusic.Song getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music_hot, parent, false);
        }
        SearchMusic.Song song = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(song.getSongname());
        ((TextView) convertView.findViewById(R.id.tv_personName)).setText(song.getArtistname());
        BitmapUtils.displayImage((ImageView) convertView.findViewById(R.id.iv_pic), song.getSongPic());
        convertView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only the position is sent, and it refers to mData as it stood when this row
                    // was bound.
                    mListener.onMoreClick(position);
                }
            }
        });
        return convertView;
    }
}
