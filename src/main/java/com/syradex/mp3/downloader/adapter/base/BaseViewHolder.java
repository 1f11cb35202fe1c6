/*
 * ViewHolder base that either wraps an existing view or inflates a layout into a parent without
 * attaching it. It offers a typed findViewById shortcut and receives one item of type M through
 * setData, which does nothing unless a subclass overrides it.
 */
package com.syradex.mp3.downloader.adapter.base;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * Cast is unchecked; the caller's target type decides T.
     */
    protected <T extends View> T $(@IdRes int id) {

        return (T) itemView.findViewById(id);
    }

    public void setData(M data, int position) {

    }

}
