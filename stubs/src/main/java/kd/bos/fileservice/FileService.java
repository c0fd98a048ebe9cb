// Stand-in for the host platform's file service (attachments kept by the in-memory FileStore).
package kd.bos.fileservice;

import kd.bos.stub.file.FileStore;

public class FileService {
    public void delete(String path) {
        FileStore.delete(path);
    }
}
