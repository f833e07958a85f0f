/*
 * Text paired with the color LabelAdapter draws it in.
 */
package app.graph.zoom;

public class LabelItem {
    public String text;
    public int color;
    public LabelItem(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
