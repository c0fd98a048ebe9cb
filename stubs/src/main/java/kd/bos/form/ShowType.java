// Stand-in for the host platform's way a form is shown (dialog, new tab, ...).
package kd.bos.form;

public enum ShowType {
    Modal
}
