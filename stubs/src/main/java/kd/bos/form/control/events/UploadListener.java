// Stand-in for the host platform's listener of file uploads on a button.
package kd.bos.form.control.events;

public interface UploadListener {
    default void beforeUpload(BeforeUploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }
}
