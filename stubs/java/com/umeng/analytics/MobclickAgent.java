package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics service: events are accepted and dropped.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
