/*
 * Drives a started key board's commands and checks both the frames the board receives and the
 * callbacks the app gets. Each test first notes how many frames the board already holds and then
 * searches only the frames after that count, which skips start-up and polling frames. Pay types
 * are seeded through a static setter before start and reset in finally. Fuelling commands, display
 * text and printing are checked byte by byte against the payloads, and replies are matched by
 * subcommand in the Recorder's onCmdResponse entries.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.DisplayItem;
import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.PayType;
import cn.solvanex.dispensersdk.model.protocol.PayTypesModel;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeyBoardCommandTest extends BoardTestBase {
    @Test
    public void payTypesAreSeededMergedAndSentBack() throws Exception {
        MainControlBoardStandIn board = board(0);
        // The setter is static, so the value outlives the test; the finally block empties it again
        // so later tests start without seeded pay types.
        MainControlBoard.setPayTypesModel(Arrays.asList(payType(1, "IC"), payType(4, "Cash")));
        try {
            KeyBoard keyBoard = start(board);
            assertEquals(2, keyBoard.getPayTypes().size());
            int frames = board.frames().size();

            // Payload: subcommand, key board 1, count 2, then id 4 named "X" and id 7 named "We",
            // each name ended by 0.
            board.send(0x31, 1, 2, 4, 'X', 0, 7, 'W', 'e', 0);
            await(() -> app.last("onGetPayType") != null);
            assertEquals(2, ((PayTypesModel) app.last("onGetPayType")).getPayTypes().size());
            // Merging gives three types: ids 1 and 4 from the seed plus id 7; id 4 keeps the
            // seeded name "Cash" rather than "X".
            assertEquals(3, keyBoard.getPayTypes().size());
            assertEquals("Cash", keyBoard.getPayType(4).getName());
            assertEquals("We", keyBoard.getPayType(7).getName());
            // The frame sent back carries the seeded list: count 2, then id 1 "IC" and id 4
            // "Cash", each name with a terminating 0.
            assertArrayEquals(new int[]{0x31, 1, 2, 1, 'I', 'C', 0, 4, 'C', 'a', 's', 'h', 0}, awaitFrame(board, 0x31, frames));
        } finally {
            MainControlBoard.setPayTypesModel(new ArrayList<PayType>());
        }
    }

    @Test
    public void fuellingCommandsGoOutAndTheirRepliesReachTheApp() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        keyBoard.preset(1, 1, 1000);
        keyBoard.startFueling((byte) 1);
        keyBoard.delTransData((byte) 1, 0x01020304);
        keyBoard.selectNozzle((byte) 2);
        keyBoard.selectPayType((byte) 2, (byte) 4);
        keyBoard.stopFuel((byte) 2);
        keyBoard.getTransData((byte) 2);
        keyBoard.finishedNetPay(2, 4, 0, "OK");
        keyBoard.keyPress(0x48);
        keyBoard.beep();

        // A whole frame: three 0xFC bytes, type 0xEC, length 0x0008, the payload, then the CRC.
        // The preset amount 1000 appears as 0x03 0xE8, high byte first.
        assertFrame(board, frames, 0xFC, 0xFC, 0xFC, 0xEC, 0, 8, 0x39, 1, 1, 1, 0, 0, 0x03, 0xE8, 0x11, 0xEF);
        assertFrame(board, frames, 0xFC, 0xFC, 0xFC, 0xEC, 0, 3, 0x3A, 1, 1, 0x5D, 0xE0);
        // delTransData puts the 32-bit value 0x01020304 high byte first, after the subcommand, key
        // board and nozzle bytes.
        assertFrame(board, frames, 0xFC, 0xFC, 0xFC, 0xEC, 0, 7, 0x3D, 1, 1, 1, 2, 3, 4, 0xDD, 0x71);
        assertArrayEquals(new int[]{0x32, 1, 2}, awaitFrame(board, 0x32, frames));
        assertArrayEquals(new int[]{0x33, 1, 2, 4}, awaitFrame(board, 0x33, frames));
        assertArrayEquals(new int[]{0x3B, 1, 2}, awaitFrame(board, 0x3B, frames));
        assertArrayEquals(new int[]{0x3C, 1, 2}, awaitFrame(board, 0x3C, frames));
        assertArrayEquals(new int[]{0x40, 1, 2, 4, 0, 'O', 'K', 0}, awaitFrame(board, 0x40, frames));
        assertArrayEquals(new int[]{0x3F, 1, 0x48}, awaitFrame(board, 0x3F, frames));
        assertArrayEquals(new int[]{0x38, 1, '2'}, awaitFrame(board, 0x38, frames));
        // 0x3C from getTransData is left out of this list. Each of the nine subcommands here must
        // draw exactly one onCmdResponse, which matches the nine onSimpleCmdResponse calls.
        for (int cmd : new int[]{0x39, 0x3A, 0x3D, 0x32, 0x33, 0x3B, 0x40, 0x3F, 0x38}) {
            await(() -> replies(cmd) == 1);
        }
        assertEquals(9, app.all("onSimpleCmdResponse").size());

        // A reply frame: subcommand 0x3A, key board 1, error code 2 and the text "No" ended by 0.
        // It becomes the second 0x3A response.
        board.send(0x3A, 1, 2, 'N', 'o', 0);
        await(() -> replies(0x3A) == 2);
        // Recorder stores onCmdResponse as cmd, key board id, error code, text, which is why the
        // expected array has 0x3A before 1.
        Object[] reply = app.all("onCmdResponse").get(app.all("onCmdResponse").size() - 1);
        assertArrayEquals(new Object[]{"onCmdResponse", 0x3A, 1, 2, "No"}, reply);
    }

    @Test
    public void displayTextSendsAtMostFourLines() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();

        // Five lines are given, but the frame's count byte is 4 and line "e" is absent. Each line
        // goes out as line id, the value 1, the text and a 0.
        keyBoard.dispenserShowText(new String[]{"a", "b", "c", "d", "e"});
        assertArrayEquals(new int[]{0x36, 1, 4, 0, 1, 'a', 0, 1, 1, 'b', 0, 2, 1, 'c', 0, 3, 1, 'd', 0},
                awaitFrame(board, 0x36, frames));

        frames = board.frames().size();
        DisplayItem item = new DisplayItem();
        item.setLineId(3);
        item.setAlignment(EAlignment.alRight);
        item.setText("z");
        keyBoard.dispenserShowText(new DisplayItem[]{item});
        // alRight is sent as 2, and the line id 3 is kept as set.
        assertArrayEquals(new int[]{0x36, 1, 1, 3, 2, 'z', 0}, awaitFrame(board, 0x36, frames));
    }

    @Test
    public void printingSendsChunksOfAtMost54BytesEachAfterTheBoardsAnswer() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);
        int frames = board.frames().size();
        StringBuilder text = new StringBuilder();
        // 30 two-byte characters make 60 bytes, which are sent as one chunk of 54 and one of 6.
        for (int i = 0; i < 30; i++) text.append("油");

        long started = System.currentTimeMillis();
        keyBoard.print(text.toString());
        long took = System.currentTimeMillis() - started;

        await(() -> prints(board, frames).size() == 3);
        List<int[]> prints = prints(board, frames);
        // The first 0x3E packet carries only fixed printer control bytes, before any text.
        assertArrayEquals(new int[]{0x3E, 1, 0x1b, 0x40, 0x1c, 0x26, 0x1b, 0x51, 0, 0x1b, 0x6c, 0}, prints.get(0));
        // The 2 accounts for the subcommand and key board bytes ahead of the data.
        assertEquals(2 + 54, prints.get(1).length);
        assertEquals(2 + 6, prints.get(2).length);
        assertEquals(0xD3, prints.get(1)[2]);
        // each packet went out on the board's answer, not after the 1 s time-outs (2 s for the two chunks)
        assertTrue("took " + took, took < 1900);

        int before = board.frames().size();
        keyBoard.cutPaper();
        // cutPaper gives one packet and printQrCode gives three: a control sequence, the text "Q",
        // then a single 0.
        keyBoard.printQrCode("Q");
        await(() -> prints(board, before).size() == 4);
        prints = prints(board, before);
        assertArrayEquals(new int[]{0x3E, 1, 0x20, 0x1d, 0x56, 0x01}, prints.get(0));
        assertArrayEquals(new int[]{0x3E, 1, 0x1D, 108, 0, 8}, prints.get(1));
        assertArrayEquals(new int[]{0x3E, 1, 'Q'}, prints.get(2));
        assertArrayEquals(new int[]{0x3E, 1, 0}, prints.get(3));

        // raw printer data longer than one 256-byte buffer goes out whole
        int beforeRaw = board.frames().size();
        byte[] raw = new byte[300];
        Arrays.fill(raw, (byte) 'x');
        keyBoard.sendDataToPrinter(raw, raw.length);
        await(() -> {
            // wholeFrames joins the reads before parsing, because a frame of 300 data bytes may
            // arrive split. p[301] is the last data byte after the two leading bytes.
            for (int[] p : wholeFrames(board, beforeRaw)) if (p[0] == 0x3E) return p.length == 2 + raw.length && p[301] == 'x';
            return false;
        });
    }

    /**
     * Treats each received read as one frame, in order, and keeps the payloads whose subcommand is
     * 0x3E.
     */
    private static List<int[]> prints(MainControlBoardStandIn board, int after) {
        List<int[]> found = new ArrayList<>();
        List<byte[]> frames = board.frames();
        for (int i = after; i < frames.size(); i++) {
            if (payload(frames.get(i))[0] == 0x3E) found.add(payload(frames.get(i)));
        }
        return found;
    }

    /**
     * Counts onCmdResponse entries for one subcommand; index 1 holds the cmd because of the
     * Recorder's argument order.
     */
    private int replies(int cmd) {
        int n = 0;
        for (Object[] e : app.all("onCmdResponse")) if ((Integer) e[1] == cmd) n++;
        return n;
    }

    /**
     * Compares whole frames, header, length and CRC included, and waits until a matching frame
     * appears after the given count.
     */
    private static void assertFrame(MainControlBoardStandIn board, int after, int... bytes) throws Exception {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) frame[i] = (byte) bytes[i];
        await(() -> {
            List<byte[]> frames = board.frames();
            for (int i = after; i < frames.size(); i++) if (Arrays.equals(frame, frames.get(i))) return true;
            return false;
        });
    }

    private static PayType payType(int id, String name) {
        PayType payType = new PayType();
        payType.setId(id);
        payType.setName(name);
        return payType;
    }
}
