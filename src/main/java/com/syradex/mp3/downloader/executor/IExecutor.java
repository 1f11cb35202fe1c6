/*
 * A task started by execute that reports its preparation, then a result or a failure.
 */
package com.syradex.mp3.downloader.executor;

public interface IExecutor<T> {
    void execute();

    void onPrepare();

    void onExecuteSuccess(T t);

    void onExecuteFail(Exception e);
}
