/*
 * Generic RecyclerView adapter that keeps a list of items, plus one optional header view and one
 * optional footer view, and tracks a page index for paged loading. When a header is set, adapter
 * positions are shifted by one. The header and footer get view types taken from their hashCode, so
 * onCreateViewHolder wraps them in a StateViewHolder instead of calling the subclass factory
 * OnCreateViewHolder. onBindViewHolder skips those two rows, attaches the item click listener and
 * passes the data index to OnBindViewHolder. Every mutator calls notifyDataSetChanged, so the
 * whole list is rebound after each change.
 */
package com.syradex.mp3.downloader.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.syradex.mp3.downloader.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {


    /**
     * Backing list; its indexes equal adapter positions minus one when a header is present.
     */
    protected List<T> data = new ArrayList<>();

    protected OnItemClickListener<T> listener;

    /**
     * 默认第一页加载
     */
    private int index = 1;

    /********************
     * header footer
     ***********************/
    private View headerView;
    public View footerView;

    private int pageSize = 20;


    public void setListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void addHeaderView(View view) {
        headerView = view;
    }

    public void addFooterView(View view) {
        footerView = view;
    }

    public void removeFooterView() {
        footerView = null;
    }

    /**
     * Prepends the batch and sets the page index to 2, as if the batch were page one; when the
     * batch itself has more than 20 items, the list is cut to its first 20.
     */
    public void addFromTop(List<? extends T> addItem) {
        data.addAll(0, addItem);
        if (addItem.size() > 20) {
            data = data.subList(0, 20);
        }
        notifyDataSetChanged();
        index = 2;
    }

    public void removeHeaderView() {
        headerView = null;
    }

    public void add(int i, T item) {
        data.add(i, item);
        notifyDataSetChanged();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        // Also resets paging to page 1, whereas clearNo empties the list but keeps the current
        // page index.
        index = 1;
        data.clear();
        notifyDataSetChanged();
    }

    public void clearNo() {
        data.clear();
        notifyDataSetChanged();
    }


    public void addAll(List<? extends T> addItem) {
        data.addAll(addItem);
        notifyDataSetChanged();
    }

    /**
     * Appends one loaded page and advances index, so after page 1 arrives the next request uses
     * index 2.
     */
    public void addPage(List<? extends T> addItem) {
        addAll(addItem);
        index++;
        notifyDataSetChanged();
    }

    /**
     * Prepends and caps the list at 100 by dropping entries from the tail; for example, 90
     * existing plus 20 new leaves the 20 new followed by the first 80 old.
     */
    public void addTops(List<? extends T> addItem) {
        data.addAll(0, addItem);
        int size = 100;
        if (data.size() > size) {
            data = data.subList(0, size);
        }
        notifyDataSetChanged();
    }

    public void addTop(T addItem) {
        data.add(0, addItem);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Narrows the long to int and casts getItem's result without a check.
     */
    public T get(long index) {
        return (T) getItem((int) index);
    }


    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * Subclass factory for ordinary rows; viewType is the value returned by getViewType.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * If an override returns a value equal to the header or footer hashCode, that type is routed
     * to StateViewHolder.
     */
    public int getViewType(int position) {
        return 0;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches the hashCode-based types produced by getItemViewType.
        if (headerView != null && headerView.hashCode() == viewType) {
            return new StateViewHolder(headerView);
        } else if (footerView != null && footerView.hashCode() == viewType) {
            return new StateViewHolder(footerView);
        } else
            return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int p = position;
        if (headerView != null) {
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();

            // In a staggered grid, the header is made to span all columns; the footer gets the
            // same treatment below.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                headerView.setLayoutParams(layoutParams);
            }

            if (position == 0)
                return;


            // Shift past the header so p indexes data.
            p = position - 1;
        }
        if (footerView != null) {
            ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                footerView.setLayoutParams(layoutParams);
            }


            // The footer sits right after the last data row; for example, with 10 items and a
            // header it is at position 11.
            if (position == data.size() + ((headerView == null) ? 0 : 1))
                return;
        }


        if (listener != null) {
            // Copy captured for the anonymous listener; the click reports the data index as it was
            // at bind time.
            final int finalP = p;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(data.get(finalP), finalP);
                }
            });
        }

        OnBindViewHolder(holder, p);

    }

    /**
     * Default binding hands the item and its data index to the holder's setData.
     */
    public void OnBindViewHolder(BaseViewHolder holder, final int p) {
        holder.setData(data.get(p), p);
    }


    @Override
    public int getItemCount() {
        // Data count plus one each for header and footer.
        int size = data.size();
        if (headerView != null)
            ++size;
        if (footerView != null)
            ++size;
        return size;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return headerView.hashCode();
        } else {
            // The footer check runs only when the position is not the header, so an empty list
            // with both views gives the header at 0 and the footer at 1.
            if (position == getItemCount() - 1 && footerView != null) {
                return footerView.hashCode();
            }
        }

        return getViewType(position);
    }


    /**
     * Wraps header and footer views; onBindViewHolder returns before binding them.
     */
    protected class StateViewHolder extends BaseViewHolder {

        public StateViewHolder(View itemView) {
            super(itemView);

        }
    }

}
