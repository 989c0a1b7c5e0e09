/*
 * Tests how the SDK handles frames sent by a MainControlBoardStandIn. Each board-driven screen
 * must reach its own callback with its fields decoded and get an answer. Pass-through data must
 * split by channel, invoice data must go both ways, and an oil-name request must get the key
 * board's nozzle names. Each test starts the board, records the frame count after start-up, sends
 * payloads through the sent helper and then passes that count to awaitFrame to check the replies.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.protocol.ChooseNozzleModel;
import cn.solvanex.dispensersdk.model.protocol.ChoosePayTypeModel;
import cn.solvanex.dispensersdk.model.protocol.CompleteDataModel;
import cn.solvanex.dispensersdk.model.protocol.DataProxyModel;
import cn.solvanex.dispensersdk.model.protocol.GetInvoiceDataModel;
import cn.solvanex.dispensersdk.model.protocol.HomePageModel;
import cn.solvanex.dispensersdk.model.protocol.InsideCardReadyModel;
import cn.solvanex.dispensersdk.model.protocol.PresetDataModel;
import cn.solvanex.dispensersdk.model.protocol.RealDataModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel2;
import cn.solvanex.dispensersdk.model.protocol.ShowImgPageModel;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyModel;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class BoardMessageTest extends BoardTestBase {
    @Test
    public void boardDrivenScreensReachTheirCallbacksAndAreAcknowledged() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        // Strings in payloads end with a 0 byte, as 'T',0 and 'm',0 give the asserted title and
        // text, and the one button pairs key 0x48 with the caption OK. As the next three asserts
        // show, the same frame also updates nozzle 2 of the key board.
        ScreenDisplayModel dialog = (ScreenDisplayModel) sent(board, "onGetShowDisplayDialog",
                0x53, 1, 2, 4, 1, 1, 2, 'T', 0, 'm', 0, 1, 0x48, 'O', 'K', 0);
        assertEquals(ENozzleStatus.NozzleUp, keyBoard.getNozzle(2).getStatus());
        assertEquals(EPumpStatus.fueling, keyBoard.getNozzle(2).getPumpStatus());
        assertEquals(2, keyBoard.getSelectNozzleId());
        assertEquals("T", dialog.getTitle());
        assertEquals("m", dialog.getText());
        assertEquals("OK", dialog.getButtons()[0].getText());
        assertEquals(0x48, dialog.getButtons()[0].getKey());

        assertEquals(0x48, ((SoftKeyModel) sent(board, "onGetKey", 0x51, 1, 0x48)).getKey());
        SoftKeyDisplayModel softKey = (SoftKeyDisplayModel) sent(board, "onGetShowSoftKey", 0x52, 1, 0x31, 'T', 0, 'x', 0);
        assertEquals(0x31, softKey.getKey());
        assertEquals("x", softKey.getText());
        assertEquals(2, ((ChooseNozzleModel) sent(board, "onGetShowSelectNozzle", 0x56, 1, 2)).getNozzleNum());
        assertEquals(4, ((ChoosePayTypeModel) sent(board, "onGetShowSelectPayType", 0x57, 1, 2, 4)).getPayType());
        // The asserted numbers match four-byte big-endian fields: 0,0,3,0xE8 is 1000 and
        // 0,0,0x27,0x10 is 10000.
        PresetDataModel preset = (PresetDataModel) sent(board, "onGetShowPreset", 0x58, 1, 2, 4, 1, 0, 0, 3, 0xE8, 0, 0, 0x27, 0x10);
        assertEquals(1000, preset.getValue());
        assertEquals(10000, preset.getBalance());
        // The same reading applies here: 0,0,0,100 gives amount 100, 0x02,0xA8 gives real price
        // 680 and 0,0,1,0 gives balance 256.
        RealDataModel real = (RealDataModel) sent(board, "onGetRealData", 0x59, 1, 2, 4, 0, 0, 0, 100, 0, 0, 0, 13, 0x02, 0xA8, 0, 0, 1, 0);
        assertEquals(100, real.getNozzle().getAmount());
        assertEquals(680, real.getNozzle().getRealPrice());
        assertEquals(256, real.getNozzle().getBalance());
        CompleteDataModel complete = (CompleteDataModel) sent(board, "onGetCompleteData", 0x5A, 1, 2, 4, 0, 0, 0, 200, 0, 0, 0, 26, 0x02, 0xA8, 0, 0, 0, 0);
        assertEquals(26, complete.getNozzle().getQuantity());
        assertEquals(1, ((HomePageModel) sent(board, "onGetHomePage", 0x5B, 1)).getKeyBoardId());
        assertEquals(4, ((InsideCardReadyModel) sent(board, "onInsideCardReady", 0x5C, 1, 2, 4)).getPayTypeId());
        ShowImgPageModel img = (ShowImgPageModel) sent(board, "onGetShowImgPageDataModel", 0x5E, 1, 2, 4, 'i', 0, 't', 0);
        assertEquals("i", img.getImgName());
        assertEquals("t", img.getText());
        ScreenDisplayModel2 lines = (ScreenDisplayModel2) sent(board, "onGetShowDisplay2", 0x60, 1, 2, 2, 1, 'a', 0, 'b', 0);
        assertEquals(Arrays.asList("a", "b"), lines.getLines());
        assertEquals(1, lines.getSelectIndex());

        // Every board-driven screen above is answered with a three-value frame of its cmd, key
        // board 1 and 0.
        for (int cmd : new int[]{0x53, 0x51, 0x52, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B, 0x5C, 0x5E, 0x60}) {
            assertArrayEquals(new int[]{cmd, 1, 0}, awaitFrame(board, cmd, frames));
        }
    }

    @Test
    public void passThroughDataOnTheTransactionChannelIsAcknowledgedOthersGoToProxyData() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        // Channel 2 goes to onGetSinopecTransData with only the data bytes, and is answered with
        // cmd, key board and channel.
        byte[] data = (byte[]) sent(board, "onGetSinopecTransData", 0x55, 1, 2, 0xAA, 0xBB);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, data);
        assertArrayEquals(new int[]{0x55, 1, 2}, awaitFrame(board, 0x55, frames));

        // Channel 3 reaches onGetProxyData instead, and the count check below shows it did not
        // also reach the transaction callback.
        DataProxyModel proxy = (DataProxyModel) sent(board, "onGetProxyData", 0x55, 1, 3, 7);
        assertEquals(3, proxy.getChannel());
        assertArrayEquals(new byte[]{7}, proxy.getData());
        assertEquals(1, app.all("onGetSinopecTransData").size());

        frames = board.frames().size();
        // The frame that goes out has the cmd, key board 1, channel 3 and data layout that
        // DataProxyModel.encode writes.
        keyBoard.sendProxyData((byte) 3, new byte[]{9, 8}, 2);
        assertArrayEquals(new int[]{0x55, 1, 3, 9, 8}, awaitFrame(board, 0x55, frames));

        // two long frames sent at once from two threads reach the board whole, one after the other
        int before = board.frames().size();
        // Each frame is 3 + 200 = 203 values long, and the wait passes only when two such 0x55
        // frames arrive whole, so bytes interleaved between the two threads would not count.
        byte[] longData = new byte[200];
        Thread other = new Thread(() -> keyBoard.sendProxyData((byte) 4, longData, longData.length));
        other.start();
        keyBoard.sendProxyData((byte) 3, longData, longData.length);
        other.join();
        await(() -> {
            int whole = 0;
            for (int[] p : wholeFrames(board, before)) if (p[0] == 0x55 && p.length == 3 + longData.length) whole++;
            return whole == 2;
        });
    }

    @Test
    public void invoiceDataGoesBothWays() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        keyBoard.sendInvoiceData((byte) 2, (byte) 1, "u", "c");
        // The strings u and c are written zero-terminated after the key board id and the two byte
        // arguments.
        assertArrayEquals(new int[]{0x5D, 1, 2, 1, 'u', 0, 'c', 0}, awaitFrame(board, 0x5D, frames));

        GetInvoiceDataModel invoice = (GetInvoiceDataModel) sent(board, "onGetInvoiceDataModel",
                0x5D, 1, 2, 1, 0x80, 0x92, 0x02, 0xEE, 0, 0x03, 0xE8, 0, 0x1D, 0x4C);
        assertEquals(0x8092, invoice.getOilCode());
        assertEquals(750, invoice.getPrice());
        assertEquals(1000, invoice.getAmount());
        assertEquals(7500, invoice.getMoney());
        assertEquals(2, invoice.getRealKeyBoardId());
    }

    @Test
    public void theBoardAsksForOilNamesAndGetsTheKeyBoardsNozzleNames() throws Exception {
        MainControlBoardStandIn board = board(0);
        start(board);
        int frames = board.frames().size();

        board.send(0x5F, 1);
        int[] answer = awaitFrame(board, 0x5F, frames);

        // The names are compared as GBK bytes, the encoding used to build the expected reply.
        byte[] petrol = "92#汽油".getBytes("GBK");
        byte[] diesel = "+0#柴油".getBytes("GBK");
        // Five fixed values plus both names, and one extra slot. The last element is never
        // written, so Java's default 0 ends the diesel name just as the explicit 0 ends the petrol
        // name.
        int[] expected = new int[6 + petrol.length + diesel.length];
        int i = 0;
        expected[i++] = 0x5F;
        expected[i++] = 1;
        expected[i++] = 1;
        for (byte b : petrol) expected[i++] = b & 0xff;
        expected[i++] = 0;
        expected[i++] = 2;
        for (byte b : diesel) expected[i++] = b & 0xff;
        assertArrayEquals(expected, answer);
        // After the reply, onGetSetting must have fired exactly once, and the first board must
        // still list one key board.
        pause(300);
        assertEquals(1, app.all("onGetSetting").size());
        assertEquals(1, MainControlBoardManger.getInstance().getMainControlBoards().get(0).getKeyBoards().size());
    }

    /** Sends a board frame and returns the first argument of the callback it brings. */
    private Object sent(MainControlBoardStandIn board, String callback, int... payload) throws Exception {
        // Counting before sending lets the wait detect a new call even when the same callback
        // fired earlier in the test.
        int before = app.all(callback).size();
        board.send(payload);
        await(() -> app.all(callback).size() > before);
        pause(150);
        return app.last(callback);
    }
}
