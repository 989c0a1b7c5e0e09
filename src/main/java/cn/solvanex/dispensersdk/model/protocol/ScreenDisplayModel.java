/*
 * Decodes a screen to show for a keyboard. The reply gives the selected nozzle, payment type, card
 * status, and nozzle and pump status codes. Then come title and body strings, then a count of
 * buttons, each with a key code and a label. Status codes map to enum constants by ordinal;
 * anything out of range becomes the unknown constant, which is also the value before the first
 * decode.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.ENozzleStatus;
import cn.solvanex.dispensersdk.EPumpStatus;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.KeyButton;

public class ScreenDisplayModel extends SimpleResponseModel {
    private String title;
    private String text;
    private int buttonCount;
    private KeyButton[] keyButtons;
    private int selectNozzleId;
    private int selectPayType;
    private int cardStatus;
    private ENozzleStatus nozzleStatus;
    private EPumpStatus pumpStatus;

    public ScreenDisplayModel() {
        cmd = DispenserControlDecoder.cmdSoftDisplay;
        nozzleStatus = ENozzleStatus.NozzleUnknown;
        pumpStatus = EPumpStatus.unKnown;
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        selectNozzleId = rxData[i++];
        selectPayType = rxData[i++];
        cardStatus = rxData[i++];
        int nzStatus = rxData[i++];
        int pStatus = rxData[i++];

        ENozzleStatus[] nozzleStatusValues = ENozzleStatus.values();
        // Example: code 2 picks the third ENozzleStatus constant, while -1, or a code equal to the
        // constant count, gives NozzleUnknown.
        nozzleStatus = (nzStatus >= 0 && nzStatus < nozzleStatusValues.length)
                ? nozzleStatusValues[nzStatus] : ENozzleStatus.NozzleUnknown;
        EPumpStatus[] pumpStatusValues = EPumpStatus.values();
        pumpStatus = (pStatus >= 0 && pStatus < pumpStatusValues.length)
                ? pumpStatusValues[pStatus] : EPumpStatus.unKnown;

        // Each string's length comes from the base helper, and the next field starts at i plus
        // that length.
        int strLen = getStrLen(rxData, i);
        title = getStr(rxData, i, strLen);
        i += strLen;

        strLen = getStrLen(rxData, i);
        text = getStr(rxData, i, strLen);
        i += strLen;

        // The count comes straight from the data and sizes a new array on each decode, so an array
        // obtained earlier from getButtons is left unchanged.
        buttonCount = rxData[i++];
        keyButtons = new KeyButton[buttonCount];
        for (int j = 0; j < buttonCount; j++)
        {
            keyButtons[j] = new KeyButton();

            keyButtons[j].setKey(rxData[i++]);

            strLen = getStrLen(rxData, i);
            keyButtons[j].setText(getStr(rxData, i, strLen));
            i += strLen;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getButtonCount() {
        return buttonCount;
    }

    public KeyButton[] getButtons() {
        return keyButtons;
    }

    public int getSelectNozzleId() {
        return selectNozzleId;
    }

    public int getSelectPayType() {
        return selectPayType;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public ENozzleStatus getNozzleStatus()
    {
        return nozzleStatus;
    }

    public EPumpStatus getPumpStatus() {
        return pumpStatus;
    }
}
