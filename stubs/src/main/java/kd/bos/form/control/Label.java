// Stand-in for the host platform's label control (its text is recorded).
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        record("text = " + text);
    }
}
