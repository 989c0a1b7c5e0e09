/*
 * Base for a byte transport: subclasses implement doSendData to put bytes out, and call doReceive
 * with incoming bytes. sendData is synchronized on the instance and spaces successive sends by
 * writeTimeOut milliseconds. doReceive hands each chunk to every registered decoder in order. When
 * debug is on, both log the traffic under getName as hex or text, depending on logType.
 */
package cn.solvanex.dispensersdk.transfer;

import android.util.Log;

import cn.solvanex.dispensersdk.decoder.DataDecoder;

import java.util.ArrayList;
import java.util.List;

public abstract class DataTransfer {
    private String Name = "";
    protected LogType logType;
    protected long readTimeOut = 50;
    private long writeTimeOut = 50;
    private long lostTime;
    private long lastSendTime;
    private boolean isDebug = true;

    //region 属性
    public long getWriteTimeOut() {
        return writeTimeOut;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    public long getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public enum LogType{
        ltHex,
        ltAsii
    }

    public void setLogtype( LogType lty){
        this.logType = lty;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
    //endregion

    //region 解码器
    private List<DataDecoder> decoders = new ArrayList<>();
    public void addDecoder(DataDecoder decoder){
        decoders.add(decoder);
    }
    public void removeDecoder(final DataDecoder decoder){
        decoders.remove(decoder);
    }
    //endregion

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Bitwise CRC-16, least significant bit first, with 0xA001, the reflected form of polynomial
     * 0x8005; the caller chooses the start value. Sign extension of negative bytes does not
     * matter, because only the low 8 bits of ch are tested.
     */
    public static int CRC16(int initialCrc, byte[] buf) {
        int crc, i, j, size;
        int ch = 0;
        crc = initialCrc;
        size = buf.length;
        for (j = 0; j < size; j++) {
            ch = buf[j];
            for (i = 0; i < 8; i++) {
                if (((crc ^ ch) & 0x01) == 1) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
                ch = ch >> 1;
            }
        }
        return crc;
    }

    /**
     * Waits on this instance's monitor for lostTime ms, then calls notify, which wakes one thread
     * waiting on the same monitor; a lostTime of 0 waits until notified. waitTimeOut stores the
     * delay in the shared field and runs this on a new thread.
     */
    private class Waiter implements Runnable{

        @Override
        public void run() {
            synchronized (DataTransfer.this) {
                try {
                    DataTransfer.this.wait(lostTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DataTransfer.this.notify();
            }
        }
    }

    private void waitTimeOut(long lostTime) {
        this.lostTime = lostTime;
        new Thread(new Waiter()).start();
    }

    public final synchronized void sendData(final byte[] data, final int len) {
        try {
            // With writeTimeOut 50 and the previous send 20 ms ago, this sleeps 30 ms. Because the
            // method is synchronized, concurrent callers queue, and each is spaced the same way.
            long elapsed = System.currentTimeMillis() - lastSendTime;
            if (elapsed < writeTimeOut)
            {
                Thread.sleep(writeTimeOut - elapsed);
            }
            doSendData(data, len);
            lastSendTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e("ERR",e.toString());
        }
        if(isDebug) {
            String data_str = "";
            if (logType == LogType.ltAsii) {
                data_str = new String(data);
            } else {
                // Hex mode prints len bytes as lowercase pairs, e.g. {0x01, 0xAB} gives 01ab.
                for (int i = 0; i < len; i++) {
                    String hex = String.format("%02x", data[i] & 0xFF);
                    data_str += hex;
                }
            }
            Log.d(getName(), String.format("SND>>>Len=%d %s", len, data_str));
        }
    }

    abstract protected boolean doSendData(final byte[] data, final int len);

    protected void doReceive(byte[] data, int size) {
        try {
            byte[] d = new byte[size];
            for (int i=0; i<size; i++)
                d[i] = data[i];

            // Each decoder gets the caller's array and size. An exception from one decoder skips
            // the remaining decoders and the log, and is only logged below.
            for(int i=0;i<decoders.size();i++){
                decoders.get(i).doDecodeData(data,size);
            }
            if (isDebug()) {
                String data_str = "";
                if (logType == LogType.ltAsii) {
                    data_str = new String(data, "utf8");
                }
                else{
                    // Hex logging stops at 1024 bytes and appends ... when the data is cut.
                    int sz = size > 1024 ? 1024 : size;
                    for (int i=0; i<sz;i++){
                        String hex = String.format("%02x", data[i] & 0xFF);
                        data_str += hex;
                    }
                    if (size > 1024)
                        data_str += "...";
                }
                Log.d(getName(), "REV<<<" + data_str);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",e.toString());
        }
    }

}
