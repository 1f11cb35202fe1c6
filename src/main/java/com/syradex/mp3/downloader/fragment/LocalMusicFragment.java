/*
 * Hosts two tabs in a ViewPager: a MyMusicFragment and a MyDownloadFragment. init builds both
 * tabs, takes their titles from string resources and links the pager to the TabLayout. Selecting a
 * page reports an analytics event for that tab. onMusicListUpdate and onItemPlay are passed on to
 * the music tab once it exists.
 */
package com.syradex.mp3.downloader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.FragmentPagerAdapter;
import com.syradex.mp3.downloader.utils.binding.Bind;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐列表
 */
public class LocalMusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;

    /**
     * fragments and titles are filled in the same order, so each index pairs a page with its tab
     * label.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    private MyMusicFragment myMusicFragment;
    private MyDownloadFragment myDownloadFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_local_music_parent;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        vp.addOnPageChangeListener(this);
        titles.add(getResources().getString(R.string.my_music));
        titles.add(getResources().getString(R.string.down_music));
        fragments.add(myMusicFragment = new MyMusicFragment());
        fragments.add(myDownloadFragment = new MyDownloadFragment());

        tab.setTabMode(TabLayout.MODE_FIXED);
        // Pages are added to the child fragment manager, so they are managed within this
        // fragment's lifecycle.
        adapter = new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);

        // myMusicFragment was created just above, so this call always reaches it during init.
        onItemPlay();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the music tab and position 1 is the download tab, following the order they
        // were added in init.
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "tab_local");
        } else if (position == 1) {
            MobclickAgent.onEvent(getActivity(), "tab_download");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Both forwarders do nothing until init has created myMusicFragment.
     */
    public void onMusicListUpdate() {
        if (myMusicFragment != null) {
            myMusicFragment.onMusicListUpdate();
        }
    }

    public void onItemPlay() {
        if (myMusicFragment != null) {
            myMusicFragment.onItemPlay();
        }
    }
}
