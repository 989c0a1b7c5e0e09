/*
 * Base serial transfer that caches a device number and port settings. Its setters only store
 * values, and its send, open and close do nothing, so subclasses apply the settings and move bytes
 * through the two streams.
 */
package cn.solvanex.dispensersdk.transfer.serial;

import cn.solvanex.dispensersdk.transfer.DataTransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommTransBase extends DataTransfer{

    protected int mDevNum = 0; //设备序号，对串口来说是串口号
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    protected int mSpeed = 9600;
    protected int mDataBits = 8;
    protected int mStopBits = 1;
    protected int mParity = 110;

    public CommTransBase(String _name,int _dev_num){
        super.setName(_name);
        this.mDevNum = _dev_num;
    }

    /**
     * Always returns true without writing anything; an override may call it first and then do the
     * real write.
     */
    protected boolean doSendData(byte[] d,int len)
    {
        return true;
    }

    public int dev_num(){
        return this.mDevNum;
    }

    public void set_baud(int v){
        this.mSpeed=v;
    }


    public void set_DataBits(int v){
        this.mDataBits=v;
    }

    public void set_stopBit(int v){
        this.mStopBits=v;
    }

    public void setParity(int v){
        this.mParity=v;
    }

    /**
     * Writes the readTimeOut field inherited from DataTransfer.
     */
    public void set_read_data_timeout(long t){
        this.readTimeOut = t;
    }

    public void open() throws IOException {

    }

    public void close(){

    }
}
