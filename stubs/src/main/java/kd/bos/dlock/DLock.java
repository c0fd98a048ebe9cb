// Stand-in for the host platform's distributed lock: one in-process lock per key, held by one DLock at a time.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class DLock implements AutoCloseable {
    private static final Map<String, DLock> HOLDERS = new HashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    /** Waits up to timeoutMillis for the key; true when this lock holds it. */
    public boolean tryLock(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (HOLDERS) {
            while (true) {
                DLock holder = HOLDERS.get(key);
                if (holder == null || holder == this) {
                    HOLDERS.put(key, this);
                    return true;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    HOLDERS.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Waits for the key; a key not freed within a minute throws (a lock never released here is a fault). */
    public void lock() {
        if (!tryLock(60_000L)) {
            throw new KDBizException("lock " + key + " not freed within 60 s");
        }
    }

    public void unlock() {
        synchronized (HOLDERS) {
            if (HOLDERS.get(key) == this) {
                HOLDERS.remove(key);
                HOLDERS.notifyAll();
            }
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
