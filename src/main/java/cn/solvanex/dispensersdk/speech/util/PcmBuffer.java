/*
 * Byte ring buffer between a producer calling push and a consumer calling pull, both locking the
 * instance. readPos chasing writePos marks the unread bytes. Both indexes wrap on reaching
 * bufferSize - 1, so the last array slot is never used.
 */
package cn.solvanex.dispensersdk.speech.util;

public class PcmBuffer {
    private byte[] data;
    private int bufferSize;
    private int writePos;
    private int readPos;
    public PcmBuffer(int size){
        bufferSize = size;
        data = new byte[size];

        writePos = 0;
        readPos = 0;
    }

    public void push(byte[] bytes, int len){
        synchronized (this) {
            for (int i = 0; i < len; i++) {
                data[writePos++] = bytes[i];
                if (writePos >= bufferSize - 1)
                    writePos = 0;
            }
        }
    }

    public byte[] pull(){
        synchronized (this) {
            byte[] d = new byte[bufferSize];
            int pos = 0;
            while (writePos != readPos) {
                d[pos++] = data[readPos++];
                if (readPos >= bufferSize - 1)
                    readPos = 0;
            }
            byte[] res = new byte[pos];
            System.arraycopy(d, 0, res, 0, pos);
            return res;
        }
    }

    /**
     * Copies unread bytes in order until size bytes are taken or the buffer is empty, so the
     * result may be shorter than size or empty; pull() without a size drains everything.
     */
    public byte[] pull(int size){
        synchronized (this) {
            byte[] d = new byte[bufferSize];
            int pos = 0;
            while (writePos != readPos) {
                d[pos++] = data[readPos++];
                if (readPos >= bufferSize - 1)
                    readPos = 0;
                if (pos == size)
                    break;
            }
            byte[] res = new byte[pos];
            System.arraycopy(d, 0, res, 0, pos);
            return res;
        }
    }

    /**
     * Equal indexes mean nothing is unread.
     */
    public boolean hasData(){
        return readPos != writePos;
    }
}
