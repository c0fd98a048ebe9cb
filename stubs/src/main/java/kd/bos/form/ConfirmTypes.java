// Stand-in for the host platform's kind of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
