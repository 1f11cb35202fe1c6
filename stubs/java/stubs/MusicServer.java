/*
 * MusicServer: a stand-in for the remote music services the app talks to
 * (Baidu "ting" API, QQ music search/toplist/lyric API, a free-mp3 search site
 * and the CDN files for covers, audio and lyrics). It is used by the tests and
 * by the README's start command; it is not part of the app.
 *
 * It serves the songs of a local catalogue (system property music.catalogue,
 * default stubs/data/catalogue.json) and the media files stubs/data/song.mp3
 * and stubs/data/cover.png, all relative to the working directory. It binds to
 * 127.0.0.1 only. Requests are routed by path (and the "method" query
 * parameter); the Host header is ignored.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class MusicServer {

    /** One song of the catalogue file. */
    static final class Song {
        int id;
        String mid;
        String title;
        String artist;
        String album;
        String albummid;
        int duration;
        String lyric;
        List<Integer> tops;
        boolean today;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String BAIDU_PIC = "http://qukufile2.qianqian.com/data2/pic/";
    private static final String BAIDU_MUSIC = "http://zhangmenshiting.qianqian.com/data2/music/";
    private static final String MYMP3 = "http://www.mymp3.cc/";
    private static final File SONG_FILE = new File("stubs/data/song.mp3");
    private static final File COVER_FILE = new File("stubs/data/cover.png");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Song> songs;
    private final HttpServer server;
    private final ExecutorService executor;

    private MusicServer(List<Song> songs, HttpServer server, ExecutorService executor) {
        this.songs = songs;
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static MusicServer start(int port) throws IOException {
        List<Song> songs = loadCatalogue(new File(System.getProperty("music.catalogue", "stubs/data/catalogue.json")));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "music-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final MusicServer ms = new MusicServer(songs, http, pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ms.handle(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
        return ms;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8765;
        MusicServer ms = start(port);
        System.out.println("Music stand-in listening on 127.0.0.1:" + ms.getPort());
        // The HTTP dispatcher thread is not a daemon: the JVM keeps running.
    }

    private static List<Song> loadCatalogue(File f) throws IOException {
        if (!f.isFile()) {
            throw new IOException("music catalogue not found: " + f.getAbsolutePath()
                    + " (run from the project root or set -Dmusic.catalogue)");
        }
        Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), UTF8);
        try {
            List<Song> list = new Gson().fromJson(r, new TypeToken<List<Song>>() { }.getType());
            if (list == null) {
                list = new ArrayList<Song>();
            }
            for (Song s : list) {
                if (s.tops == null) {
                    s.tops = new ArrayList<Integer>();
                }
                if (s.lyric == null) {
                    s.lyric = "";
                }
            }
            return Collections.unmodifiableList(list);
        } finally {
            r.close();
        }
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String lower = path.toLowerCase(Locale.ROOT);
            if (path.equals("/v1/restserver/ting")) {
                baidu(ex, q);
            } else if (path.equals("/soso/fcgi-bin/client_search_cp")) {
                sendJson(ex, qqSearch(q));
            } else if (path.equals("/v8/fcg-bin/fcg_v8_toplist_cp.fcg")) {
                sendJson(ex, qqToplist(q));
            } else if (path.equals("/v8/fcg-bin/fcg_play_single_song.fcg")) {
                sendJson(ex, qqPlaySingle(q));
            } else if (path.equals("/lyric/fcgi-bin/fcg_query_lyric_new.fcg")) {
                sendJson(ex, qqLyric(q));
            } else if (path.equals("/api/search")) {
                sendJson(ex, freeSearch(q));
            } else if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
                // Every .jpg or .png path gets the same local cover, labelled image/png even for
                // .jpg names, whereas a real file host sends the image the path names.
                sendFile(ex, COVER_FILE, "image/png");
            } else if (lower.endsWith(".mp3")) {
                // Likewise, every .mp3 path returns the one local song file, whatever song id or
                // mid the name carries.
                sendFile(ex, SONG_FILE, "audio/mpeg");
            } else if (lower.endsWith(".lrc")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Song s = byMid(name.substring(0, name.length() - 4));
                if (s == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", s.lyric.getBytes(UTF8));
                }
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", ("Internal error: " + e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private void baidu(HttpExchange ex, Map<String, String> q) throws IOException {
        String method = str(q.get("method"));
        if (method.equals("baidu.ting.search.merge")) {
            sendJson(ex, baiduSearch(q));
        } else if (method.equals("baidu.ting.song.lry")) {
            sendJson(ex, baiduLyric(q));
        } else if (method.equals("baidu.ting.song.play")) {
            sendJson(ex, baiduPlay(q));
        } else if (method.equals("baidu.ting.billboard.billList")) {
            sendJson(ex, baiduBillboard(q));
        } else {
            notFound(ex);
        }
    }

    // ------------------------------------------------------------ Baidu ting

    private Object baiduSearch(Map<String, String> q) {
        int page = Math.max(1, num(q.get("page_no"), 1));
        int size = num(q.get("page_size"), 20);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Song s : page(search(q.get("query")), page, size)) {
            Map<String, Object> m = obj();
            m.put("song_id", String.valueOf(s.id));
            m.put("title", s.title);
            m.put("author", s.artist);
            m.put("album_title", s.album);
            m.put("pic_small", BAIDU_PIC + s.id + ".jpg");
            list.add(m);
        }
        Map<String, Object> songInfo = obj();
        songInfo.put("song_list", list);
        Map<String, Object> result = obj();
        result.put("song_info", songInfo);
        Map<String, Object> root = obj();
        root.put("result", result);
        return root;
    }

    private Object baiduLyric(Map<String, String> q) {
        Song s = byId(q.get("songid"));
        Map<String, Object> root = obj();
        if (s == null) {
            root.put("error_code", 22005);
        } else {
            root.put("title", s.title);
            root.put("lrcContent", s.lyric);
        }
        return root;
    }

    private Object baiduPlay(Map<String, String> q) {
        Song s = byId(q.get("songid"));
        Map<String, Object> root = obj();
        if (s == null) {
            root.put("error_code", 22000);
            return root;
        }
        Map<String, Object> info = obj();
        info.put("song_id", String.valueOf(s.id));
        info.put("title", s.title);
        info.put("author", s.artist);
        info.put("pic_radio", BAIDU_PIC + s.id + ".jpg");
        Map<String, Object> bitrate = obj();
        bitrate.put("file_link", BAIDU_MUSIC + s.id + ".mp3");
        bitrate.put("file_duration", s.duration);
        root.put("songinfo", info);
        root.put("bitrate", bitrate);
        return root;
    }

    private Object baiduBillboard(Map<String, String> q) {
        int offset = Math.max(0, num(q.get("offset"), 0));
        int size = num(q.get("size"), 20);
        List<Song> today = new ArrayList<Song>();
        for (Song s : songs) {
            if (s.today) {
                today.add(s);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Song s : slice(today, offset, size)) {
            Map<String, Object> m = obj();
            m.put("song_id", String.valueOf(s.id));
            m.put("title", s.title);
            m.put("author", s.artist);
            m.put("pic_big", BAIDU_PIC + s.id + ".jpg");
            list.add(m);
        }
        Map<String, Object> root = obj();
        root.put("song_list", list);
        return root;
    }

    // --------------------------------------------------------------- QQ music

    private Map<String, Object> qqSong(Song s) {
        Map<String, Object> m = obj();
        m.put("songid", s.id);
        m.put("songmid", s.mid);
        m.put("songname", s.title);
        Map<String, Object> singer = obj();
        singer.put("name", s.artist);
        List<Object> singers = new ArrayList<Object>();
        singers.add(singer);
        m.put("singer", singers);
        m.put("albumname", s.album);
        m.put("albummid", s.albummid);
        m.put("interval", s.duration);
        return m;
    }

    private Object qqSearch(Map<String, String> q) {
        int page = Math.max(1, num(q.get("p"), 1));
        int size = num(q.get("n"), 20);
        List<Song> all = search(q.get("w"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Song s : page(all, page, size)) {
            list.add(qqSong(s));
        }
        Map<String, Object> song = obj();
        song.put("curpage", page);
        song.put("curnum", list.size());
        song.put("totalnum", all.size());
        song.put("list", list);
        Map<String, Object> data = obj();
        data.put("song", song);
        Map<String, Object> root = obj();
        root.put("code", 0);
        root.put("data", data);
        return root;
    }

    private Object qqToplist(Map<String, String> q) {
        int begin = Math.max(0, num(q.get("song_begin"), 0));
        int count = num(q.get("song_num"), 30);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String t = q.get("topid");
        Integer topid = null;
        try {
            topid = t == null ? null : Integer.valueOf(t.trim());
        } catch (NumberFormatException e) {
            topid = null;
        }
        if (topid != null) {
            List<Song> inTop = new ArrayList<Song>();
            for (Song s : songs) {
                if (s.tops.contains(topid)) {
                    inTop.add(s);
                }
            }
            for (Song s : slice(inTop, begin, count)) {
                Map<String, Object> item = obj();
                item.put("data", qqSong(s));
                list.add(item);
            }
        }
        Map<String, Object> root = obj();
        root.put("code", 0);
        root.put("songlist", list);
        return root;
    }

    private Object qqPlaySingle(Map<String, String> q) {
        Song s = byMid(q.get("songmid"));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (s != null) {
            Map<String, Object> m = obj();
            m.put("songmid", s.mid);
            m.put("songname", s.title);
            m.put("interval", s.duration);
            data.add(m);
        }
        Map<String, Object> root = obj();
        root.put("code", 0);
        root.put("data", data);
        return root;
    }

    private Object qqLyric(Map<String, String> q) {
        Song s = byMid(q.get("songmid"));
        Map<String, Object> root = obj();
        if (s == null) {
            root.put("retcode", -1901);
        } else {
            root.put("retcode", 0);
            root.put("lyric", s.lyric);
        }
        return root;
    }

    // ------------------------------------------------------- free-mp3 search

    private Object freeSearch(Map<String, String> q) {
        int page = Math.max(1, num(q.get("page"), 1));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Song s : page(search(q.get("q")), page, 10)) {
            Map<String, Object> m = obj();
            m.put("title", s.title);
            m.put("author", s.artist);
            m.put("songmid", s.mid);
            m.put("album_title", s.album);
            m.put("pic_small", MYMP3 + "pic/" + s.mid + ".jpg");
            m.put("songBigPic", MYMP3 + "pic/big/" + s.mid + ".jpg");
            m.put("songPathM500", MYMP3 + "download/M500" + s.mid + ".mp3");
            m.put("songPathM800", MYMP3 + "download/M800" + s.mid + ".mp3");
            m.put("duation", s.duration * 1000L);
            m.put("time", String.format(Locale.ROOT, "%d:%02d", s.duration / 60, s.duration % 60));
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    /** Songs (catalogue order) in which every keyword term occurs in title, artist or album. */
    private List<Song> search(String keyword) {
        List<String> terms = new ArrayList<String>();
        for (String t : str(keyword).toLowerCase(Locale.ROOT).split("[\\s\\u3000\\-]+")) {
            if (!t.isEmpty()) {
                terms.add(t);
            }
        }
        List<Song> out = new ArrayList<Song>();
        if (terms.isEmpty()) {
            return out;
        }
        for (Song s : songs) {
            String hay = (str(s.title) + "\n" + str(s.artist) + "\n" + str(s.album)).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String t : terms) {
                if (!hay.contains(t)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(s);
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) {
            return new ArrayList<T>();
        }
        long from = (long) (page - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : slice(all, (int) from, size);
    }

    private static <T> List<T> slice(List<T> all, int from, int count) {
        if (count <= 0 || from < 0 || from >= all.size()) {
            return new ArrayList<T>();
        }
        int to = (int) Math.min((long) from + count, all.size());
        return new ArrayList<T>(all.subList(from, to));
    }

    private Song byId(String id) {
        if (id == null) {
            return null;
        }
        for (Song s : songs) {
            if (String.valueOf(s.id).equals(id.trim())) {
                return s;
            }
        }
        return null;
    }

    private Song byMid(String mid) {
        if (mid == null) {
            return null;
        }
        for (Song s : songs) {
            if (mid.trim().equals(s.mid)) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!q.containsKey(k)) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s; // malformed escape: keep the raw text
        }
    }

    private static int num(String s, int dflt) {
        if (s == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, Object> obj() {
        return new LinkedHashMap<String, Object>();
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, JSON_TYPE, gson.toJson(body).getBytes(UTF8));
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (!f.isFile()) {
            notFound(ex);
            return;
        }
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || body.length == 0) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // A fixed length makes the server send Content-Length (download progress).
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
