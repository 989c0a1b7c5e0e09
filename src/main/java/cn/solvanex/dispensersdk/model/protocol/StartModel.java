/*
 * Encodes a start command as exactly three values: cmd, keyboard id and nozzle id. Overriding
 * encode leaves out the result code and error string of SimpleModelBase. The reply is read by the
 * inherited decode.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class StartModel extends SimpleModelBase {
    private int nozzleId;

    public StartModel() {
        this.cmd = DispenserControlDecoder.cmdStart;
    }

    @Override
    public short[] encode() {
        int l = 0;
        short[] data = new short[256];
        data[l++] = cmd;
        data[l++] = (byte) keyBoardId;
        // Nozzle id 1 on keyboard 2 gives the frame [cmd, 2, 1].
        data[l++] = (byte) nozzleId;
        //把字节码截取到有效长度
        short[] d = new short[l];
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

}
