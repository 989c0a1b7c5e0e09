/*
 * Holds one display line as line number, EAlignment and text; the setters store values as given,
 * with no range or null checks, so any line number or a null text passes through.
 */
package cn.solvanex.dispensersdk.model;

import cn.solvanex.dispensersdk.EAlignment;

/**
 * One line of text for a keyboard's display.
 */
public class DisplayItem {
    private int lineId;//行号
    private EAlignment alignment;//对齐方式
    private String text;

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public EAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(EAlignment alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
