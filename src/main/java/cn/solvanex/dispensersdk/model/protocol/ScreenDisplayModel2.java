/*
 * Decodes a list-style screen: keyboard, selected nozzle, line count and selected index, then that
 * many strings.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;

import java.util.ArrayList;
import java.util.List;

public class ScreenDisplayModel2 extends SimpleResponseModel {
    private int selectNozzleId;
    private int lineCount;
    private int selectIndex;
    private ArrayList<String> lines;

    public ScreenDisplayModel2() {
        cmd = DispenserControlDecoder.cmdSoftDisplay2;
        lines = new ArrayList<String>();
    }

    public void decode(short[] rxData, int index, int DataLen) {
        int i = index;

        keyBoardId = rxData[i++];
        selectNozzleId = rxData[i++];
        lineCount = rxData[i++];
        selectIndex = rxData[i++];

        // Cleared in place, so the list returned by getLines changes on each decode.
        lines.clear();
        // Stops early at the end of the array, so the list may hold fewer lines than lineCount,
        // and callers should use the list size.
        for (int j = 0; j < lineCount && i < rxData.length; j++)
        {
            int strLen = getStrLen(rxData, i);
            lines.add(getStr(rxData, i, strLen));
            i += strLen;
        }
    }

    public int getSelectNozzleId() {
        return selectNozzleId;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public List<String> getLines() {
        return lines;
    }
}
