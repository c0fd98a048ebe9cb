// Stand-in for the host platform's shared (redis-like) cache region: in memory, entries expire by seconds.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expires = new ConcurrentHashMap<>();

    public String get(String key) {
        Long exp = expires.get(key);
        if (exp != null && exp < System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    public void put(String key, String value) {
        expires.remove(key);
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The entry is gone after timeoutSeconds. */
    public void put(String key, String value, int timeoutSeconds) {
        put(key, value);
        if (value != null) {
            expires.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        }
    }

    public void remove(String key) {
        expires.remove(key);
        values.remove(key);
    }
}
