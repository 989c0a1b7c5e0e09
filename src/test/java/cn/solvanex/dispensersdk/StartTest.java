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

        assertEquals(2, keyBoard.getNozzles().size());
        Nozzle petrol = keyBoard.getNozzle(1);
        assertEquals("92#汽油", petrol.getOilName());
        assertEquals("92", petrol.getShortName());
        assertEquals("8092", petrol.getOilCode());
        assertEquals(750, petrol.getPrice());
        assertEquals("+0#柴油", keyBoard.getNozzle(2).getOilName());
        assertEquals(680, keyBoard.getNozzle(2).getPrice());
        assertEquals(1, app.all("onGetMainControlBoardSet").size());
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
        assertEquals(first.getComId() == 3 ? 0 : 1, first.getId());
        assertEquals(second.getComId() == 3 ? 0 : 1, second.getId());
        assertEquals(1, first.getKeyBoards().size());

        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), coms, app, speechConfig(), 100);
        assertEquals(2, MainControlBoardManger.getInstance().getMainControlBoards().size());
    }

    @Test
    public void aPortThatWontOpenIsReportedWithItsName() throws Exception {
        MainControlBoard.setDeviceName(dir.getRoot() + "/ttyS");
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), 5, app, app, speechConfig());

        assertEquals(ErrorCode.baiduSpeechError, app.last("onErrorStatus"));
        assertTrue((String) app.all("onErrorStatus").get(0)[2], ((String) app.all("onErrorStatus").get(0)[2]).contains(dir.getRoot() + "/ttyS5"));
    }

    @Test
    public void freeInstanceStopsPollingAndClosesThePorts() throws Exception {
        MainControlBoardStandIn board = board(0);
        start(board);
        int openTerminals = openTerminals();

        MainControlBoardManger.freeInstance();
        pause(300);
        int frames = board.frames().size();
        pause(2500);

        assertEquals(frames, board.frames().size());
        assertEquals(openTerminals - 1, openTerminals());
        assertEquals("1.0.0.2", MainControlBoardManger.getVersion());
    }

    /** Pseudo-terminals this process holds open. */
    private static int openTerminals() throws Exception {
        int count = 0;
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
