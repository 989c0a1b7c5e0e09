/*
 * Checks start-up and shutdown of the SDK against boards on socat pairs. Settings turn into key
 * boards and nozzles, and several ports give one board each. Repeated start and init must not
 * double threads or decoders, and a port that will not open is reported. freeInstance must end
 * polling and close the ports and threads. Counting helpers read the live threads and the
 * process's open pseudo-terminals.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends BoardTestBase {
    @Test
    public void initOnOnePortBuildsKeyBoardsFromTheBoardsSettingsThenPolls() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = start(board);

        // Nozzle names, short names, codes and prices come from the settings the board sends at
        // start-up: code 8092 gives "92#汽油" and price 750.
        assertEquals(2, keyBoard.getNozzles().size());
        Nozzle petrol = keyBoard.getNozzle(1);
        assertEquals("92#汽油", petrol.getOilName());
        assertEquals("92", petrol.getShortName());
        assertEquals("8092", petrol.getOilCode());
        assertEquals(750, petrol.getPrice());
        assertEquals("+0#柴油", keyBoard.getNozzle(2).getOilName());
        assertEquals(680, keyBoard.getNozzle(2).getPrice());
        assertEquals(1, app.all("onGetMainControlBoardSet").size());
        // Polling starts without any further call: a 0x34 frame for key board 1 is found among all
        // frames from the first one on.
        assertEquals(1, awaitFrame(board, 0x34, 0)[1]);
    }

    @Test
    public void initOnSeveralPortsStartsOneBoardEachAndReusesAStartedPort() throws Exception {
        board(3);
        board(4);
        int[] coms = {3, 4};
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), coms, app, speechConfig(), 100);
        await(() -> app.all("onGetMainControlBoardSet").size() == 2);

        MainControlBoard first = (MainControlBoard) app.all("onGetMainControlBoardSet").get(0)[1];
        MainControlBoard second = (MainControlBoard) app.all("onGetMainControlBoardSet").get(1)[1];
        // Callback order may vary, so ids are checked by port: port 3, first in coms, gets id 0,
        // and port 4 gets id 1.
        assertEquals(first.getComId() == 3 ? 0 : 1, first.getId());
        assertEquals(second.getComId() == 3 ? 0 : 1, second.getId());
        assertEquals(1, first.getKeyBoards().size());

        // A second init with the same ports keeps two boards rather than adding two more.
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), coms, app, speechConfig(), 100);
        assertEquals(2, MainControlBoardManger.getInstance().getMainControlBoards().size());
    }

    @Test
    public void startingAgainLeavesOnePollingThread() throws Exception {
        MainControlBoardStandIn board = board(0);
        start(board);
        // Starts polling again with 500 ms; a second polling thread would double the 0x34 frames
        // counted below.
        MainControlBoardManger.getInstance().getMainControlBoards().get(0).start(500);
        int frames = board.frames().size();
        pause(3000);

        int polls = 0;
        // wholeFrames is used because polls may arrive split or joined in the reads.
        for (int[] p : wholeFrames(board, frames)) if (p[0] == 0x34) polls++;
        // one thread polls about 6 times in 3 s, two would poll about 12 times
        assertTrue("polls " + polls, polls >= 4 && polls <= 8);
    }

    @Test
    public void aBoardWithoutAListenerCanMoveToAnotherPortKeepingTheLineSettings() throws Exception {
        board(0);
        MainControlBoardStandIn other = board(1);
        // The board is built directly and init gets null as its second argument, so only the app's
        // dispenser messages are recorded.
        MainControlBoard mainControlBoard = new MainControlBoard();
        mainControlBoard.setDispenserMessage(app);
        mainControlBoard.init(0, null);
        mainControlBoard.start(1000);
        try {
            await(() -> app.last("onGetSetting") != null);
            // Moves to port 1 and then inits port 1 again; the board on port 1 must start
            // receiving polls.
            mainControlBoard.init(1, null);
            mainControlBoard.init(1, null);
            awaitFrame(other, 0x34, 0);

            // the 100 ms write gap of the first init holds on the new port too
            long started = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) mainControlBoard.beep((byte) 1);
            long took = System.currentTimeMillis() - started;
            // Three writes with a 100 ms gap between them need at least two gaps, so at least 200
            // ms.
            assertTrue("took " + took, took >= 200);

            // a second init on the same port decodes each frame once
            other.send(0x5B, 1);
            await(() -> app.last("onGetHomePage") != null);
            pause(500);
            // Exactly one home page callback after 500 ms; two decoders on the port would report
            // the 0x5B frame twice.
            assertEquals(1, app.all("onGetHomePage").size());
        } finally {
            // This board was not made by the manager, so the test stops and frees it itself.
            mainControlBoard.stop();
            mainControlBoard.free();
        }
    }

    @Test
    public void aPortThatWontOpenIsReportedWithItsName() throws Exception {
        MainControlBoard.setDeviceName(dir.getRoot() + "/ttyS");
        // No board was made for port 5, so the device file <temp dir>/ttyS5 does not exist and the
        // port fails to open.
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), 5, app, app, speechConfig());

        assertEquals(ErrorCode.baiduSpeechError, app.last("onErrorStatus"));
        // The error text carries the full device path: the setDeviceName prefix plus the port
        // number.
        assertTrue((String) app.all("onErrorStatus").get(0)[2], ((String) app.all("onErrorStatus").get(0)[2]).contains(dir.getRoot() + "/ttyS5"));
    }

    @Test
    public void freeInstanceStopsPollingAndClosesThePorts() throws Exception {
        MainControlBoardStandIn board = board(0);
        start(board);
        int openTerminals = openTerminals();
        int engines = threads("NonBlockSyntherizer-thread");
        int readers = threads("SimpleCommTransfer$ReadThread");

        MainControlBoardManger.freeInstance();
        // The 300 ms pause lets a poll already in flight finish before the frame count is taken;
        // the following 2.5 s without a new frame show that polling stopped.
        pause(300);
        int frames = board.frames().size();
        pause(2500);

        assertEquals(frames, board.frames().size());
        // One pseudo-terminal fewer: the SDK's end of the socat pair was closed.
        assertEquals(openTerminals - 1, openTerminals());
        // the speech engine's thread and the port's read thread have ended
        assertTrue(threads("NonBlockSyntherizer-thread") < engines);
        assertTrue(threads("SimpleCommTransfer$ReadThread") < readers);
        assertEquals("1.0.0.2", MainControlBoardManger.getVersion());
    }

    /** Live threads with this name or class name. */
    private static int threads(String name) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches by class name too, because the read thread is found by its class name suffix
            // rather than a thread name.
            if (thread.isAlive() && (thread.getName().equals(name) || thread.getClass().getName().endsWith(name))) count++;
        }
        return count;
    }

    /** Pseudo-terminals this process holds open. */
    private static int openTerminals() throws Exception {
        int count = 0;
        // Each entry of /proc/self/fd is a symbolic link to what the descriptor holds;
        // pseudo-terminals resolve under /dev/pts/.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith("/dev/pts/")) count++;
            } catch (Exception e) {
                // closed while listing
            }
        }
        return count;
    }
}
