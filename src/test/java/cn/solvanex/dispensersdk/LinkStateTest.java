/*
 * Checks the link state the manager reports for a board. The board is online at its first answer
 * and offline once it goes silent; afterwards it is online again with a fresh settings callback.
 * Silence is made by stopping and then resuming the socat process for port 0.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class LinkStateTest extends BoardTestBase {
    @Test
    public void onlineAtTheFirstFrameOfflineWhenSilentThenTheHandshakeAgain() throws Exception {
        MainControlBoardStandIn board = board(0);
        // The array form of init takes a single listener object and the 100 ms argument, unlike
        // start() in the base class.
        MainControlBoardManger.init(RuntimeEnvironment.getApplication(), new int[]{0}, app, speechConfig(), 100);
        await(() -> app.last("onGetMainControlBoardSet") != null);
        assertEquals(EControlBoardStatus.cbsOnline, app.last("onStatusChange"));
        assertEquals(1, app.all("onStatusChange").size());

        socat("-STOP");
        try {
            await(() -> app.last("onStatusChange") == EControlBoardStatus.cbsOffline);
        } finally {
            // Resumed in finally, so that a time-out does not leave the socat pair stopped when
            // stopAll closes the boards.
            socat("-CONT");
        }
        int frames = board.frames().size();
        await(() -> app.all("onGetMainControlBoardSet").size() == 2);

        assertEquals(EControlBoardStatus.cbsOnline, app.last("onStatusChange"));
        // Three changes in all: online, offline, online.
        assertEquals(3, app.all("onStatusChange").size());
        awaitFrame(board, 0x29, frames);
    }

    /** Pauses or resumes the socat pair, so the board hears nothing and stays silent. */
    private void socat(String signal) throws Exception {
        // pkill -f matches the socat command line holding link=<temp dir>/board0, which ties the
        // signal to the board on port 0.
        new ProcessBuilder("pkill", signal, "-f", "link=" + dir.getRoot() + "/board0").start().waitFor();
    }
}
