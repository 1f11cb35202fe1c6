/*
 * Result callback: subclasses handle success and failure; finish and progress are optional no-op
 * hooks.
 */
package com.syradex.mp3.downloader.http;

public abstract class HttpCallback<T> {
    public abstract void onSuccess(T t);
    public abstract void onFail(Exception e);
    public void onFinish(){}
    public void onProgress(float progress){}
}
