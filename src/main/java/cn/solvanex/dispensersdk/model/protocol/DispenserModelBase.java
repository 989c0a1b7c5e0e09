/*
 * Base for dispenser protocol messages, carried as short arrays with one byte value per slot and
 * the command code in cmd; by default encode returns null and decode does nothing.
 */
package cn.solvanex.dispensersdk.model.protocol;

import java.io.UnsupportedEncodingException;

public class DispenserModelBase {


    public static final int resOk = 0x00;
    public static final int resError = 0x01;

    public short cmd = 0;

    public short[] encode() {
        return null;
    }

    /**
     * Big-endian, low 32 bits only: 0x01020304 becomes 1, 2, 3, 4 from offset on.
     */
    public static void toBytes(short[] data, int offset, long v) {
        data[offset] = (short) ((v >> 24) & 0xff);
        data[offset + 1] = (short) ((v >> 16) & 0xff);
        data[offset + 2] = (short) ((v >> 8) & 0xff);
        data[offset + 3] = (short) ((v) & 0xff);
    }


    /**
     * Big-endian with each slot masked to 8 bits, e.g. 0x12, 0x34 gives 4660.
     */
    public static long getInt(short[] data, int off, int len) {
        long res = 0;
        for (int i = 0; i < len; i++) {
            res = res << 8;
            res |= (data[off + i] & 0xff);
        }
        return res;
    }


    public static String getBcdStr(short[] data, int off, int len) {
        String str = "";
        for (int i = 0; i < len; i++) {
            str = str + String.format("%02x", data[off + i]);
        }
        return str;
    }

    /**
     * Counts through the first zero inclusive, e.g. 0x41, 0x42, 0 gives 3; without a zero it
     * counts to the array's end.
     */
    public static int getStrLen(short[] data, int off) {
        int len = 0;
        for (int i = off; i < data.length; i++) {
            len++;
            if (data[i] == 0)
                break;
        }
        return len;
    }

    /**
     * len must count the terminator, as getStrLen does, since only len - 1 bytes are decoded; a
     * len of 0 throws.
     */
    public static String getStr(short[] data, int off, int len) {
        String str = "";
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++)
            d[i] = (byte) data[off + i];

        try {
            str = new String(d, 0, len - 1, "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    public void decode(short[] data, int off, int len) {
    }



}
