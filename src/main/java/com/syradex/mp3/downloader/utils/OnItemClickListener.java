package com.syradex.mp3.downloader.utils;

/**
 * Row clicks of the list adapters: the whole row, or a view inside it given by its id.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);

    void onSubItemClick(T item, int position, int viewId);
}
