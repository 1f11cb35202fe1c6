/*
 * Builds eight tabs in a ViewPager, starts and binds PlayService, and fires three Bmob queries.
 * Their answers fill static settings in AppConfig and BaseActivity, or open an update dialog. Play
 * events from the service reach this activity through the listener set on connect, and are passed
 * on to the last tab. The listener is cleared in onDestroy before unbinding.
 */
package com.syradex.mp3.downloader.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.FragmentPagerAdapter;
import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.dialog.UpdateDialog_uu;
import com.syradex.mp3.downloader.fragment.LocalMusicFragment;
import com.syradex.mp3.downloader.fragment.MusicHotListFragmentTwo;
import com.syradex.mp3.downloader.fragment.MusicNewListFragmentTwo;
import com.syradex.mp3.downloader.fragment.OnlineMusicFragment_2;
import com.syradex.mp3.downloader.fragment.RankMusicFragment_two;
import com.syradex.mp3.downloader.fragment.TikTokMusicFragment;
import com.syradex.mp3.downloader.fragment.TodayRecommendFragment;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.OpenAndClose;
import com.syradex.mp3.downloader.model.QQKey;
import com.syradex.mp3.downloader.model.Version;
import com.syradex.mp3.downloader.service.PlayService;
import com.syradex.mp3.downloader.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start screen: tabs over the online lists, search and the local music. It starts
 * PlayService, forwards its events to the local music tab, and reads the QQKey, OpenAndClose and
 * Version records.
 */
public class MainActivity extends BaseActivity implements PlayService.OnPlayEventListener {
    /** QQ top list shown in the top list tab. */
    private static final int RANK_ID = 26;
    /**
     * Assigned in onCreate before bindService is called, so it is already set when the service
     * listener is registered and play events start arriving.
     */
    private LocalMusicFragment mLocalMusicFragment;

    /**
     * The binder is not used: the listener goes onto the PlayService held in AppCache. If AppCache
     * holds none at connect time, no listener is registered for this connection.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (AppCache.getPlayService() != null) {
                AppCache.getPlayService().setOnPlayEventListener(MainActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The add order is the tab order. The titles from R.array.main_tabs are matched to it by
        // index, so that array needs at least as many entries as there are fragments.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new TodayRecommendFragment());
        fragments.add(MusicHotListFragmentTwo.newInstance(MusicHotListFragmentTwo.TYPE_HOT_MUSIC));
        fragments.add(MusicHotListFragmentTwo.newInstance(MusicHotListFragmentTwo.TYPE_NEW_MUSIC));
        fragments.add(new MusicNewListFragmentTwo());
        fragments.add(new TikTokMusicFragment());
        fragments.add(RankMusicFragment_two.newInstance(RANK_ID));
        fragments.add(new OnlineMusicFragment_2());
        fragments.add(mLocalMusicFragment = new LocalMusicFragment());

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(Arrays.asList(getResources().getStringArray(R.array.main_tabs)));
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        // Every tab keeps its view: the tab fragments build their pages once, in init().
        vp.setOffscreenPageLimit(fragments.size() - 1);
        vp.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tab)).setupWithViewPager(vp);

        // Starting before binding keeps the service running after onDestroy unbinds; a bind alone
        // would tie its life to this binding.
        Intent intent = new Intent(this, PlayService.class);
        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        readRecords();
    }

    /**
     * Three independent queries whose answers may come back in any order. Only the first record of
     * each table is read. A null or empty answer leaves the current values, and the exception
     * itself is not looked at.
     */
    private void readRecords() {
        new BmobQuery<QQKey>().findObjects(new FindListener<QQKey>() {
            @Override
            public void done(List<QQKey> list, BmobException e) {
                if (list != null && !list.isEmpty()) {
                    AppConfig.V_KEY = list.get(0).getvKey();
                    AppConfig.QQ_GUID = list.get(0).getGuid();
                }
            }
        });
        new BmobQuery<OpenAndClose>().findObjects(new FindListener<OpenAndClose>() {
            @Override
            public void done(List<OpenAndClose> list, BmobException e) {
                if (list != null && !list.isEmpty()) {
                    // AD_POPUP_NUM keeps its current value when the record has no ad_num.
                    if (list.get(0).getAd_num() != null) {
                        AppConfig.AD_POPUP_NUM = list.get(0).getAd_num();
                    }
                    // A null isOpen counts as off, so ads stay off unless the record says true.
                    isAdOpen = Boolean.TRUE.equals(list.get(0).isOpen());
                }
            }
        });
        new BmobQuery<Version>().findObjects(new FindListener<Version>() {
            @Override
            public void done(List<Version> list, BmobException e) {
                // The dialog shows only when the remote code is greater than the installed one:
                // remote 12 against installed 11 shows it, 11 against 11 does not. A missing
                // version_code never shows it.
                if (list != null && !list.isEmpty() && list.get(0).getVersion_code() != null
                        && list.get(0).getVersion_code() > getVersionCode()) {
                    showUpdateDialog(list.get(0));
                }
            }
        });
    }

    /**
     * Falls back to 0 when the package lookup fails, so any positive remote version_code then
     * counts as newer.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog(final Version version) {
        final UpdateDialog_uu dialog = UpdateDialog_uu.newInstance(version.is_force(), version.getVersion_desc());
        dialog.setDismissCallback(new UpdateDialog_uu.DismissCallback() {
            @Override
            public void dismissDialog() {
                // A forced update gives no way past the dialog: dismissing it closes the activity.
                if (version.is_force()) {
                    finish();
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void nextDialog() {
                // The apk link is opened with ACTION_VIEW when the record has one. Otherwise the
                // app detail page opens for getPageNameNew, or for this package when that name is
                // empty.
                if (version.getApk() != null && !TextUtils.isEmpty(version.getApk().getUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getApk().getUrl())));
                } else {
                    SystemUtils.launchAppDetail(MainActivity.this,
                            TextUtils.isEmpty(version.getPageNameNew()) ? getPackageName() : version.getPageNameNew());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "update");
    }

    @Override
    public void onChange(Music music) {
        // The play state changed, so the local tab updates which row shows as playing.
        mLocalMusicFragment.onItemPlay();
    }

    @Override
    public void onMusicListUpdate() {
        mLocalMusicFragment.onMusicListUpdate();
        // After the tab reloads, this broadcast tells any registered receiver that the list
        // changed.
        sendBroadcast(new Intent("intent.refresh"));
    }

    /**
     * The listener is removed before unbinding so the service no longer calls back into this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (AppCache.getPlayService() != null) {
            AppCache.getPlayService().setOnPlayEventListener(null);
        }
        unbindService(mConnection);
        super.onDestroy();
    }
}
