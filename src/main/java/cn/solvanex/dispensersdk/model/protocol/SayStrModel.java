/*
 * Decodes a request to speak text: keyboard id, sound type and play type as single elements, then
 * a string whose length the base helper finds. The setters let callers change any field after
 * decoding.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

/*
 * 播放文字语音
 */
public class SayStrModel extends SimpleResponseModel {
    private int soundType;
    private int playType;
    private String soundStr;

    public SayStrModel() {
        cmd = DispenserControlDecoder.cmdSay;
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        soundType = rxData[i++];
        playType = rxData[i++];
        int strLen = getStrLen(rxData, i);
        // The text is the last field, so i is not moved past it.
        soundStr = getStr(rxData, i, strLen);
    }

    public int getSoundType() {
        return soundType;
    }

    public int getPlayType() {
        return playType;
    }

    public String getSoundStr() {
        return soundStr;
    }
    public void setSoundStr(String soundStr) {
        this.soundStr = soundStr;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }
}
