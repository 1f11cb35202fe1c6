/*
 * Lists the local songs of PlayService followed by the collected songs from DbUtils, plays the
 * tapped row, and marks the row of the playing song. onMusicListUpdate and onItemPlay are called
 * from init and from outside. Both return early until the view exists and the service is
 * available.
 */
package com.syradex.mp3.downloader.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.MyDownAdapter;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.binding.Bind;

import java.util.List;

/**
 * My music: the local songs of PlayService and the collected songs; the playing one is checked.
 */
public class MyMusicFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.lv_local_music)
    private ListView lvLocalMusic;
    private MyDownAdapter adapter;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_my_music;
    }

    @Override
    protected void init() {
        adapter = new MyDownAdapter(getActivity());
        lvLocalMusic.setAdapter(adapter);
        onMusicListUpdate();
    }

    @Override
    protected void setListener() {
        lvLocalMusic.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's own list is handed over, so the tapped position points to the same song in
        // the service.
        getPlayService().setMusicList(adapter.getMusics());
        getPlayService().play(position);
    }

    public void onMusicListUpdate() {
        // adapter stays null until init has run, so calls that arrive before the view exists do
        // nothing.
        if (adapter == null || getPlayService() == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(getPlayService().getLocalMusicList());
        adapter.addAll(DbUtils.getCollectList());
        onItemPlay();
    }

    public void onItemPlay() {
        if (adapter == null || getPlayService() == null) {
            return;
        }
        Music playing = getPlayService().getPlayingMusic();
        List<Music> musics = adapter.getMusics();
        // Choices are cleared first and the loop stops at the first match, so at most one row is
        // checked. A song matches when it is the same object or has the same path.
        lvLocalMusic.clearChoices();
        for (int i = 0; playing != null && i < musics.size(); i++) {
            Music music = musics.get(i);
            if (music == playing || (music.getPath() != null && music.getPath().equals(playing.getPath()))) {
                lvLocalMusic.setItemChecked(i, true);
                break;
            }
        }
    }
}
