/*
 * Binds playlist entries to rows of a recycler list built on BaseRecyclerAdapter, showing a cover
 * image, a trimmed title and an optional tag. A caller can mark one list id as last seen through
 * setLastSeeId. The row whose list id matches shows a refresh prompt wired to the supplied
 * listener, and every other row hides it.
 */
package com.syradex.mp3.downloader.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.syradex.mp3.downloader.adapter.base.BaseViewHolder;
import com.syradex.mp3.downloader.model.SongList;
import com.syradex.mp3.downloader.utils.BitmapUtils;

public class SongListAdapter extends BaseRecyclerAdapter<SongList> {
    private String lastSeeId;
    private View.OnClickListener refreshClick;

    /**
     * Only stores the id and the listener. Rows that are already bound keep their current prompt
     * state until they are bound again, because nothing here refreshes the list.
     */
    public void setLastSeeId(String id, View.OnClickListener click) {
        this.lastSeeId = id;
        this.refreshClick = click;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<SongList> {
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
        public void setData(SongList data, int index) {
            super.setData(data, index);
            BitmapUtils.displayImage(ivPic, data.getPic_300());
            // Every occurrence of a fixed substring is removed from the title before it is
            // displayed.
            tvTitle.setText(data.getTitle().replace("百度", ""));
            // When the tag is empty, INVISIBLE rather than GONE is used, so the tag still takes up
            // its space and the row layout does not shift.
            if (!TextUtils.isEmpty(data.getTag())) {
                tvTag.setText(data.getTag());
                tvTag.setVisibility(View.VISIBLE);
            } else {
                tvTag.setVisibility(View.INVISIBLE);
            }
            // listid is turned into a string by concatenation before the comparison, so listid 5
            // gives "5", which matches a lastSeeId of "5". Visibility is set in both branches
            // because holders are recycled and would otherwise keep the previous row's prompt.
            if (TextUtils.isEmpty(lastSeeId) || !TextUtils.equals(data.getListid() + "", lastSeeId)) {
                refreshTxt.setVisibility(View.GONE);
            } else {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(refreshClick);
            }
        }
    }
}
