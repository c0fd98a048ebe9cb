// Stand-in for the host platform's button (click and file upload listeners).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;

public class Button extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    /** Stand-in: the listeners told of an upload through this button. */
    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
