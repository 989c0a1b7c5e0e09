/*
 * Encodes the nozzle selection request as a fixed three-element frame: command, keyboard id,
 * nozzle id.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class NozzleSelectModel extends SimpleModelBase{
    private int nozzleId;

    public NozzleSelectModel() {
        cmd = DispenserControlDecoder.cmdSelectNz;
    }

    public short[] encode() {
        // The size is fixed because every field takes one element, and the byte casts keep only
        // each id's low byte.
        short[] txData = new short[3];

        txData[0] = cmd;
        txData[1] = (byte) keyBoardId;
        txData[2] = (byte) nozzleId;

        return txData;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }
}
