/*
 * Decodes a transaction record into one reused TransDataItem. A keyboard id, nozzle id and status
 * come first. When the status is nonzero, these follow: amount, quantity, price (its width set by
 * the board configuration), totalizer, a 7-element BCD time, a 4-element counter, a type and an
 * optional 16-element card number. The reply is encoded through SimpleResponseModel.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.TransDataItem;

public class TransDataModel extends SimpleResponseModel {
    private TransDataItem transDataItem;

    public TransDataModel() {
        this.cmd = DispenserControlDecoder.cmdTransData;
        // One item is created here and overwritten by each decode; fields absent from a frame keep
        // their earlier values.
        transDataItem = new TransDataItem();
    }

    @Override
    public void decode(short[] data, int idx, int len) {
        int ii = idx;

        keyBoardId = data[ii++];
        transDataItem.setKeyBoardId(keyBoardId);
        transDataItem.setNozzleId(data[ii++]);
        transDataItem.setTransStatus(data[ii++]);

        // Status 0 ends decoding after the three header values.
        boolean hasTransData = (transDataItem.getTransStatus()!=0);
        if(hasTransData){
            long amount = getInt(data,ii,4);
            ii += 4;
            transDataItem.setAmount(amount);

            long quantity = getInt(data,ii,4);
            ii += 4;
            transDataItem.setQuantity(quantity);

            // The price width comes from the global board configuration at decode time, so that
            // configuration must be loaded first; with a width of 3, price takes idx+11 to idx+13
            // and the card number starts at idx+30.
            int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();
            int price = (int) getInt(data,ii,priceByteCount);
            ii += priceByteCount;
            transDataItem.setPrice(price);

            long totalizer = getInt(data,ii,4);
            ii += 4;
            transDataItem.setTotalizer(totalizer);

            String time = getBcdStr(data,ii,7);
            transDataItem.setTime(time);
            ii+=7;

            long ttc = getInt(data,ii,4);
            transDataItem.setTtc(ttc);
            ii += 4;

            int type = data[ii++];
            transDataItem.setType(type);
            //数据中没有卡号时直接返回
            if(ii>=idx+len)
                return;
            byte[] cardNum = new byte[16];
            for(int i=0;i<16;i++){
                cardNum[i] = (byte)data[ii++];
            }
            transDataItem.setCardNum(cardNum);
        }
    }

    public TransDataItem getTransDataItem() {
        return transDataItem;
    }
}
