/*
 * Holds one transaction record as reported for a keyboard and nozzle: price, totalizer, amount,
 * quantity, the ttc counter, status, type, time text and a fixed card-number buffer. It only
 * stores values; filling and reading are left to the caller.
 */
package cn.solvanex.dispensersdk.model;

public class TransDataItem {
    private int keyBoardId;
    private int nozzleId;

    private int price;
    private long totalizer;
    private long amount;
    private long quantity;
    private long ttc;

    private int transStatus;

    private int type;
    private String time;

    /**
     * Always 16 bytes long; setCardNum writes into this buffer rather than replacing it, and
     * getCardNum returns it directly, so changes through the returned array alter this record.
     */
    private byte[] cardNum = new byte[16];

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getTotalizer() {
        return totalizer;
    }

    public void setTotalizer(long totalizer) {
        this.totalizer = totalizer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTtc() {
        return ttc;
    }

    public void setTtc(long ttc) {
        this.ttc = ttc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public byte[] getCardNum() {
        return cardNum;
    }

    /**
     * Copies at most 16 bytes: a longer input is cut, and a shorter one leaves the later bytes as
     * they were, e.g. a 10-byte value keeps bytes 10 to 15 from before.
     */
    public void setCardNum(byte[] value) {
        for (int i = 0; i < value.length && i < 16; i++)
            cardNum[i] = value[i];
    }
}
