/*
 * Application subclass that performs process-wide setup once in onCreate. It publishes itself as a
 * static context, initializes the app cache with night mode off, installs a shared OkHttp client,
 * and starts the Bmob, Umeng and Mobile Ads SDKs with ids from AppConfig. Finally it builds the
 * xUtils database configuration and stores it statically without opening the database.
 * attachBaseContext installs MultiDex, which Android runs before onCreate.
 */
package com.syradex.mp3.downloader.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.bmob.v3.Bmob;

import com.google.android.gms.ads.MobileAds;
import com.mob.MobApplication;
import com.syradex.mp3.downloader.http.HttpInterceptor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class MusicApplication extends MobApplication {


    public static MusicApplication CONTEXT;

    public static DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so the static reference is already set while the
        // following calls run.
        CONTEXT = this;
        AppCache.init(this);

        AppCache.updateNightMode(false);

        initOkHttpUtils();

        Bmob.initialize(this, AppConfig.BMOB_ID);

        UMConfigure.init(this, AppConfig.UMENG_ID, "google",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        MobileAds.initialize(this, AppConfig.ADMOB_ID);

        initDb();
    }

    private void initDb() {
        x.Ext.init(this);
        // The built configuration is kept in the static daoConfig for later DbManager use; the
        // open listener enables write-ahead logging each time the database is opened.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("FreeMusic.db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {


                    }
                })
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setAllowTransaction(true)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {

                    }
                });
    }


    private void initOkHttpUtils() {

        // Requests sent through OkHttpUtils get 10-second connect, read and write timeouts and
        // pass through HttpInterceptor.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new HttpInterceptor())
                .build();

        OkHttpUtils.initClient(okHttpClient);


    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes outside the primary dex can be loaded by the time the
        // SDKs start.
        MultiDex.install(this);
    }
}
