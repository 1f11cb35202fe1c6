/*
 * Hosts a tabbed ViewPager for online music, with a single "recently searched" page backed by
 * SearchMusicFragment_two. init fills parallel lists of titles and fragments, hands them to a
 * pager adapter built on the child fragment manager, and links the TabLayout to the pager. Page
 * selections are reported to analytics through this fragment's OnPageChangeListener methods.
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

public class OnlineMusicFragment_2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    /**
     * Fragments and titles are parallel lists, so index i of each describes the same tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_music;
    }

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
    protected void init() {
        // 监听vp的选项卡
        vp.addOnPageChangeListener(this);

        titles.add(getResources().getString(R.string.recently_search));
        fragments.add(new SearchMusicFragment_two());

        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The child fragment manager is used so the pages are owned by this fragment rather than
        // by the activity.
        adapter = new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);

        vp.setAdapter(adapter);

        // 把Tab与Viewpager联系起来
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 3 each map to one event name and any higher position sends nothing; with
        // only one page added in init, only position 0 exists.
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "tab_today");
        } else if (position == 1) {
            MobclickAgent.onEvent(getActivity(), "tab_play_list");
        } else if (position == 2) {
            MobclickAgent.onEvent(getActivity(), "tab_song_list");
        } else if (position == 3) {
            MobclickAgent.onEvent(getActivity(), "tab_mv");
        }
    }
}
