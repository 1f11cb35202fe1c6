package com.syradex.mp3.downloader.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every request of the app's OkHttp client passes here. When the setting "music.server"
 * (host:port) is given, requests go to that server over http, path and query kept; without it
 * they go where they are addressed.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = redirect(request.url());
        return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
    }

    /**
     * The same redirection for the URLs that other clients (DownloadManager, MediaPlayer, image
     * loading) fetch.
     */
    public static String redirect(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl == null ? url : redirect(httpUrl).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty("music.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int colon = server.lastIndexOf(':');
        return url.newBuilder().scheme("http").host(server.substring(0, colon))
                .port(Integer.parseInt(server.substring(colon + 1))).build();
    }
}
