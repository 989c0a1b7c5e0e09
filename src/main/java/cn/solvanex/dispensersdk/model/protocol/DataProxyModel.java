/*
 * Carries pass-through data between the app and a key board. decode reads the key board id and
 * channel from a received frame and copies the rest as data, and encode writes cmd, key board id,
 * channel and data back out.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*
 * 透传数据：键盘号、通道号，之后为数据
 */
public class DataProxyModel extends DispenserModelBase {
    private int keyBoardId;
    private int channel;
    private byte[] data = new byte[0];

    public DataProxyModel() {
        cmd = DispenserControlDecoder.cmdProxyData;
    }

    /**
     * Keyboard id and channel, then the rest of the frame is the data.
     */
    @Override
    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        channel = rxData[i++];
        // DataLen also counts the key board id and channel, so a value below 2 gives empty data
        // and a value of 3 gives one byte.
        int dataLen = DataLen - 2;
        data = new byte[dataLen > 0 ? dataLen : 0];
        for (int j = 0; j < data.length; j++) {
            data[j] = (byte) rxData[i++];
        }
    }

    @Override
    public short[] encode() {
        short[] txData = new short[3 + data.length];
        int i = 0;

        txData[i++] = cmd;
        // The byte casts widen back to signed shorts, so values over 127 come out negative: 200
        // becomes -56, and a data byte 0xAA gives -86.
        txData[i++] = (byte) keyBoardId;
        txData[i++] = (byte) channel;
        for (int j = 0; j < data.length; j++) {
            txData[i++] = data[j];
        }

        return txData;
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Copies len bytes; null data with len 0 leaves the data empty.
     */
    public void setData(byte[] data, int len) {
        // A negative len throws NegativeArraySizeException, and a len larger than data makes
        // arraycopy throw.
        this.data = new byte[len];
        if (len > 0) {
            System.arraycopy(data, 0, this.data, 0, len);
        }
    }
}
