/*
 * Filtering, sorting and paging run here over rows read from a local data file, not on the Bmob
 * cloud service. No network request is made, and results reflect only that file and the counters
 * updated in this process.
 */
package cn.bmob.v3;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob SDK's query: where-equal filters, order ("field" or "-field", several
 * joined by commas), skip and limit over the in-memory table named after the listener's type.
 */
public class BmobQuery<T> {

    private final Map<String, Object> equals = new LinkedHashMap<>();
    private String order;
    private int limit = 10;
    private int skip;

    public void addWhereEqualTo(String key, Object value) {
        equals.put(key, value);
    }

    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void findObjects(final FindListener<T> listener) {
        final Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Bmob.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                List<T> result = null;
                BmobException error = null;
                JsonArray rows = Bmob.table(((Class<?>) type).getSimpleName());
                if (rows == null) {
                    error = new BmobException(101, "object not found for " + ((Class<?>) type).getSimpleName());
                } else {
                    result = find(rows, type);
                }
                final List<T> found = result;
                final BmobException e = error;
                Bmob.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(found, e);
                    }
                });
            }
        });
    }

    private List<T> find(JsonArray rows, Type type) {
        List<JsonElement> matches = new ArrayList<>();
        synchronized (rows) {
            for (JsonElement row : rows) {
                if (matches(row)) {
                    matches.add(row.deepCopy());
                }
            }
        }
        if (order != null) {
            final String[] keys = order.split(",");
            Collections.sort(matches, new Comparator<JsonElement>() {
                @Override
                public int compare(JsonElement a, JsonElement b) {
                    for (String key : keys) {
                        boolean descending = key.trim().startsWith("-");
                        String name = key.trim().replace("-", "");
                        int c = compareValues(a.getAsJsonObject().get(name), b.getAsJsonObject().get(name));
                        if (c != 0) {
                            return descending ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        Gson gson = new Gson();
        List<T> page = new ArrayList<>();
        for (int i = skip; i < matches.size() && page.size() < limit; i++) {
            page.add(gson.<T>fromJson(matches.get(i), type));
        }
        return page;
    }

    private boolean matches(JsonElement row) {
        for (Map.Entry<String, Object> entry : equals.entrySet()) {
            JsonElement value = row.getAsJsonObject().get(entry.getKey());
            Object wanted = entry.getValue();
            if (value == null || !value.isJsonPrimitive()) {
                return false;
            }
            JsonPrimitive p = value.getAsJsonPrimitive();
            if (wanted instanceof Number ? !(p.isNumber() && p.getAsDouble() == ((Number) wanted).doubleValue())
                    : !p.getAsString().equals(String.valueOf(wanted))) {
                return false;
            }
        }
        return true;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? -1 : 1);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
