/*
 * Binds music-video entries to recycler rows showing title, description, duration, joined artist
 * names, creation date and a thumbnail. setLastSeeId marks one video id. The row with the matching
 * id shows a refresh prompt that uses the given listener, and all other rows hide it.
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
import com.syradex.mp3.downloader.model.YinYueMV;
import com.syradex.mp3.downloader.utils.BitmapUtils;

public class YinYueMVAdapter extends BaseRecyclerAdapter<YinYueMV> {
    private String lastSeeId;
    private View.OnClickListener refreshClick;

    /**
     * Only stores the values. Rows already bound update only when they are bound again.
     */
    public void setLastSeeId(String id, View.OnClickListener click) {
        this.lastSeeId = id;
        this.refreshClick = click;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup, R.layout.adapter_yinyue_mv);
    }

    class ViewHolder extends BaseViewHolder<YinYueMV> {
        private TextView tvTime;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivLoad;
        private View vShade;
        private TextView tvName;
        private TextView tvDate;
        private TextView refreshTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int uiId) {
            super(parent, uiId);
            tvTime = $(R.id.tv_time);
            tvTitle = $(R.id.tv_title);
            tvDesc = $(R.id.tv_desc);
            ivLoad = $(R.id.iv_load);
            vShade = $(R.id.v_shade);
            tvName = $(R.id.tv_name);
            tvDate = $(R.id.tv_date);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(YinYueMV data, int index) {
            super.setData(data, index);
            // The alpha is set again on each bind. A value of 0.2 leaves the shade overlay mostly
            // transparent.
            vShade.setAlpha(0.2f);

            tvTitle.setText(data.getTitle());
            tvDesc.setText(data.getDescription());

            tvTime.setText(data.getDuration());

            // Joins artist names with commas and adds none after the last name. Two artists X and
            // Y give "X,Y", one artist gives just that name, and an empty list gives an empty
            // string.
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < data.getArtists().size(); i++) {
                if (i == data.getArtists().size() - 1) {
                    sb.append(data.getArtists().get(i).getArtistName());
                } else {
                    sb.append(data.getArtists().get(i).getArtistName() + ",");
                }
            }

            tvName.setText(sb.toString());

            tvDate.setText(data.getDateCreated());
            // The stored image value gets an "http:" prefix before it is loaded, so the value
            // itself carries no scheme.
            BitmapUtils.displayImage(ivLoad, "http:" + data.getImage());
            // The prompt shows only when lastSeeId is non-empty and equals videoId converted to a
            // string. Both branches set visibility because recycled holders would otherwise keep
            // the previous row's state.
            if (!TextUtils.isEmpty(lastSeeId) && TextUtils.equals(data.getVideoId() + "", lastSeeId)) {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(refreshClick);
            } else {
                refreshTxt.setVisibility(View.GONE);
            }
        }
    }
}
