/*
 * Holds one nozzle's configuration and live state as plain fields with unchecked getters and
 * setters: oil code and names, the configured unit price, and figures taken from real-time data.
 * Status and pump status start as the unknown values rather than null, so code that reads them
 * before any status frame gets NozzleUnknown and unKnown.
 */
package cn.solvanex.dispensersdk.model;

import cn.solvanex.dispensersdk.ENozzleStatus;
import cn.solvanex.dispensersdk.EPumpStatus;

/**
 * One nozzle of a keyboard: its oil, prices, the last real-time data and its state.
 */
public class Nozzle {
    private int id;
    private String oilCode;//油品编码，4位16进制
    private String oilName;//油品名称
    private String shortName;//油品简称
    private int price;//单价
    /**
     * Kept apart from price: BoardMessageTest sees 680 here from a real-time frame, while
     * onGetSetting prints price from the settings.
     */
    private int realPrice;//实时数据中的单价
    /**
     * amount, quantity and balance are longs that hold the integers the board sent; one real-time
     * frame in the tests gives amount 100 and balance 256.
     */
    private long amount;//金额
    private long quantity;//油量
    private long balance;//卡余额
    private int payType;//支付方式
    private ENozzleStatus status = ENozzleStatus.NozzleUnknown;
    private EPumpStatus pumpStatus = EPumpStatus.unKnown;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOilCode() {
        return oilCode;
    }

    public void setOilCode(String oilCode) {
        this.oilCode = oilCode;
    }

    public String getOilName() {
        return oilName;
    }

    public void setOilName(String oilName) {
        this.oilName = oilName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public ENozzleStatus getStatus() {
        return status;
    }

    public void setStatus(ENozzleStatus status) {
        this.status = status;
    }

    public EPumpStatus getPumpStatus() {
        return pumpStatus;
    }

    public void setPumpStatus(EPumpStatus pumpStatus) {
        this.pumpStatus = pumpStatus;
    }
}
