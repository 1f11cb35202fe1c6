/*
 * Builds a pull-to-refresh list with automatic load-more. onCreateView inflates the layout, routes
 * the swipe gesture to onPullDown, installs the subclass's layout manager and adapter, and adds a
 * footer row to the adapter. When the user scrolls down near the end of the list, onPullUp is
 * called, and isLoading blocks further calls while that load is in progress. Subclasses must call
 * onRefreshFinish when a load ends. That call switches the footer between the "loading more" view
 * and the "no more data" view, and it allows scroll-triggered loads again.
 */
package com.syradex.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.base.BaseRecyclerAdapter;

/**
 * 瀑布流
 * 上拉加载更多框架
 */

public abstract class BaseStaggeredFragment_two extends BaseFragment {
    protected LinearLayout mListContent;
    protected RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Added to the adapter as its footer row in onCreateView; the footer's two child views are
     * never visible at the same time.
     */
    private View footer; //包含"加载更多"及"没有更多数据"的控件
    private TextView noMoreData;
    private View loadMore; //加载更多
    /**
     * Set when a scroll starts a load and cleared only by onRefreshFinish(true). After
     * onRefreshFinish(false) it stays set, so scrolling no longer starts loads.
     */
    private boolean isLoading = false;
    private BaseRecyclerAdapter baseRecyclerAdapter;

    /**
     * Works only after onCreateView has run, because noMoreData is null before then. Any text
     * other than the default phrase also changes what a footer click does and how
     * onRefreshFinish(false) shows the footer.
     */
    public void setNoMoreDataText(String text) {
        noMoreData.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_staggered, container, false);
        mListContent = (LinearLayout) rootView.findViewById(R.id.list_content);
        //下拉刷新
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onPullDownToRefresh();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());

        footer = LayoutInflater.from(getActivity()).inflate(R.layout.con_list_footer, null);
        noMoreData = (TextView) footer.findViewById(R.id.no_more_data);
        loadMore = footer.findViewById(R.id.loading_more);
        //默认footer中的loadmore显示
        loadMore.setVisibility(View.VISIBLE);
        noMoreData.setVisibility(View.GONE);
        // footer底部控件的点击事件
        noMoreData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the text is still the default phrase, a tap retries the load: the spinner
                // comes back and onPullUp runs. Text set through setNoMoreDataText sends the tap
                // to onOther instead.
                if ("没有更多数据".equals(noMoreData.getText().toString())) {
                    noMoreData.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                    onPullUp();
                } else {
                    onOther();
                }
            }
        });
        // createAdapter must return a BaseRecyclerAdapter, or this cast throws.
        baseRecyclerAdapter = (BaseRecyclerAdapter) createAdapter();
        baseRecyclerAdapter.addFooterView(footer);
        recyclerView.setAdapter(baseRecyclerAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // 最后一个可见的item的位置
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    //  最后一个item的位置
                    int itemCount = layoutManager.getItemCount();
                    // Example: with itemCount 21, a load starts once the last fully visible
                    // position is 19 or more and the list is moving down (dy > 0).
                    if (lastVisibleItemPosition >= itemCount - 2 && dy > 0 && baseRecyclerAdapter.footerView != null) {
                        if (!isLoading) {
                            isLoading = true;
                            onPullUp();
                        }
                    } else if (lastVisibleItemPosition >= itemCount - 2 && dy > 0 && baseRecyclerAdapter.footerView != null) {
                        if (isLoading) {
                        }
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // 最后一个可见的item的位置
                    StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) layoutManager;
                    // Only spans 0 and 1 are read below, so a staggered layout manager here needs
                    // at least two spans.
                    int[] lastVisiblePositions = layout.findLastCompletelyVisibleItemPositions(null);
                    layout.findFirstCompletelyVisibleItemPositions(null);
                    //  最后一个item的位置
                    int itemCount = layoutManager.getItemCount();
                    // The grid starts loading earlier than the linear case, within four items of
                    // the end. Example: with 30 items, it starts when either column reaches
                    // position 26.
                    if (lastVisiblePositions[0] >= itemCount - 4 || lastVisiblePositions[1] >= itemCount - 4) {
                        if (dy > 0 && baseRecyclerAdapter.footerView != null) {
                            if (!isLoading) {
                                isLoading = true;
                                onPullUp();
                            }
                        } else if (dy > 0 && baseRecyclerAdapter.footerView != null) {
                            if (isLoading) {
                            }
                        }
                    }
                }
                // Runs on every scroll event, whether or not a load was started.
                moreScrolled(dx, dy);

            }
        });
        return rootView;
    }


    /**
     * Hook for a footer tap when the footer text has been changed from the default phrase; it does
     * nothing unless overridden.
     */
    protected void onOther() {

    }

    /**
     * Hook that lets subclasses react to each scroll after the load-more check.
     */
    protected void moreScrolled(int dx, int dy) {

    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();


    /**
     * 刷新完毕调用该方法
     *
     * @param hasMoreData 是否有数据
     */
    public void onRefreshFinish(boolean hasMoreData) {
        // More data remains, so loading is allowed again and the spinner stays ready for the next
        // page.
        if (hasMoreData) {
            if (baseRecyclerAdapter.footerView != null) {
                isLoading = false;
                loadMore.setVisibility(View.VISIBLE);
                noMoreData.setVisibility(View.GONE);
            }
        } else {
            if (baseRecyclerAdapter.footerView != null) {
                // With the default text, both footer views are hidden. With custom text, the
                // message is shown so the user can tap it.
                if ("没有更多数据".equals(noMoreData.getText().toString())) {
                    loadMore.setVisibility(View.GONE);
                    noMoreData.setVisibility(View.GONE);
                } else {
                    loadMore.setVisibility(View.GONE);
                    noMoreData.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    protected abstract void onPullDown();

    /**
     * 上拉加载更多
     */
    protected abstract void onPullUp();

    /**
     * Public entry point for a manual refresh, for example from a menu; it runs the same path as
     * the swipe gesture.
     */
    public void onPullDownToRefresh() {
        onPullDown();
    }

    public void onPullUpToRefresh() {
        onPullUp();
    }
}
