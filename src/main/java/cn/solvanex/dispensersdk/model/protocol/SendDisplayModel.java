/*
 * Builds the outgoing frame that sets the key display. The frame holds the command, the keyboard
 * id and the item count, then for each DisplayItem its line id, its alignment ordinal and its GBK
 * text bytes followed by a zero. Each value is stored in a short holding one signed byte. Callers
 * fill the live list returned by getDisplayItems before calling encode.
 */
package cn.solvanex.dispensersdk.model.protocol;

import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.DisplayItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SendDisplayModel extends SimpleModelBase {
    /**
     * Mutable list shared with callers through the getter; encode sends the items in list order.
     */
    private List<DisplayItem> displayItems = new ArrayList<>();
    public SendDisplayModel(){
        this.cmd = DispenserControlDecoder.cmdSetKeyDisplay;

    }

    @Override
    public short[] encode() {
        int l = 0;
        short[] data = new short[256];
        data[l++] = cmd;
        data[l++] = (byte)keyBoardId;
        // Item count as one byte; it tells the receiver how many line/alignment/text groups
        // follow.
        data[l++] = (byte)displayItems.size();
        for(int i = 0 ;i<displayItems.size();i++){
            data[l++] = (byte)displayItems.get(i).getLineId();
            // Alignment is sent as the enum ordinal, so reordering the alignment constants changes
            // the value on the wire.
            data[l++] = (byte)displayItems.get(i).getAlignment().ordinal();
            //String 中各字节按GBK编码
            byte[] bStr = new byte[0];
            try {
                // If the charset lookup fails, bStr stays empty and only the terminator is sent
                // for this line.
                bStr = displayItems.get(i).getText().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for(int j = 0; j < bStr.length;j++){//逐字节传送字符串
                // A signed byte widened to short keeps its sign, so GBK bytes at 0x80 or above
                // arrive as negative shorts (0xB0 becomes -80); a text of "AB" gives 0x41, 0x42,
                // 0.
                data[l++] = bStr[j];
            }
            data[l++] = 0;//字符串结束符号
        }
        //把字节码截取到有效长度
        short[] d = new short[l];
        System.arraycopy(data, 0, d, 0, l);
        return d;
    }

    public List<DisplayItem> getDisplayItems() {
        return displayItems;
    }
}
