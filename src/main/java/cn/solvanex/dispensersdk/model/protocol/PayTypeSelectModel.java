/*
 * Encodes a payment type choice for a nozzle as a fixed four-element frame: command, keyboard id,
 * nozzle id and payment type.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class PayTypeSelectModel extends SimpleModelBase {
    private int nozzleId;
    private int payType;

    public PayTypeSelectModel() {
        cmd = DispenserControlDecoder.cmdSelectPayType;
    }

    public short[] encode() {
        // Each value keeps only its low byte through the cast, so an id of 256 is sent as 0.
        short[] txData = new short[4];

        txData[0] = cmd;
        txData[1] = (byte) keyBoardId;
        txData[2] = (byte) nozzleId;
        txData[3] = (byte) payType;

        return txData;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
