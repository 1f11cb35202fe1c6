/*
 * Loads up to 20 new-music records from a Bmob query and shows them in a vertical list that plays
 * a record when tapped. onCreateView builds the loading dialog and runs the first query, and each
 * pull-down runs the same query again. Each result clears the adapter and refills it, and pull-up
 * never fetches more. A tap passes the record to PlayBmobOnlineMusic, which shows the dialog while
 * it resolves a playable Music and then gives it to the play service.
 */
package com.syradex.mp3.downloader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.MusicNewAdapter;
import com.syradex.mp3.downloader.executor.PlayBmobOnlineMusic;
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.OnItemClickListener;
import com.syradex.mp3.downloader.utils.ToastUtils;

import java.util.List;

public class MusicNewListFragmentTwo extends BaseStaggeredFragment_two implements OnItemClickListener<BmobMusic> {

    public Activity mContext;
    private ProgressDialog mProgressDialog;
    private MusicNewAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The dialog is built here so it exists before any tap, because the play callbacks show
        // and cancel it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));

        initData();
        return view;
    }

    /**
     * 设置数据适配器
     * @return 返回数据的适配器
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is kept in a field so the query callback can clear and refill it.
        adapter = new MusicNewAdapter();
        adapter.setListener(this);
        return adapter;
    }

    private void initData(){
        BmobQuery <BmobMusic> query = new BmobQuery <>();
        // Only rows whose "type" column equals the new-music constant shared with the hot-list
        // fragment are returned.
        query.addWhereEqualTo("type", MusicHotListFragmentTwo.TYPE_NEW_MUSIC);
        // The limit of 20 matches the full-page check in the callback.
        query.setLimit(20);
        query.findObjects(new FindListener <BmobMusic>() {
            @Override
            public void done(List <BmobMusic> list, BmobException e) {
                // A null or empty list, which is also what an error gives since e is never read,
                // leaves the current items in place and only ends the refresh.
                if (list != null && list.size() > 0) {
                    adapter.clear();
                    adapter.addPage(list);
                    // True is passed only when a full page of 20 came back, so a short page of,
                    // say, 7 passes false.
                    if (list.size()>=20){
                        onRefreshFinish(true);
                    }else{
                        onRefreshFinish(false);
                    }
                }else{
                    onRefreshFinish(false);
                }
                // The swipe spinner is stopped on every outcome, including failure.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * 设置布局管理器
     * @return 返回布局管理器的实例
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * 下拉刷新时的回调
     */
    @Override
    protected void onPullDown() {
        // Pull-down reloads the first page, which replaces the list rather than adding to it.
        initData();
    }

    /**
     * 上拉加载时的回调
     */
    @Override
    protected void onPullUp() {
        // No further pages are requested, so pull-up only ends the loading state.
        onRefreshFinish(false);
    }

    @Override
    public void onItemClick(BmobMusic item, int position) {
        play(item);
    }

    @Override
    public void onSubItemClick(BmobMusic item, int position, int viewId) {
    }

    /**
     * 开始播放音乐
     */
    private void play(final BmobMusic item) {
        // The dialog shown in onPrepare is cancelled on both success and failure, so it cannot
        // stay open after the task ends.
        new PlayBmobOnlineMusic(getActivity(), item) {

            @Override
            public void onPrepare() {
                mProgressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Music music) {
                mProgressDialog.cancel();
                getPlayService().play(music);
                ToastUtils.show(getString(R.string.now_play, music.getTitle()));

            }

            @Override
            public void onExecuteFail(Exception e) {
                mProgressDialog.cancel();
                ToastUtils.show(R.string.unable_to_play);

            }
        }.execute();
    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    /**
     * 初始化组件
     */
    @Override
    protected void init() {

    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {

    }

}
