/*
 * Decodes a soft-key display request: keyboard id, key code, then a title string and a text
 * string. The reply is encoded by the inherited SimpleResponseModel.encode.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

public class SoftKeyDisplayModel extends SimpleResponseModel {
    private int key;

    public SoftKeyDisplayModel() {
        this.cmd = DispenserControlDecoder.cmdSoftKeyDisplay;

    }
    @Override
    public void decode(short[] data, int idx, int len) {
        int ii = idx;

        keyBoardId = (data[ii++]);
        key = data[ii++];

        int strLen = getStrLen(data,ii);
        title = getStr(data,ii,strLen);
        // Advances past the title so the text is read from where the title ends.
        ii += strLen;

        strLen = getStrLen(data,ii);
        text = getStr(data,ii,strLen);
        // Leaves ii after the text.
        ii += strLen;

    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    private String title;
    private String text;
}
