// Stand-in for the host platform's inline size style of a shown form.
package kd.bos.form;

public class StyleCss {
    private String height;

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return height == null ? "" : "height=" + height;
    }
}
