/*
 * Reads an OkHttp response body as JSON and converts it with Gson into the class passed to the
 * constructor.
 */
package com.syradex.mp3.downloader.http;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class JsonCallback<T> extends Callback<T> {

    private Gson mGson;
    private Class<T> mClass;

    public JsonCallback(Class<T> clazz) {
        mClass = clazz;
        mGson = new Gson();
    }
    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        T t = null;
        try {
            String json = response.body().string();
            t = mGson.fromJson(json, mClass);

        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure, including a null body, is wrapped in IOException to fit
            // the method's throws clause.
            throw new IOException(e);
        }
        return t;
    }
}
