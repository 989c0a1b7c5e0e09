package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;
import cn.solvanex.dispensersdk.transfer.DataTransfer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Starts the SDK the way an app does, against board stand-ins on socat pairs. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTestBase {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    protected final Recorder app = new Recorder();
    private final List<MainControlBoardStandIn> boards = new ArrayList<>();

    protected static BaiduSpeechConfig speechConfig() {
        return new BaiduSpeechConfig("app-id", "app-key", "secret-key");
    }

    protected MainControlBoardStandIn board(int port) throws Exception {
        MainControlBoard.setDeviceName(dir.getRoot() + "/ttyS");
        MainControlBoardStandIn board = new MainControlBoardStandIn(dir.getRoot(), port);
        boards.add(board);
        return board;
    }

    /** Single-port init on port 0; returns key board 1 once the settings have arrived. */
    protected KeyBoard start(MainControlBoardStandIn board) throws Exception {
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), 0, app, app, speechConfig());
        await(() -> app.last("onGetSetting") != null);
        return MainControlBoardManger.getInstance().getMainControlBoards().get(0).getKeyBoard(1);
    }

    /** Idles the main looper, where the SDK's handlers run, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Waits for the next frame of this subcommand the board receives after `after` frames; returns its payload. */
    protected static int[] awaitFrame(MainControlBoardStandIn board, int cmd, int after) throws Exception {
        final int[][] found = new int[1][];
        await(() -> {
            List<byte[]> frames = board.frames();
            for (int i = after; i < frames.size(); i++) {
                int[] p = payload(frames.get(i));
                if (p.length > 0 && p[0] == cmd) {
                    found[0] = p;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static int[] payload(byte[] frame) {
        int len = frame.length < 8 ? 0 : ((frame[4] & 0xff) << 8 | (frame[5] & 0xff));
        int[] p = new int[Math.min(len, frame.length - 8)];
        for (int i = 0; i < p.length; i++) p[i] = frame[6 + i] & 0xff;
        return p;
    }

    /** Payloads of the whole frames (good CRC) in the bytes the board received after `after` reads, however they were split. */
    protected static List<int[]> wholeFrames(MainControlBoardStandIn board, int after) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        List<byte[]> frames = board.frames();
        for (int i = after; i < frames.size(); i++) stream.write(frames.get(i), 0, frames.get(i).length);
        byte[] b = stream.toByteArray();
        List<int[]> found = new ArrayList<>();
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] != (byte) 0xFC || b[i + 1] != (byte) 0xFC || b[i + 2] != (byte) 0xFC) continue;
            int len = (b[i + 4] & 0xff) << 8 | (b[i + 5] & 0xff);
            if (i + 8 + len > b.length) continue;
            byte[] p = Arrays.copyOfRange(b, i + 6, i + 6 + len);
            if (DataTransfer.CRC16(0, p) != ((b[i + 6 + len] & 0xff) << 8 | (b[i + 7 + len] & 0xff))) continue;
            found.add(payload(Arrays.copyOfRange(b, i, i + 8 + len)));
            i += 7 + len;
        }
        return found;
    }

    /** Idles the main looper for a while (less than await's time-out). */
    protected static void pause(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    @After
    public void stopAll() {
        MainControlBoardManger.freeInstance();
        for (MainControlBoardStandIn board : boards) board.close();
    }
}
