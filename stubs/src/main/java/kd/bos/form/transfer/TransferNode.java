// Stand-in for the host platform's item of a transfer (two-list chooser) control.
package kd.bos.form.transfer;

public class TransferNode {
    private final String id;
    private final String text;
    private final Boolean selected;

    public TransferNode(String id, String text, Boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(selected);
    }
}
