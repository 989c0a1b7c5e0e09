/*
 * Frames and unframes the packet layout: 0xFC 0xFC 0xFC, a type byte, a big-endian two-byte
 * payload length, the payload, and a big-endian CRC16 over the payload only. decodeData checks one
 * received chunk; if the CRC matches, it copies the payload into a reusable 2048-entry buffer. It
 * then passes the type, buffer and length to OnReceiveCmd, which subclasses override. SendCmd
 * builds the same layout for outgoing payloads.
 */
package cn.solvanex.dispensersdk.decoder;

import android.util.Log;

/**
 * 0xFC,0xFC,0xFC,types,dataLen(2 bytes),data,CRC(2 bytes)
 */
public class FCFCFCDecoder extends DataDecoder {
    /**
     * This buffer is reused for every frame, so OnReceiveCmd must finish with the payload before
     * the next chunk is decoded. Payloads over 2048 bytes throw and are dropped by the catch.
     */
    private short[] RevData = new short[2048];

    protected void OnReceiveCmd( short cmd, short[] data, int len) {
    }

    @Override
    protected void decodeData(byte[] received, int sz) {
        int size = sz;
        short[] data = new short[size];
        int n = 0;
        for (int i = 0; i < sz; i++) {
            // Only a zero at index 0 is dropped, and size then counts the remaining bytes.
            if ((i == 0) && (received[i] == 0)) {
                size--;
            }
            else {
                data[n++] = (short) (received[i] & 0xFF);
            }
        }
        if (size < 7) {//第一位会有0，去掉一位后的有效长度
            return;
        }
        try {
            int dataLen = data[4] & 0xFF;
            dataLen = dataLen << 8 | (data[5] & 0xFF);
            byte[] d = new byte[dataLen];
            for (int i = 0; i < dataLen; i++) {
                d[i] = (byte) (data[i + 6] & 0xFF);
            }
            int crc = CRC16(0, d);
            // The CRC is taken from the last two bytes of the chunk, not from offset 6 + dataLen,
            // so the chunk must end where the frame does. For example, a 2-byte payload needs a
            // chunk of exactly 10 bytes.
            int frameCrc = data[size - 2] & 0xFF;
            frameCrc = frameCrc << 8 | (data[size - 1] & 0xFF);
            if (crc != frameCrc) {
                Log.e("CRC", "CRC ERROR!");
                return;
            }
            for (int i = 0; i < dataLen; i++) {
                RevData[i] = (short) (d[i] & 0xFF);
            }
            short cmd = (short) (data[3] & 0xFF);
            OnReceiveCmd(cmd, RevData, dataLen);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SendCmd(short[] data, int length, byte cmd) {
        byte[] d = new byte[length + 10];
        int len = 0;
        d[len++] = (byte) 0xFC;
        d[len++] = (byte) 0xFC;
        d[len++] = (byte) 0xFC;
        d[len++] = cmd;
        d[len++] = (byte) ((length >> 8) & 0xFF);
        d[len++] = (byte) (length & 0xFF);
        byte[] dataBytes = new byte[length];
        for (int i = 0; i < length; i++) {
            dataBytes[i] = (byte) data[i];
        }
        for (int i = 0; i < length; i++) {
            d[len++] = (byte) data[i];
        }
        // The CRC uses seed 0 and covers only the payload, matching decodeData. A 3-byte payload
        // yields an 11-byte frame.
        int crc = CRC16(0, dataBytes);
        d[len++] = (byte) ((crc >> 8) & 0xFF);
        d[len++] = (byte) (crc & 0xFF);

        sendData(d, len);
    }
}
