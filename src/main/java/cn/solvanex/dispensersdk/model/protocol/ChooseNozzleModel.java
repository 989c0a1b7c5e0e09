/*
 * Decodes a keyboard's nozzle choice: the keyboard id and then the nozzle number are read from
 * consecutive slots starting at off.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class ChooseNozzleModel extends SimpleResponseModel {
    private int nozzleNum;

    public ChooseNozzleModel() {
        cmd = DispenserControlDecoder.cmdChooseNozzleData;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        int ii = off;
        keyBoardId = data[ii++];
        nozzleNum = data[ii++];
    }

    public int getNozzleNum() {
        return nozzleNum;
    }
}
