/*
 * Message codes sent through mainHandler; interface fields are implicitly public static final, so
 * implementers and users read them as constants.
 */
package cn.solvanex.dispensersdk.speech;

/**
 * mainHandler 消息码
 */
public interface MainHandlerConstant {
    public final int PRINT = 0;
    public final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    public final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    public final int INIT_SUCCESS = 2;
}
