/*
 * Decodes a show-image-page request: keyboard id, nozzle id and pay type id, then two strings, the
 * image name and the text, read through getStrLen and getStr. Unlike SimpleModelBase, decode reads
 * no result code. The reply is encoded by the inherited SimpleResponseModel.encode, using this
 * object's keyboard id, result code and error string.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class ShowImgPageModel extends SimpleResponseModel {

    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }

    private int payTypeId;
    private int nozzleId;
    private String imgName;

    public String getText() {
        return text;
    }

    private String text;
    public ShowImgPageModel() {
        this.cmd = DispenserControlDecoder.cmdGetShowImgPageData;
    }


    public int getNozzleId() {
        return nozzleId;
    }

    public void setNozzleId(int nozzleId) {
        this.nozzleId = nozzleId;
    }


    @Override
    public void decode(short[] data, int idx, int len) {
        int ii = idx;

        // Three single-element fields in fixed order; ii then points at the first string.
        keyBoardId = (data[ii++]);
        nozzleId = (data[ii++]);
        payTypeId = (data[ii++]);

        int strLen = getStrLen(data,ii);
        imgName = getStr(data,ii,strLen);
        // Moves ii past the image name by the length getStrLen reported, so the text is read from
        // where the name ends.
        ii += strLen;

        strLen = getStrLen(data,ii);
        text = getStr(data,ii,strLen);

    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
