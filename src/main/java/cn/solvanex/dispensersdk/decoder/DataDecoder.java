package cn.solvanex.dispensersdk.decoder;

import cn.solvanex.dispensersdk.transfer.DataTransfer;

/**
 * Base for decoders. The link hands received bytes to doDecodeData, and sendData writes through
 * the link set with setDataTransfer.
 */
public abstract class DataDecoder {
    private DataTransfer dataTransfer;

    public void setDataTransfer(DataTransfer dataTransfer) {
        this.dataTransfer = dataTransfer;
    }

    //解码收到的数据
    public void doDecodeData(byte[] data, int size) {
        decodeData(data, size);
    }

    protected abstract void decodeData(byte[] data, int size);

    //通过数据传输对象发送数据，未设置时不发送
    public void sendData(byte[] data, int len) {
        if (dataTransfer != null) {
            dataTransfer.sendData(data, len);
        }
    }

    protected int CRC16(int initialCrc, byte[] buf) {
        return DataTransfer.CRC16(initialCrc, buf);
    }
}
