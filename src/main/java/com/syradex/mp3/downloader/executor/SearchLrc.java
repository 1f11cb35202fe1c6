/*
 * Finds and saves lyrics for an artist and title when no song id is known. It searches music for
 * "title-artist", takes the first hit's song id, downloads that song's lyrics, writes them to the
 * lyrics directory and reports the saved path through onExecuteSuccess. execute calls onPrepare
 * before the search starts. An empty result, empty lyrics or a failed request ends in
 * onExecuteFail.
 */
package com.syradex.mp3.downloader.executor;

import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.FileUtils;

public abstract class SearchLrc implements IExecutor<String> {

    private String artist;

    private String title;

    public SearchLrc(String artist, String title) {
        this.artist = artist;
        this.title = title;
    }

    @Override
    public void execute() {
        onPrepare();
        searchLrc();
    }

    private void searchLrc() {
        // A title T and an artist A give the query "T-A".
        HttpClient.searchMusic(1, 1, title + "-" + artist, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic searchResult) {
                if (searchResult != null && searchResult.getResult().getSongInfo().getSongList() != null &&
                        !searchResult.getResult().getSongInfo().getSongList().isEmpty()) {
                    SearchMusic.Song song = searchResult.getResult().getSongInfo().getSongList().get(0);
                    downloadLrc(song.getSongid());
                } else {
                    onFail(null);
                }

            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }

    private void downloadLrc(String songId) {
        HttpClient.getLrc(songId, new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc lrc) {
                if (lrc != null && !TextUtils.isEmpty(lrc.getLrcContent())) {
                    // The file is named from the caller's artist and title, not the search hit's,
                    // so a later lookup by those same values finds it.
                    String path = FileUtils.getLrcDir() + FileUtils.getLrcFileName(artist, title);
                    FileUtils.saveLrcFile(path, lrc.getLrcContent());
                    onExecuteSuccess(path);
                } else {
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }
}
