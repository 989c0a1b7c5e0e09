/*
 * Holds the dispenser's number format: the byte width of each price and the decimal places of
 * price, money and volume. decode reads these four values in that order, and encode sends the bare
 * command as the query. DispenserSetModel and GetInvoiceDataModel read priceByteCount through
 * MainControlBoard to know how many bytes each price takes.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class DispenserSetModel_1 extends DispenserModelBase {
    private int priceByteCount;//获取每桶油价格的字节数
    private int priceDecimal;//获取每桶油的单价小数位
    private int moneyDecimal;//获取每桶油的金额小数位
    private int volumeDecimal;//获取每桶油的油量小数位

    /**
     * Every setting starts at 2 so prices can be parsed before the dispenser's reply arrives.
     */
    public DispenserSetModel_1() {
        cmd = DispenserControlDecoder.cmdGetSet_1;
        priceByteCount = 2;
        priceDecimal = 2;
        moneyDecimal = 2;
        volumeDecimal = 2;
    }

    @Override
    public void decode(short[] data, int off, int len) {
        int ii = off;

        priceByteCount = data[ii++];
        priceDecimal = data[ii++];
        moneyDecimal = data[ii++];
        volumeDecimal = data[ii++];
    }

    @Override
    public short[] encode() {
        short[] data = new short[1];
        data[0] = cmd;

        return data;
    }

    public int getPriceByteCount() {
        return priceByteCount;
    }

    public void setPriceByteCount(int priceByteCount) {
        this.priceByteCount = priceByteCount;
    }

    public int getPriceDecimal() {
        return priceDecimal;
    }

    public void setPriceDecimal(int priceDecimal) {
        this.priceDecimal = priceDecimal;
    }

    public int getMoneyDecimal() {
        return moneyDecimal;
    }

    public void setMoneyDecimal(int moneyDecimal) {
        this.moneyDecimal = moneyDecimal;
    }

    public int getVolumeDecimal() {
        return volumeDecimal;
    }

    public void setVolumeDecimal(int volumeDecimal) {
        this.volumeDecimal = volumeDecimal;
    }
}
