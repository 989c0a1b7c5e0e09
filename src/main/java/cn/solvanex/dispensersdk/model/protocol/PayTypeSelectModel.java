package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class PayTypeSelectModel extends SimpleModelBase {
    private int nozzleId;
    private int payType;

    public PayTypeSelectModel() {
        cmd = DispenserControlDecoder.cmdSelectPayType;
    }

    public short[] encode() {
        short[] txData = new short[4];

        txData[0] = (short)cmd;
        txData[1] = (short) (byte) keyBoardId;
        txData[2] = (short) (byte) nozzleId;
        txData[3] = (short) (byte) payType;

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
