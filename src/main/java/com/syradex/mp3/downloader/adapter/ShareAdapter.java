/*
 * Supplies a fixed two-row list of icon-and-label entries for an adapter-backed list or grid. Row
 * views are recycled, and each row keeps its child views in a holder stored as the view's tag.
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

public class ShareAdapter extends BaseAdapter {
    private Context context;
    /**
     * Parallel to title: index i here pairs with index i in title, so the two arrays must stay the
     * same length. getCount uses this array's length.
     */
    private int[] res = new int[]{R.drawable.ssdk_oks_classic_wechat, R.drawable.ssdk_oks_classic_wechatmoments};
    private String[] title = new String[]{"微信好友", "微信朋友圈"};

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return res.length;
    }

    @Override
    public Integer getItem(int position) {
        // The item is the drawable resource id, not the label text.
        return res[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its children
        // are looked up once. A recycled row gets back the holder saved in its tag, which skips
        // repeated findViewById calls.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row XML's layout params without
            // adding the row to parent. The list widget attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_share, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivRes = (ImageView) convertView.findViewById(R.id.iv_res);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(title[position]);
        holder.ivRes.setImageResource(res[position]);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView ivRes;
    }
}
