/*
 * Decodes a keyboard's pay-type choice: keyboard id, nozzle number and pay type are read in that
 * order from three consecutive slots starting at off, each slot holding one value.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class ChoosePayTypeModel extends SimpleResponseModel {
    private int nozzleNum;
    private int payType;

    public ChoosePayTypeModel() {
        cmd = DispenserControlDecoder.cmdChoosePayTypeData;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        int ii = off;
        keyBoardId = data[ii++];
        nozzleNum = data[ii++];
        payType = data[ii++];
    }

    public int getNozzleNum() {
        return nozzleNum;
    }

    public int getPayType() {
        return payType;
    }
}
