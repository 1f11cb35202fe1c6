/*
 * Builds request URLs for three remote music services and sends them with OkHttpUtils. Each
 * request pairs a parser with the caller's HttpCallback inside Forward: the parser turns the body
 * into the result, and Forward passes the result to onSuccess and errors to onFail. TreeCallback
 * parses JSON by walking a key path to one element and converting that element with Gson.
 * rankList, getQQMusicInfo and getQQLrc override convert to build their result by hand.
 */
package com.syradex.mp3.downloader.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.QQMusic;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The remote music services. Every request ends with onFinish(), after onSuccess or onFail.
 */
public class HttpClient {
    private static final String BAIDU_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting";
    private static final String QQ_SEARCH_URL = "https://c.y.qq.com/soso/fcgi-bin/client_search_cp?format=json";
    private static final String QQ_TOP_URL = "https://c.y.qq.com/v8/fcg-bin/fcg_v8_toplist_cp.fcg?format=json";
    private static final String QQ_SONG_URL = "https://c.y.qq.com/v8/fcg-bin/fcg_play_single_song.fcg?format=json";
    private static final String QQ_LRC_URL = "https://c.y.qq.com/lyric/fcgi-bin/fcg_query_lyric_new.fcg?format=json&nobase64=1";
    private static final String MY_MP3_URL = "http://www.mymp3.cc/api/search";

