/*
 * Drives the SDK against a simulated main control board over a serial link and checks that board
 * frames for status (0x34), transaction records (0x3C and board-sent 0x54) and real-time data
 * (0x35) update the KeyBoard model and reach the app callbacks. Each test records how many frames
 * the board has received before acting, so that awaitFrame only matches frames sent afterwards.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;
import cn.solvanex.dispensersdk.model.TransDataItem;
import cn.solvanex.dispensersdk.model.protocol.ReadRealDataModel;
import cn.solvanex.dispensersdk.model.protocol.ReadStatusModel;
import cn.solvanex.dispensersdk.model.protocol.TransDataModel;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatusTest extends BoardTestBase {
    /**
     * Transaction body after the four-byte header, as the asserts read it: amount 0x2710 = 10000,
     * quantity 0x05DC = 1500, price 0x02A8 = 680, totalizer 0x3039 = 12345, time 20 26 12 16 23 59
     * 00 read as the string "20261216235900", ttc 7, then card bytes 1 to 16 as its last 16
     * entries.
     */
    private static final int[] TRANS = {0, 0, 0x27, 0x10, 0, 0, 0x05, 0xDC, 0x02, 0xA8, 0, 0, 0x30, 0x39,
            0x20, 0x26, 0x12, 0x16, 0x23, 0x59, 0x00, 0, 0, 0, 7, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void aStatusWithAPendingTransactionUpdatesTheKeyBoardAndFetchesIt() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        board.send(0x34, 1, 2, 1, 4, 1, 2, 1, 1, 2, 2, 0, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        // Waits for the status naming nozzle 2 as holding the pending transaction, which should
        // lead the SDK to send the {0x3C, 1, 2} request checked below.
        await(() -> app.last("onStatus") != null && ((ReadStatusModel) app.last("onStatus")).getHasTransNozzleId() == 2);
        assertTrue(keyBoard.isHasTrans());
        assertTrue(keyBoard.isHasCard());
        assertEquals(1, keyBoard.getSelectNozzleId());
        assertEquals(4, keyBoard.getSelectPayTypeId());
        assertEquals(ENozzleStatus.NozzleUp, keyBoard.getNozzle(1).getStatus());
        assertEquals(EPumpStatus.fueling, keyBoard.getNozzle(1).getPumpStatus());
        assertEquals(EPumpStatus.endFuel, keyBoard.getNozzle(2).getPumpStatus());

        // the stand-in answers with no transaction (status 0, dropped), then the board sends one
        assertArrayEquals(new int[]{0x3C, 1, 2}, awaitFrame(board, 0x3C, frames));
        // Gives the board's automatic reply time to go out first, so the test's frame arrives as a
        // separate frame.
        pause(300);
        board.send(concat(new int[]{0x3C, 1, 2, 1}, TRANS));
        await(() -> app.last("onTransData") != null);
        TransDataItem item = ((TransDataModel) app.last("onTransData")).getTransDataItem();
        assertEquals(1, app.all("onTransData").size());
        assertEquals(2, item.getNozzleId());
        assertEquals(10000, item.getAmount());
        assertEquals(1500, item.getQuantity());
        assertEquals(680, item.getPrice());
        assertEquals(12345, item.getTotalizer());
        assertEquals("20261216235900", item.getTime());
        assertEquals(7, item.getTtc());
        // The nozzle's amount stays 0, so a transaction record does not write its amount into the
        // nozzle.
        assertEquals(0, keyBoard.getNozzle(2).getAmount());

        frames = board.frames().size();
        // The same body sent unprompted as 0x54 for nozzle 1 reaches onTransData a second time,
        // and the SDK answers with {0x54, 1, 0}.
        board.send(concat(new int[]{0x54, 1, 1, 1}, TRANS));
        await(() -> app.all("onTransData").size() == 2);
        assertEquals(1, ((TransDataModel) app.last("onTransData")).getTransDataItem().getNozzleId());
        assertArrayEquals(new int[]{0x54, 1, 0}, awaitFrame(board, 0x54, frames));
    }

    @Test
    public void aSaleWithoutACardNumberDoesNotTakeTheLastFramesCardNumber() throws Exception {
        MainControlBoardStandIn board = board(0);
        start(board);
        // Drops the last 16 entries, the card number, leaving a frame with no card bytes.
        int[] noCard = Arrays.copyOf(TRANS, TRANS.length - 16);
        byte[] card = new byte[16];
        for (int i = 0; i < 16; i++) card[i] = (byte) (i + 1);

        board.send(concat(new int[]{0x3C, 1, 2, 1}, TRANS));
        await(() -> app.all("onTransData").size() == 1);
        assertArrayEquals(card, ((TransDataModel) app.last("onTransData")).getTransDataItem().getCardNum());

        int frames = board.frames().size();
        board.send(concat(new int[]{0x54, 1, 2, 3}, noCard));
        await(() -> app.all("onTransData").size() == 2);
        // A frame without card bytes yields an all-zero card number rather than the 1 to 16 from
        // the previous frame.
        assertArrayEquals(new byte[16], ((TransDataModel) app.last("onTransData")).getTransDataItem().getCardNum());

        // Waits for the SDK's 0x54 reply, then pauses, so the next board frame does not run into
        // it.
        awaitFrame(board, 0x54, frames);
        pause(300);
        board.send(concat(new int[]{0x3C, 1, 1, 1}, noCard));
        await(() -> app.all("onTransData").size() == 3);
        TransDataItem item = ((TransDataModel) app.last("onTransData")).getTransDataItem();
        assertEquals(1, item.getNozzleId());
        assertArrayEquals(new byte[16], item.getCardNum());
    }

    @Test
    public void realTimeDataUpdatesTheNozzle() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        keyBoard.readRealData((byte) 1);
        assertArrayEquals(new int[]{0x35, 1, 1}, awaitFrame(board, 0x35, frames));
        pause(300);
        // After the header: amount 0x1388 = 5000, quantity 0x02EE = 750, price 0x02EF = 751,
        // balance 0x0186A0 = 100000.
        board.send(0x35, 1, 1, 1, 0, 0, 0x13, 0x88, 0, 0, 0x02, 0xEE, 0x02, 0xEF, 0, 1, 0x86, 0xA0);
        await(() -> app.last("onRealData") != null && ((ReadRealDataModel) app.last("onRealData")).getNozzles().size() == 1);

        Nozzle nozzle = keyBoard.getNozzle(1);
        assertEquals(5000, nozzle.getAmount());
        assertEquals(750, nozzle.getQuantity());
        assertEquals(751, nozzle.getRealPrice());
        assertEquals(100000, nozzle.getBalance());
        assertEquals(0, keyBoard.getNozzle(2).getAmount());
    }

    /**
     * Returns a followed by b in a new array, for example a frame header followed by TRANS; if
     * both are empty, the result is empty.
     */
    static int[] concat(int[] a, int[] b) {
        int[] c = new int[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
