package com.syradex.mp3.downloader.enums;

// 状态描述
public enum LoadStateEnum {
    /**
     * Load in progress; the other two values are its finished outcomes.
     */
    LOADING, // 正在加载
    LOAD_SUCCESS, // 刷新成功
    LOAD_FAIL, // 刷新失败
}
