/*
 * Answers the dispenser's request for oil names. decode takes only the keyboard id and empties the
 * nozzle list, and the caller then adds nozzles with addNozzle. encode writes the command code and
 * keyboard id, then for each nozzle its id, its GBK name and a zero.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.Nozzle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/*获取每把枪的油品名称*/
public class GetOilNameModel extends DispenserModelBase {
    private int keyBoardId;
    private List<Nozzle> nozzles = new ArrayList<>();

    /**
     * The board asks with 0x5F and gets the answer under the same code.
     */
    public GetOilNameModel() {
        cmd = DispenserControlDecoder.cmdGetOilName;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        // Cleared so names from an earlier request are not sent again.
        nozzles.clear();

        int ii = off;
        keyBoardId = data[ii++];
    }

    @Override
    public short[] encode() {
        int l = 0;
        // Everything must fit 256 slots: 2 for the header, plus the id, name bytes and terminator
        // of each nozzle, e.g. two 3-byte names need 12.
        short[] data = new short[256];

        data[l++] = cmd;
        data[l++] = (byte) keyBoardId;

        for (int i = 0; i < nozzles.size(); i++) {
            data[l++] = (byte) nozzles.get(i).getId();
            try {
                byte[] dd = nozzles.get(i).getOilName().getBytes("gbk");
                for (int j = 0; j < dd.length; j++)
                    data[l++] = dd[j];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            data[l++] = 0;
        }

        short[] d = new short[l];
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }

    public void addNozzle(Nozzle nzModel) {
        this.nozzles.add(nzModel);
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }
}
