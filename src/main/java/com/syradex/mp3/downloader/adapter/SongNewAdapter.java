/*
 * Binds album entries to recycler rows that reuse the playlist row layout. The adapter also keeps
 * a paging offset for callers that load more items. The offset starts at 0 and addOffset moves it
 * forward by 20 per call, so after two calls getOffset returns 40; setOffset overrides it with any
 * value.
 */
package com.syradex.mp3.downloader.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.syradex.mp3.downloader.adapter.base.BaseViewHolder;
import com.syradex.mp3.downloader.model.Album;
import com.syradex.mp3.downloader.utils.BitmapUtils;

public class SongNewAdapter extends BaseRecyclerAdapter<Album> {
    private int offset = 0;

    /**
     * Fixed step of 20 per call. The adapter only tracks this number and loads no data itself.
     */
    public void addOffset() {
        offset += 20;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<Album> {
        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvTag;
        private TextView refreshTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int uiId) {
            super(parent, uiId);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            tvTag = $(R.id.tv_tag);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(Album data, int index) {
            super.setData(data, index);

            BitmapUtils.displayImage(ivPic, data.getPic_radio());
            // The title line joins author and title, so author "A" with title "B" shows "A - B".
            tvTitle.setText(data.getAuthor() + " - " + data.getTitle());
            // The tag view holds the publish time here, and its visibility is left as the layout
            // defines it.
            tvTag.setText(data.getPublishtime());
        }
    }
}
