/*
 * Decodes the notice that the main control board has entered its standby screen, which carries
 * only the keyboard id.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*
 * 表示油机主控板已经进入待机界面
 */
public class HomePageModel extends SimpleResponseModel {
    /**
     * Declared here, and getKeyBoardId is overridden to return it, so callers get the value that
     * decode reads.
     */
    private int keyBoardId;

    public HomePageModel() {
        cmd = DispenserControlDecoder.cmdHomePageData;
    }

    @Override
    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
    }
}
