/*
 * Builds the frame that sends one key press for a keyboard: command, keyboard id and key code;
 * keyBoardId is inherited.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class KeyModel extends SimpleModelBase {
    private int key;

    public KeyModel() {
        cmd = DispenserControlDecoder.cmdSendKey;
    }

    public short[] encode() {
        int i = 0;
        // Oversized work buffer; only the i elements actually written are copied out, which here
        // is always three.
        short[] txData = new short[256];

        txData[i++] = cmd;
        txData[i++] = (byte) keyBoardId;
        txData[i++] = (byte) key;

        short data[] = new short[i];
        System.arraycopy(txData, 0, data, 0, i);

        return data;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