    /**
     * The FileCallBack serves only as the parser. Forward calls its parseNetworkResponse, which
     * writes the body to destFileDir/destFileName and returns the File. Its progress is passed on
     * to onProgress, and its own result methods stay empty because Forward reports the outcome.
     */
    public static void downloadFile(String url, String destFileDir, String destFileName, final HttpCallback<File> callback) {
        get(url, new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                callback.onProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(File file, int id) {
            }
        }, callback);
    }

    public static void searchMusic(int page, int size, String keyword, HttpCallback<SearchMusic> callback) {
        get(BAIDU_URL + "?method=baidu.ting.search.merge&query=" + encode(keyword) + "&page_no=" + page + "&page_size=" + size,
                json(SearchMusic.class), callback);
    }

    public static void getLrc(String songId, HttpCallback<Lrc> callback) {
        get(BAIDU_URL + "?method=baidu.ting.song.lry&songid=" + songId, json(Lrc.class), callback);
    }

    public static void getMusicDownloadInfo(String songId, HttpCallback<DownloadInfo> callback) {
        get(BAIDU_URL + "?method=baidu.ting.song.play&songid=" + songId, json(DownloadInfo.class), callback);
    }

    /**
     * This service takes an offset, not a page: offset = (page - 1) * size, so page 3 of size 20
     * starts at 40. The song_list field is parsed as a TodayMusic list.
     */
    public static void getTodayRecommendList(int page, int size, HttpCallback<List<TodayMusic>> callback) {
        get(BAIDU_URL + "?method=baidu.ting.billboard.billList&type=1&offset=" + (page - 1) * size + "&size=" + size,
                new TreeCallback<List<TodayMusic>>(new TypeToken<List<TodayMusic>>() {}.getType(), "song_list"), callback);
    }

    /**
     * The songs are read from data.song.list of the answer.
     */
    public static void searchQQMusic(int page, int size, String keyword, HttpCallback<List<QQMusic>> callback) {
        get(QQ_SEARCH_URL + "&p=" + page + "&n=" + size + "&w=" + encode(keyword),
                new TreeCallback<List<QQMusic>>(new TypeToken<List<QQMusic>>() {}.getType(), "data", "song", "list"), callback);
    }

    /**
     * The page becomes song_begin the same way, so page 2 of size 30 begins at 30. Each item of
     * songlist wraps its song in a data object. convert therefore unwraps item by item, and the
     * type is left null.
     */
    public static void rankList(int page, int size, int rankId, HttpCallback<List<QQMusic>> callback) {
        get(QQ_TOP_URL + "&topid=" + rankId + "&song_begin=" + (page - 1) * size + "&song_num=" + size,
                new TreeCallback<List<QQMusic>>(null, "songlist") {
                    @Override
                    List<QQMusic> convert(JsonElement songlist) {
                        List<QQMusic> musics = new ArrayList<>();
                        for (JsonElement item : songlist.getAsJsonArray()) {
                            musics.add(GSON.fromJson(item.getAsJsonObject().get("data"), QQMusic.class));
                        }
                        return musics;
                    }
                }, callback);
    }

    /**
     * Answers a Music holding the song's duration in milliseconds.
     */
    public static void getQQMusicInfo(Music music, HttpCallback<Music> callback) {
        get(QQ_SONG_URL + "&songmid=" + music.getSongmid(), new TreeCallback<Music>(null, "data") {
            @Override
            Music convert(JsonElement data) {
                // An empty data array fails the request. interval is multiplied by 1000, so it is
                // read as seconds: 215 gives 215000 ms. Only the duration is set on the new Music.
                JsonArray songs = data.getAsJsonArray();
                if (songs.size() == 0) {
                    throw new IllegalStateException("no such song");
                }
                Music info = new Music();
                info.setDuration(songs.get(0).getAsJsonObject().get("interval").getAsLong() * 1000);
                return info;
            }
        }, callback);
    }

    /**
     * Answers the lyric of a song, by its songmid, in lrcContentQQ.
     */
    public static void getQQLrc(String songmid, HttpCallback<Lrc> callback) {
        get(QQ_LRC_URL + "&songmid=" + songmid, new TreeCallback<Lrc>(null, "lyric") {
            @Override
            Lrc convert(JsonElement lyric) {
                Lrc lrc = new Lrc();
                // The lyric element is taken as a plain string.
                lrc.setLrcContentQQ(lyric.getAsString());
                return lrc;
            }
        }, callback);
    }

    /**
     * No keys are given, so the root of the answer is itself the song list.
     */
    public static void getMyMP3List(String keyword, int page, HttpCallback<List<SearchMusic.Song>> callback) {
        get(MY_MP3_URL + "?q=" + encode(keyword) + "&page=" + page,
                new TreeCallback<List<SearchMusic.Song>>(new TypeToken<List<SearchMusic.Song>>() {}.getType()), callback);
    }

    /**
     * Forward wraps every parser, so each request ends in the same HttpCallback calls whatever its
     * format.
     */
    private static <T> void get(String url, Callback<T> parser, final HttpCallback<T> callback) {
        OkHttpUtils.get().url(url).build().execute(new Forward<>(parser, callback));
    }

    /**
     * Only this JsonCallback's parsing is used, through Forward. Its result methods stay empty
     * because Forward reports to the caller.
     */
    private static <T> Callback<T> json(Class<T> clazz) {
        return new JsonCallback<T>(clazz) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(T response, int id) {
            }
        };
    }

    /**
     * Uses UTF-8 form encoding, so "a b" becomes "a+b". If encoding throws, the text is used as it
     * is.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * One Gson instance is shared by all conversions. As a static field it is initialized before
     * any request can run.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses the JSON element found by following the keys from the root; a missing key fails.
     */
    private static class TreeCallback<T> extends Callback<T> {
        /**
         * May be null when a subclass overrides convert and never reads it.
         */
        private final Type type;
        private final String[] keys;

        TreeCallback(Type type, String... keys) {
            this.type = type;
            this.keys = keys;
        }

        @Override
        public T parseNetworkResponse(Response response, int id) throws Exception {
            // The body is read once as a string. Each key then steps one level down, so keys data,
            // song, list reach root.data.song.list. A missing key, or a level that is not an
            // object, throws and so fails the request.
            JsonElement element = new JsonParser().parse(response.body().string());
            for (String key : keys) {
                JsonObject object = element.getAsJsonObject();
                if (!object.has(key)) {
                    throw new IllegalStateException("no " + key + " in answer");
                }
                element = object.get(key);
            }
            return convert(element);
        }

        /**
         * Default conversion with Gson into type. It is overridden where the element needs
         * reshaping first.
         */
        T convert(JsonElement element) {
            return GSON.fromJson(element, type);
        }

        /**
         * Empty, because TreeCallback only parses and Forward reports the outcome.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(T response, int id) {
        }
    }

    /**
     * Parses with the given callback and hands the result to the HttpCallback.
     */
    private static class Forward<T> extends Callback<T> {
        private final Callback<T> parser;
        private final HttpCallback<T> callback;

        Forward(Callback<T> parser, HttpCallback<T> callback) {
            this.parser = parser;
            this.callback = callback;
        }

        @Override
        public T parseNetworkResponse(Response response, int id) throws Exception {
            // Parsing stays in each request's own parser, while the reporting below is shared by
            // all requests.
            return parser.parseNetworkResponse(response, id);
        }

        @Override
        public void onResponse(T response, int id) {
            callback.onSuccess(response);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            callback.onFail(e);
        }

        @Override
        public void onAfter(int id) {
            // onAfter follows both onResponse and onError, so onFinish is the one call a caller
            // can count on.
            callback.onFinish();
        }
    }
}
