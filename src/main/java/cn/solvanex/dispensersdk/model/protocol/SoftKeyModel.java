/*
 * Decodes a key event as a keyboard id followed by one key code. The reply is encoded through
 * SimpleResponseModel. The constants give the codes that getKey is compared against.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class SoftKeyModel extends SimpleResponseModel{
    public static final int vkNone = 0x0;
    public static final int vkOk = 0x48;
    public static final int vkCancel = 0x49;
    public static final int vkVol = 0x47;
    public static final int vkMoney = 0x46;
    public static final int vkPopCard = 0x45;

    /**
     * The digit codes 0x30 to 0x39 equal the ASCII codes of '0' to '9', so getKey() - vk_0 gives
     * the digit, for example 0x35 - 0x30 = 5.
     */
    public static final int vk_0 = 0x30;
    public static final int vk_1 = 0x31;
    public static final int vk_2 = 0x32;
    public static final int vk_3 = 0x33;
    public static final int vk_4 = 0x34;
    public static final int vk_5 = 0x35;
    public static final int vk_6 = 0x36;
    public static final int vk_7 = 0x37;
    public static final int vk_8 = 0x38;
    public static final int vk_9 = 0x39;
    private int key;
    public SoftKeyModel(){
        this.cmd = DispenserControlDecoder.cmdKey;
    }

    @Override
    public void decode(short[] data, int idx, int len) {
        int ii = idx;

        keyBoardId = (data[ii++]);
        // The key code is taken as received, one element, with no range check against the
        // constants.
        key = data[ii++];
    }

    public int getKey() {
        return key;
    }
}
