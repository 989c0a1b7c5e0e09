/*
 * Handles the invoice exchange in both directions. decode reads the dispenser's request: keyboard
 * and real keyboard ids, nozzle id, a two-byte oil code, a price of priceByteCount bytes, then a
 * three-byte amount and a three-byte money value. encode answers with the command code, the three
 * ids, then url and takeCode, each as GBK bytes ended by a zero; both strings must be set first.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

import java.io.UnsupportedEncodingException;

public class GetInvoiceDataModel extends DispenserModelBase {
    private int keyBoardId;
    private int realKeyBoardId;
    private int nozzleId;
    private int oilCode;
    private int price;
    private int amount;
    private int money;
    private String url;
    private String takeCode;

    public GetInvoiceDataModel() {
        cmd = DispenserControlDecoder.cmdGetInvoiceData;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        int ii = off;

        keyBoardId = data[ii++];
        realKeyBoardId = data[ii++];
        nozzleId = data[ii++];

        int value = (data[ii++] << 8);
        value |= data[ii++];

        oilCode = value;

        int priceByteCount = MainControlBoard.getDispenserSetModel_1().getPriceByteCount();

        // ii must advance by the same width getInt consumed, or amount and money would be read
        // from the wrong slots.
        price = (int) getInt(data, ii, priceByteCount);
        ii += priceByteCount;


        // Three values joined big-endian, e.g. 0x00, 0x27, 0x10 give 10000.
        value = (data[ii++] << 8);
        value |= data[ii++];
        value = (value << 8);
        value |= data[ii++];
        amount = value;

        value = (data[ii++] << 8);
        value |= data[ii++];
        value = (value << 8);
        value |= data[ii++];
        money = value;
    }

    @Override
    public short[] encode() {
        int l = 0;
        // The reply must fit 256 slots: six go to the code, ids and terminators, leaving 250 for
        // the GBK bytes of url and takeCode together.
        short[] data = new short[256];

        data[l++] = cmd;
        data[l++] = (byte) keyBoardId;
        data[l++] = (byte) realKeyBoardId;
        data[l++] = (byte) nozzleId;

        byte[] bStr = new byte[0];

        try {
            bStr = url.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Bytes are widened with their sign, so GBK bytes above 0x7F land as negative values, e.g.
        // 0xB0 as -80.
        for (int j = 0; j < bStr.length; j++)
            data[l++] = bStr[j];

        // A zero marks the end of each string, matching what getStrLen looks for when reading.
        data[l++] = 0;

        try {

            bStr = takeCode.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int j = 0; j < bStr.length; j++)
            data[l++] = bStr[j];

        data[l++] = 0;

        short[] d = new short[l];
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public int getOilCode() {
        return oilCode;
    }

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public int getMoney() {
        return money;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTakeCode() {
        return takeCode;
    }

    public void setTakeCode(String takeCode) {
        this.takeCode = takeCode;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public int getRealKeyBoardId() {
        return realKeyBoardId;
    }

    public void setRealKeyBoardId(int realKeyBoardId) {
        this.realKeyBoardId = realKeyBoardId;
    }
}
