/*
 * Builds the request that deletes a stored transaction: command code, keyboard id, nozzle id, then
 * the ttc as four big-endian values, seven in all.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class DeleteTransDataModel extends SimpleModelBase {

    private int nozzleId;
    private long ttc;

    public DeleteTransDataModel() {
        cmd = DispenserControlDecoder.cmdDeleteTransData;
    }

    @Override
    public short[] encode() {
        int l = 0;
        short[] data = new short[256];

        data[l++] = cmd;
        data[l++] = (byte) keyBoardId;
        data[l++] = (byte) nozzleId;
        // toBytes writes only the low 32 bits of ttc, e.g. 0x1234 becomes 0, 0, 0x12, 0x34.
        toBytes(data, l, ttc);
        l += 4;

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

    public long getTtc() {
        return ttc;
    }

    public void setTtc(long ttc) {
        this.ttc = ttc;
    }
}
