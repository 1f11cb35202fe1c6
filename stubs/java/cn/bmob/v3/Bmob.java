package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Bmob cloud database SDK (no registry serves it). Each table is a JSON array of
 * records in the file {@code <dir>/<ClassSimpleName>.json}; the folder comes from the system
 * property "bmob.data" (default stubs/data/bmob). Tables are loaded on first use and kept in
 * memory: updates change that copy, not the file. Queries run off the main thread and call back
 * on it.
 */
public class Bmob {

    private static final Map<String, JsonArray> TABLES = new HashMap<>();
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Starts a fresh session: tables are read again from the data folder. */
    public static void initialize(Context context, String appId) {
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    /** The in-memory table, or null when no data file holds it. */
    static JsonArray table(String name) {
        synchronized (TABLES) {
            if (!TABLES.containsKey(name)) {
                File file = new File(System.getProperty("bmob.data", "stubs/data/bmob"), name + ".json");
                JsonArray rows = null;
                if (file.isFile()) {
                    try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                        rows = new JsonParser().parse(reader).getAsJsonArray();
                    } catch (Exception e) {
                        rows = null;
                    }
                }
                TABLES.put(name, rows);
            }
            return TABLES.get(name);
        }
    }
}
