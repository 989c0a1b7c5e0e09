/*
 * Parses a transaction record reply for one keyboard and nozzle into a single TransDataItem, and
 * encodes the matching three-element request. decode copies the two ids into the item, reads a
 * status element, and reads the remaining fields only when that status is non-zero. The price
 * field's width comes from the board-wide setting on MainControlBoard, so every offset after the
 * price depends on that setting matching the data.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.TransDataItem;

public class GetTransDataModel extends DispenserModelBase{
    private int keyBoardId;
    private int nozzleId;
    /**
     * Created once in the constructor and refilled by each decode, so getTransDataItem returns the
     * same instance every time.
     */
    private TransDataItem transDataItem;

    public GetTransDataModel() {
        cmd = DispenserControlDecoder.cmdGetTransData;
        transDataItem = new TransDataItem();
    }

    @Override
    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;
        keyBoardId = rxData[i++];
        nozzleId = rxData[i++];

        transDataItem.setKeyBoardId(keyBoardId);
        transDataItem.setNozzleId(nozzleId);

        transDataItem.setTransStatus(rxData[i++]);
        // A zero status means the reply ends after the three header elements, and amount, quantity
        // and the later fields are not read.
        boolean hasTransData = (transDataItem.getTransStatus() != 0);

        if (hasTransData) {
            long amount = getInt(rxData, i, 4);
            i += 4;
            transDataItem.setAmount(amount);

            long quantity = getInt(rxData, i, 4);
            i += 4;
            transDataItem.setQuantity(quantity);

            int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();
            int price = (int) getInt(rxData, i, priceByteCount);
            i += priceByteCount;
            transDataItem.setPrice(price);

            long totalizer = getInt(rxData, i, 4);
            i += 4;
            transDataItem.setTotalizer(totalizer);

            String time = getBcdStr(rxData, i, 7);
            transDataItem.setTime(time);
            i += 7;

            long ttc = getInt(rxData, i, 4);
            transDataItem.setTtc(ttc);
            i += 4;

            int type = rxData[i++];
            transDataItem.setType(type);

            // The fixed part after the status spans 24 elements plus the price width. With a price
            // width of 2, i sits at index plus 29, so the 16-element card number is read only when
            // DataLen is at least 45.
            if (i + 16 > index + DataLen)
                return;

            byte[] cardNum = new byte[16];
            for (int j = 0; j < 16; j++) {
                cardNum[j] = (byte) rxData[i++];
            }
            transDataItem.setCardNum(cardNum);
        }
    }

    @Override
    public short[] encode() {
        // Request frame: command, keyboard id, nozzle id.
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

    public TransDataItem getTransDataItem() {
        return transDataItem;
    }
}
