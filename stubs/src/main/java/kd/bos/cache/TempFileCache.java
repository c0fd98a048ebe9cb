// Stand-in for the host platform's temporary file cache: files go to the in-memory FileStore.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.stub.file.FileStore;

public class TempFileCache {
    /** Keeps the stream's bytes for timeoutSeconds and returns their URL ("tempfile/..."). */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            return FileStore.put(name, in.readAllBytes(), timeoutSeconds);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
