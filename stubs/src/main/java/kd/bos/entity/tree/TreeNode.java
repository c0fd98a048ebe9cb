// Stand-in for the host platform's node of a tree control.
package kd.bos.entity.tree;

public class TreeNode {
    private String id;
    private String text;
    private String parentid;
    private boolean isOpened;
    private boolean checkable;
    private Object data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
