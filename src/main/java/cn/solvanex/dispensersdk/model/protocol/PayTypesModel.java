/*
 * Holds the list of payment methods a keyboard offers and converts it in both directions. decode
 * rebuilds the list from a count followed by entries of an id and a name. encode writes the same
 * shape, with each name as GBK bytes ending in a zero. The list is shared: getPayTypes hands out
 * the live list, and decode clears it in place.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.PayType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PayTypesModel extends DispenserModelBase {
    public static final int payTypeIcCard = 1;
    public static final int payPutMoney = 2;
    public static final int payBankCard = 3;
    public static final int payTypeCash = 4;
    public static final int payTypeEpay = 5;
    public static final int payTypeQrCode = 6;
    public static final int payTypeWeiChat = 7;
    public static final int payTypeAlipay = 8;
    public static final int payTypeWeiChatEpay = 9;

    private int keyBoardId;
    private List<PayType> payTypes;

    public PayTypesModel() {
        cmd = DispenserControlDecoder.cmdGetPayType;
        payTypes = new ArrayList<PayType>();
    }

    public void decode(short[] rxData, int index, int DataLen) {
        // The list is cleared first, so a reply replaces earlier entries rather than adding to
        // them. A list passed to setPayTypes is cleared as well.
        payTypes.clear();

        int i = index;

        keyBoardId = rxData[i++];
        int itemCount = rxData[i++];


        // Parsing stops at the stated count or at the end of the array, whichever comes first, so
        // a short reply yields fewer entries than itemCount.
        for (int j = 0; j < itemCount && i < rxData.length; j++) {
            PayType payType = new PayType();
            payType.setId(rxData[i++]);
            int strLen = getStrLen(rxData, i);
            payType.setName(getStr(rxData, i, strLen));
            // strLen, taken from the base helper, decides where the next entry's id begins.
            i += strLen;
            payTypes.add(payType);
        }
    }

    public short[] encode() {
        int i = 0;
        short[] txData = new short[256];

        txData[i++] = cmd;
        txData[i++] = (byte) keyBoardId;
        // The count element is the list size cut to one byte.
        txData[i++] = (byte) payTypes.size();
        for (int j = 0; j < payTypes.size();j++)
        {
            txData[i++] = (byte) payTypes.get(j).getId();
            byte[] bStr = new byte[0];
            try {
                // If GBK is unavailable, the name is sent as empty.
                bStr = payTypes.get(j).getName().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int k = 0; k < bStr.length;k++)
            {
                txData[i++] = bStr[k];
            }
            // Each name ends with a zero element, so an empty name encodes as the id followed by
            // the zero alone.
            txData[i++] = 0;
        }
        // Trims the 256-element buffer to the elements written. Example: two entries with two-byte
        // names give 3 + 2*(1+2+1) = 11.
        short data[] = new short[i];
        System.arraycopy(txData, 0, data, 0, i);

        return data;
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }

}
