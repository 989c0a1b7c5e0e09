/*
 * Decodes the dispenser's layout reply into new KeyBoard objects holding each nozzle's id, oil
 * code, oil name and price; encode sends the bare command as the query. Price width comes from the
 * shared DispenserSetModel_1, whose default of 2 bytes applies until its reply is decoded.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.OilNameManger;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;

import java.util.ArrayList;
import java.util.List;

public class DispenserSetModel extends DispenserModelBase {
    private List<KeyBoard> keyBoards = new ArrayList<>();

    public DispenserSetModel() {
        cmd = DispenserControlDecoder.cmdGetSet;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        // Cleared first so that decoding again replaces the list instead of appending to it.
        keyBoards.clear();

        int ii = off;
        int keyBoardCount = data[ii++];

        for (int i = 0; i < keyBoardCount; i++) {
            KeyBoard keyBoard = new KeyBoard();
            keyBoard.setId(data[ii++]);

            int nzCount = data[ii++];
            for (int j = 0; j < nzCount; j++) {
                Nozzle nzModel = new Nozzle();
                nzModel.setId(data[ii++]);

                int oilCode = data[ii++];
                oilCode = oilCode << 8;
                oilCode |= data[ii++];
                String oilCodeStr = String.format("%04x", oilCode);
                nzModel.setOilCode(oilCodeStr);

                String oilName = OilNameManger.getOilName(oilCode);
                nzModel.setOilName(oilName);
                // The short name is the text before the first '#', or the whole name when there is
                // none.
                String[] oilNames = oilName.split("#");
                nzModel.setShortName(oilNames[0]);

                int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();
                int price = data[ii++];

                // Joins priceByteCount values big-endian, e.g. three bytes 0x01, 0x86, 0xA0 give
                // 100000; a count of 1 or less still reads one byte.
                for (int k = 0; k < priceByteCount - 1; k++) {
                    price = price << 8;
                    price |= data[ii++];
                }

                nzModel.setPrice(price);

                keyBoard.getNozzles().add(nzModel);
            }

            this.keyBoards.add(keyBoard);
        }
    }

    @Override
    public short[] encode() {
        short[] data = new short[1];
        data[0] = cmd;

        return data;
    }

    public List<KeyBoard> getKeyBoards() {
        return keyBoards;
    }
}
