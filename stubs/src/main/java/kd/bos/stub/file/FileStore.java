// Stand-in internals: uploaded and temporary files kept in memory, uploads under their URL, temporary files under "tempfile/<id>/<name>".
package kd.bos.stub.file;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FileStore {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private FileStore() {
    }

    /** Keeps the bytes until deleted and returns their URL; timeoutSeconds is taken but not applied (nothing expires). */
    public static String put(String name, byte[] content, int timeoutSeconds) {
        String url = "tempfile/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
        FILES.put(url, content);
        return url;
    }

    /** Keeps an uploaded file's bytes under the URL it came with. */
    public static void put(String url, byte[] content) {
        FILES.put(url, content);
    }

    public static boolean delete(String url) {
        return FILES.remove(url) != null;
    }
}
