/*
 * Reply model for commands received from the board. encode writes cmd, keyboard id and result
 * code, plus a GBK error string with a zero terminator when the code is not resOk. decode reads
 * only the keyboard id. Subclasses set cmd and read their own payload, and they inherit this reply
 * encoding.
 */
package cn.solvanex.dispensersdk.model.protocol;

import java.io.UnsupportedEncodingException;

public class SimpleResponseModel extends DispenserModelBase {
    protected int keyBoardId;

    private int resCode;
    private String errorStr;
    @Override
    public short[] encode() {
        int l = 0;
        // Same 256-element limit as the other encoders: at most 252 GBK bytes of error text.
        short[] data = new short[256];
        data[l++] = cmd;
        data[l++] = (byte)keyBoardId;
        data[l++] = (byte)resCode;
        // errorStr must be non-null whenever resCode differs from resOk, or getBytes throws.
        if(resCode!=resOk){
            //String 中各字节按GBK编码
            byte[] bStr = new byte[0];
            try {
                bStr = errorStr.getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for(int j = 0; j < bStr.length;j++){//逐字节传送字符串
                data[l++] = bStr[j];
            }
            data[l++] = 0;//字符串结束符号
        }
        //把字节码截取到有效长度
        short[] d = new short[l];
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }

    @Override
    public void decode(short[] data, int idx, int len) {
            int ii = idx;

            // Only the keyboard id is consumed; resCode and errorStr keep the values set through
            // the setters and are used when the reply is encoded.
            keyBoardId = (data[ii++]);

    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
