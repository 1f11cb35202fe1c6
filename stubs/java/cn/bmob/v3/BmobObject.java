/*
 * update() writes only the counters bumped with increment(), unlike the Bmob SDK, which also saves
 * the other fields set on the object; the change goes to the memory table, not to the Bmob cloud.
 */
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Bmob SDK's record base class: its id and the counter increments that update()
 * writes to the in-memory table (see {@link Bmob}).
 */
public class BmobObject {

    private String objectId;
    private transient Map<String, Integer> increments = new LinkedHashMap<>();

    public void increment(String key) {
        if (increments == null) {
            increments = new LinkedHashMap<>();
        }
        Integer old = increments.get(key);
        increments.put(key, old == null ? 1 : old + 1);
    }

    public void update(final UpdateListener listener) {
        final Map<String, Integer> pending = increments == null ? new LinkedHashMap<String, Integer>() : increments;
        increments = new LinkedHashMap<>();
        Bmob.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final BmobException error = apply(pending);
                Bmob.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(error);
                    }
                });
            }
        });
    }

    private BmobException apply(Map<String, Integer> pending) {
        JsonArray rows = Bmob.table(getClass().getSimpleName());
        if (rows == null) {
            return new BmobException(101, "object not found for " + getClass().getSimpleName());
        }
        synchronized (rows) {
            for (JsonElement row : rows) {
                JsonObject record = row.getAsJsonObject();
                JsonElement id = record.get("objectId");
                if (id != null && id.getAsString().equals(objectId)) {
                    for (Map.Entry<String, Integer> entry : pending.entrySet()) {
                        JsonElement value = record.get(entry.getKey());
                        int current = value == null || value.isJsonNull() ? 0 : value.getAsInt();
                        record.add(entry.getKey(), new JsonPrimitive(current + entry.getValue()));
                    }
                    return null;
                }
            }
        }
        return new BmobException(101, "object not found for objectId " + objectId);
    }
}
