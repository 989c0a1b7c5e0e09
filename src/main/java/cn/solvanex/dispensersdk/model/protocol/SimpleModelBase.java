/*
 * Base for commands whose reply is a keyboard id plus a result code. decode reads that pair and
 * reads an error string only when the code is not resOk. encode writes the same layout behind cmd,
 * which subclass constructors set. Subclasses that send other fields override encode.
 */
package cn.solvanex.dispensersdk.model.protocol;

import java.io.UnsupportedEncodingException;

public class SimpleModelBase extends DispenserModelBase {
    /**
     * Compared with resOk in both decode and encode to decide whether an error string is present.
     */
    private int resCode;
    protected int keyBoardId;
    private String errorStr;

    @Override
    public void decode(short[] data, int idx, int len) {
        int ii = idx;

        keyBoardId = (data[ii++]);
        resCode = (data[ii++]);

        // The error text is present only on failure; on success errorStr is not cleared and keeps
        // any earlier value.
        if(resCode!=resOk){
            int strLen = getStrLen(data,ii);
            errorStr = getStr(data,ii,strLen);
        }
    }
    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public int getKeyBoardId() {
        return keyBoardId;
    }

    public void setKeyBoardId(int keyBoardId) {
        this.keyBoardId = keyBoardId;
    }
    @Override
    public short[] encode() {
        int l = 0;
        // Fixed 256-element buffer: with cmd, keyboard id, result code and terminator taking 4, an
        // error string can use at most 252 GBK bytes.
        short[] data = new short[256];
        data[l++] = cmd;
        // (byte) keeps the low 8 bits, sign-extended: 200 is sent as -56, and 300 as 44.
        data[l++] = (byte)keyBoardId;
        data[l++] = (byte)resCode;
        // When resCode differs from resOk, errorStr must be set first, or getBytes is called on
        // null and throws.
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
        // A success reply trims to 3 elements: cmd, keyboard id, result code.
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }
}
