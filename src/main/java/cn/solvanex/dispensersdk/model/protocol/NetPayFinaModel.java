/*
 * Encodes a network-payment result for a nozzle: command, keyboard, nozzle, payment type and
 * result code, followed by the result text in GB2312 and a zero terminator. Values are set through
 * the setters before encode, and keyBoardId is inherited.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

import java.io.UnsupportedEncodingException;

public class NetPayFinaModel extends SimpleModelBase {
    private int nozzleId;
    private int payTypeId;
    private int res;
    /**
     * Defaults to empty, which encodes as only the terminator and gives a six-element frame.
     */
    private String resStr = "";

    public NetPayFinaModel() {
        cmd = DispenserControlDecoder.cmdNetPayFina;
    }

    public short[] encode() {
        int i = 0;
        short[] txData = new short[256];

        txData[i++] = cmd;
        txData[i++] = (byte) keyBoardId;
        txData[i++] = (byte) nozzleId;
        txData[i++] = (byte) payTypeId;
        txData[i++] = (byte) res;

        byte[] strByte = new byte[0];
        try {
            strByte = resStr.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int j = 0; j < strByte.length;) {
            txData[i++] = strByte[j++];
        }
        // The zero element marks the end of the text.
        txData[i++] = 0;
        short data[] = new short[i];
        System.arraycopy(txData, 0, data, 0, i);

        return data;
    }

    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }

    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getResStr() {
        return resStr;
    }

    public void setResStr(String resStr) {
        this.resStr = resStr;
    }
}
