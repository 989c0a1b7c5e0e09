package cn.solvanex.dispensersdk.transfer.serial;

import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

public class SimpleCommTransfer extends CommTransBase {

    private SerialPort mSerialPort = null;
    private ReadThread mReadThread;
    private long lastSendTime=0,lostTime=0;
    private int oneBufferLen;
    private int oneBufferSleep;

    /**
     * The name is used as the device file path. If construction fails, mSerialPort stays null;
     * send, close, isOpen and the setters check for that, and open throws.
     */
    public SimpleCommTransfer(String _name){
        super(_name,0);
        mSerialPort = null;
        try {
            mSerialPort = new SerialPort(new File( _name),9600,0);
        }catch (Exception e)
        {
            mSerialPort = null;
        }
        oneBufferLen = 64;
        oneBufferSleep = 50;
    }

    public int dev_num(){
        return mDevNum;
    }

    public void setSeriaPortOpt()
    {
        if(mSerialPort==null)return;
    }


    /**
     * Each setter updates both the cached field and the live port, if there is one.
     */
    public void set_baud(int v){
        mSpeed = v;
        if(mSerialPort!=null)mSerialPort.setBaudRate(v);
    }

    public void set_DataBits(int _v){
        this.mDataBits=_v;
        if(mSerialPort!=null)mSerialPort.setDataBits(_v);
    }

    public void set_stopBit(int _v){
        this.mStopBits=_v;
        if(mSerialPort!=null)mSerialPort.setStopBits(_v);
    }

    public void setParity(int _v){
        this.mParity=_v;
        if(mSerialPort!=null)mSerialPort.setParity((char)_v);
    }

    /**
     * Returns false when there is no port or no descriptor. An IOException on one chunk is
     * printed, the remaining chunks are not sent, and the result is false.
     */
    protected boolean doSendData(byte[] data, int len)
    {
        super.doSendData(data,len);
        if(this.mSerialPort==null)return false;
        if(null == mSerialPort.fd() )return false;

        // send in chunks of at most oneBufferLen bytes, pausing between chunks
        int remaining=len,chunkLen,pos=0;
        while(remaining>0){
            if(pos>0){
                try {
                    // Pauses oneBufferSleep ms between chunks, never before the first one. sleep
                    // keeps sendData's lock, so no other frame is sent between the chunks.
                    Thread.sleep(oneBufferSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Example: len 150 with the default 64 gives chunks of 64, 64 and 22 bytes.
            chunkLen = remaining>oneBufferLen?oneBufferLen:remaining;
            byte[] d = new byte[chunkLen];
            System.arraycopy(data,pos,d,0,chunkLen);
            try {
                mOutputStream.write(d);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            pos+=chunkLen;
            remaining -= chunkLen;
        }
        return true;
    }

    public int getOneBufferLen() {
        return oneBufferLen;
    }

    public void setOneBufferLen(int oneBufferLen) {
        this.oneBufferLen = oneBufferLen;
    }

    public int getOneBufferSleep() {
        return oneBufferSleep;
    }

    public void setOneBufferSleep(int oneBufferSleep) {
        this.oneBufferSleep = oneBufferSleep;
    }

    /**
     * Collects incoming bytes in buf and hands them to doReceive as one block once readTimeOut ms
     * pass without new data.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            if(mSerialPort.fd()==null){return;}
            byte[] buf = new byte[2048];
            byte[] readBuf = new byte[2048];
            int i, size = 0,readSize,len;
            // Holds the time the last bytes arrived.
            long lastReceiveTime = System.currentTimeMillis();
            // Also ends once close() has closed the port: a send on this thread may swallow the interrupt.
            while (!isInterrupted() && isOpen()) {
                try {
                    if (mInputStream == null) return;
                    // deliver the collected bytes once no new data arrived within readTimeOut
                    if (System.currentTimeMillis() - lastReceiveTime > readTimeOut) {
                        if (size > 0) {
                            doReceive(buf, size);
                            size = 0;
                        }
                    }

                    len = mInputStream.available();
                    if (len > 0) {

                        readSize = mInputStream.read(readBuf);
                        if(readSize<=0)continue;

                        // deliver the collected bytes first when the new ones would not fit
                        if (size + readSize > buf.length) {
                            if (size > 0) {
                                doReceive(buf, size);
                            }
                            size = 0;
                        }

                        // readBuf is no larger than buf, so after a flush readSize always fits.
                        for(i=0; i<readSize; i++){
                            buf[size+i] = readBuf[i];
                        }
                        size += readSize;
                        lastReceiveTime = System.currentTimeMillis();
                    }

                    // Sleeps 1 ms between polls so the loop does not spin on available().
                    sleep(1);
                } catch (InterruptedException e) {
                    // close() interrupts this thread; ends here, as the catch below would clear the flag.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Must run before sending, because it sets mOutputStream. Each call starts a new read thread.
     */
    @Override
    public void open() throws IOException {
        if(this.mSerialPort==null)throw new IOException("no serial port " + getName());
        this.mSerialPort.open();
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        mReadThread = new ReadThread();
        mReadThread.start();

    }

    /*关闭串口*/
    @Override
    public void close(){
        if(this.mSerialPort==null)return;
        /*端口操作终止*/
        if (mReadThread != null)
            mReadThread.interrupt();
        if (mSerialPort.fd() != null) {
            Log.i("uart port operate", "Mainactivity.java==>uart stop");
            mSerialPort.close();
            Log.i("uart port operate", "Mainactivity.java==>uart stoped");
        }
    }

    public boolean isOpen(){
        // Open means the port was constructed and currently has a descriptor.
        return null == mSerialPort? false:null != mSerialPort.fd();
    }

}
