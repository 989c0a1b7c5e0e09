/*
 * Encodes print data for a keyboard: command and keyboard id, followed by the raw print bytes, one
 * per element.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class PrintModel  extends SimpleModelBase{
    private byte[] printData;

    public PrintModel() {
        cmd = DispenserControlDecoder.cmdPrint;
    }

    public short[] encode() {
        int i = 0;
        // The buffer is sized from printData, so setPrintData must run before encode.
        short[] txData = new short[2 + printData.length];

        txData[i++] = cmd;
        txData[i++] = (byte) keyBoardId;
        for (int j = 0; j < printData.length; j++)
        {
            txData[i++] = printData[j];
        }

        short data[] = new short[i];
        System.arraycopy(txData, 0, data, 0, i);

        return data;
    }

    public void setPrintData(byte[] printData, int dataLen) {
        // Copies the first dataLen bytes, so the caller may reuse its array. A dataLen beyond the
        // source length makes arraycopy throw.
        this.printData = new byte[dataLen];
        System.arraycopy(printData, 0, this.printData, 0, dataLen);
    }
}
