// Stand-in for the host platform's control of a form (a field, button, grid, tree, ...), known by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private Consumer<String> recorder = line -> { };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Stand-in: the listeners a click on this control goes to. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Stand-in: where the control reports what it shows (the view's record). */
    public void setRecorder(Consumer<String> recorder) {
        this.recorder = recorder;
    }

    protected void record(String line) {
        recorder.accept(key + ": " + line);
    }
}
