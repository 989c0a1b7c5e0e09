/*
 * Decodes real-time data for one nozzle into a Nozzle held by this object. The fields are
 * keyboard, nozzle id and payment type, then amount, quantity, price and balance. Amount, quantity
 * and balance take four elements each, and the price takes the width set on MainControlBoard.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.Nozzle;

/*
 * 实时数据响应对象
 */
public class RealDataModel extends SimpleResponseModel {
    /**
     * Created once and updated in place by each decode, so getNozzle always returns the same
     * instance.
     */
    private Nozzle nozzle;

    public RealDataModel() {
        cmd = DispenserControlDecoder.cmdRealData;
        nozzle = new Nozzle();
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        nozzle.setId(rxData[i++]);
        nozzle.setPayType(rxData[i++]);

        long amount = getInt(rxData, i, 4);
        i += 4;

        long quantity = getInt(rxData, i, 4);
        i += 4;

        // A wrong price width shifts the balance read that follows it.
        int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();
        int price = (int) getInt(rxData, i, priceByteCount);
        i += priceByteCount;

        long balance = getInt(rxData, i, 4);
        i += 4;

        nozzle.setAmount(amount);
        nozzle.setQuantity(quantity);
        nozzle.setRealPrice(price);
        nozzle.setBalance(balance);
    }

    //枪
    public Nozzle getNozzle() {
        return nozzle;
    }
}
