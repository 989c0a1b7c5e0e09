package cn.solvanex.dispensersdk.model;

/**
 * A button of a board-sent dialog: its key code and caption.
 */
public class KeyButton {
    private int key;
    private String text;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
