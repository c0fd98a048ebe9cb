// Stand-in for the host platform's file service (attachments kept by the in-memory FileStore; a removal is journaled).
package kd.bos.fileservice;

import kd.bos.stub.file.FileStore;
import kd.bos.stub.store.DataStore;

public class FileService {
    public void delete(String path) {
        if (FileStore.delete(path)) {
            DataStore.note("deleted file " + path);
        }
    }
}
