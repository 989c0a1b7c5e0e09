/*
 * Decodes the preset reply. Keyboard id, nozzle count, payment type and preset type come first as
 * single elements, then the preset value and card balance as four-element integers, twelve
 * elements in all. keyBoardId is the inherited field, and the setters let callers overwrite any
 * field after decoding.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*
 * 预置数据响应
 */
public class PresetDataModel extends SimpleResponseModel {
    private int presetType; //预置类型
    private long value; //预置值
    private long balance; //卡余额
    private int nozzleNum; //枪数量
    private int payType; //支付方式

    public PresetDataModel() {
        cmd = DispenserControlDecoder.cmdPresetData;
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        nozzleNum = rxData[i++];
        payType = rxData[i++];
        presetType = rxData[i++];
        value = getInt(rxData, i, 4);
        i += 4;
        // Balance is the last field, so i is not advanced past it.
        balance= getInt(rxData, i, 4);

    }

    //预置类型
    public int getPresetType() {
        return presetType;
    }

    //预置值
    public long getValue() {
        return value;
    }

    //卡余额
    public long getBalance() {
        return balance;
    }

    public int getNozzleNum() {
        return nozzleNum;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType)
    {
        this.payType = payType;
    }

    public void setPresetType(int presetType) {
        this.presetType = presetType;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setNozzleNum(int nozzleNum) {
        this.nozzleNum = nozzleNum;
    }
}
