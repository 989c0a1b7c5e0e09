/*
 * Requests and parses real-time figures for the nozzles of one keyboard. encode sends the command,
 * keyboard id and nozzle id. decode reads a count, then one record per nozzle into a new Nozzle
 * each, replacing the list's contents. The record width depends on the price width setting from
 * MainControlBoard.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.Nozzle;

import java.util.ArrayList;
import java.util.List;

public class ReadRealDataModel extends DispenserModelBase{
    private int keyBoardId;
    private int nozzleId;
    private List<Nozzle> nozzles;

    public ReadRealDataModel() {
        cmd = DispenserControlDecoder.cmdGetRealData;
        nozzles = new ArrayList<Nozzle>();
    }

    @Override
    public void decode(short[] rxData, int index, int DataLen) {
        // The same list is reused, so a caller holding the result of getNozzles sees it change on
        // each decode.
        nozzles.clear();

        int i = index;

        keyBoardId = rxData[i++];
        int itemCount = rxData[i++];

        // Each record holds nozzle id, amount, quantity, price and balance: 13 elements plus the
        // price width, or 15 when that width is 2.
        for (int j = 0; j < itemCount; j++)
        {
            int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();
            // A record that would run past the end of the array stops parsing, so the list may
            // hold fewer than itemCount nozzles.
            if (i + 13 + priceByteCount > rxData.length)
                break;

            int mNozzleId = rxData[i++];
            long amount = getInt(rxData, i, 4);
            i += 4;

            long quantity = getInt(rxData, i, 4);
            i += 4;

            int price = (int) getInt(rxData, i, priceByteCount);
            i += priceByteCount;

            long balance = getInt(rxData, i, 4);
            i += 4;

            Nozzle nozzle = new Nozzle();
            nozzle.setId(mNozzleId);
            nozzle.setAmount(amount);
            nozzle.setQuantity(quantity);
            nozzle.setRealPrice(price);
            nozzle.setBalance(balance);

            nozzles.add(nozzle);
        }
    }

    @Override
    public short[] encode() {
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

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public List<Nozzle> getNozzles() {
        return nozzles;
    }
}
