/*
 * Decodes the card-inserted-ready notice as three consecutive elements: keyboard id, nozzle id and
 * payment type id.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*
 * 表示插卡加已准备
 */
public class InsideCardReadyModel extends SimpleResponseModel {
    /**
     * This class has its own field and an overriding getter, so getKeyBoardId returns the value
     * decode reads.
     */
    private int keyBoardId;
    private int nozzleId;
    private int payTypeId;

    public InsideCardReadyModel() {
        cmd = DispenserControlDecoder.cmdInsideCardReadyData;
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        nozzleId = rxData[i++];
        payTypeId = rxData[i++];
    }

    @Override
    public int getKeyBoardId() {
        return keyBoardId;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public int getPayTypeId() {
        return payTypeId;
    }
}
