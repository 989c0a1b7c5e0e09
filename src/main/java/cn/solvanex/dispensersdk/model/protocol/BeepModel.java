/*
 * Builds the beep request, a two-value frame of the beep command code and the inherited keyboard
 * id cast to byte.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*响铃*/
public class BeepModel extends SimpleModelBase {
    public BeepModel() {
        cmd = DispenserControlDecoder.cmdBeep;
    }

    @Override
    public short[] encode() {
        short[] data = {cmd, (byte) keyBoardId};
        return data;
    }
}
