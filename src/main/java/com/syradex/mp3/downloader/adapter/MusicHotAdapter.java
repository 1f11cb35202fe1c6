/*
 * Binds BmobMusic records into adapter_music_hot rows. Each ViewHolder looks up its views once
 * when created, and setData fills them for each record. setData also wires the more button to the
 * base adapter's listener, passing the row's record and index.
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
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.utils.BitmapUtils;

/**
 * Rows of Bmob songs: cover, title and artist; the more button reports R.id.iv_more.
 */
public class MusicHotAdapter extends BaseRecyclerAdapter<BmobMusic> {

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup, R.layout.adapter_music_hot);
    }

    class ViewHolder extends BaseViewHolder<BmobMusic> {
        private ImageView ivPic;
        private TextView tvTitle;
        private TextView tvArtist;
        private ImageView ivMore;

        public ViewHolder(ViewGroup parent, @LayoutRes int uiId) {
            super(parent, uiId);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            tvArtist = $(R.id.tv_personName);
            ivMore = $(R.id.iv_more);
        }

        @Override
        public void setData(final BmobMusic data, final int index) {
            tvTitle.setText(data.getTitle());
            tvArtist.setText(data.getArtist_name());
            // A record without a picture passes null as the image address.
            BitmapUtils.displayImage(ivPic, data.getPic() == null ? null : data.getPic().getUrl());
            // The click listener is replaced on every bind, so a recycled row reports its current
            // record and index. The listener field is read at click time, so a listener set after
            // binding still gets the click.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSubItemClick(data, index, R.id.iv_more);
                    }
                }
            });
        }
    }
}
