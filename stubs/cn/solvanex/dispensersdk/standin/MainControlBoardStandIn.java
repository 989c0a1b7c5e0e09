/*
 * Stand-in for the dispenser's main control board (a device), for tests and the example. It makes
 * a socat pseudo-terminal pair for port N (DIR/ttySN for the SDK, DIR/boardN for itself), opens
 * its end with the SDK's own SimpleCommTransfer and FCFCFCDecoder, keeps every frame it receives,
 * and answers the SDK's requests below 0x50: 0x29 with price width 2 and 2 decimals, 0x30 with
 * key board 1 of two nozzles, 0x34 with both nozzles idle and no transaction, 0x3C with no
 * transaction, and 0x32, 0x33, 0x35, 0x36, 0x38 to 0x3B and 0x3D to 0x40 with the key board id
 * and result 0. It leaves 0x31, 0x55, 0x5D and the SDK's replies (0x50 and up) unanswered.
 * send() sends any payload as a board-sent frame.
 */
package cn.solvanex.dispensersdk.standin;

import cn.solvanex.dispensersdk.decoder.FCFCFCDecoder;
import cn.solvanex.dispensersdk.transfer.serial.SimpleCommTransfer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainControlBoardStandIn {
    /** Nozzle 1: 92# petrol at 7.50; nozzle 2: 0# diesel at 6.80. */
    private static final short[] LAYOUT = {0x30, 1, 1, 2, 1, 0x80, 0x92, 0x02, 0xEE, 2, 0x70, 0x00, 0x02, 0xA8};

    private final Process socat;
    private final SimpleCommTransfer transfer;
    private final FCFCFCDecoder decoder;
    private final List<byte[]> frames = new ArrayList<>();
    private final ExecutorService answers = Executors.newSingleThreadExecutor();

    public MainControlBoardStandIn(File dir, int port) throws IOException, InterruptedException {
        File board = new File(dir, "board" + port);
        File sdkEnd = new File(dir, "ttyS" + port);
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + sdkEnd, "pty,raw,echo=0,link=" + board)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 100 && !(board.exists() && sdkEnd.exists()); i++) {
            Thread.sleep(20);
        }
        transfer = new SimpleCommTransfer(board.getPath());
        transfer.setName("BOARD" + port);
        // more than the SDK's 50 ms read time-out between frames, so each arrives alone
        transfer.setWriteTimeOut(120);
        decoder = new FCFCFCDecoder() {
            @Override
            protected void decodeData(byte[] data, int size) {
                byte[] frame = new byte[size];
                System.arraycopy(data, 0, frame, 0, size);
                synchronized (frames) {
                    frames.add(frame);
                }
                super.decodeData(data, size);
            }

            @Override
            protected void OnReceiveCmd(short cmd, final short[] data, int len) {
                final short[] request = new short[]{data[0], data[1], data[2]};
                // answered on another thread: a send waits out the gap, and reading must go on meanwhile
                answers.execute(new Runnable() {
                    @Override
                    public void run() {
                        answer(request);
                    }
                });
            }
        };
        decoder.setDataTransfer(transfer);
        transfer.addDecoder(decoder);
        transfer.open();
    }

    private void answer(short[] request) {
        short cmd = request[0];
        short keyBoardId = request[1];
        switch (cmd) {
            case 0x29:
                send(0x29, 2, 2, 2, 2);
                break;
            case 0x30:
                send(LAYOUT);
                break;
            case 0x34:
                send(0x34, keyBoardId, 255, 0, 0, 0, 2, 1, 0, 0, 2, 0, 0);
                break;
            case 0x3C:
                send(0x3C, keyBoardId, request[2], 0);
                break;
            case 0x32: case 0x33: case 0x35: case 0x36: case 0x38: case 0x39: case 0x3A:
            case 0x3B: case 0x3D: case 0x3E: case 0x3F: case 0x40:
                send(cmd, keyBoardId, 0);
                break;
            default:
                break;
        }
    }

    /** Sends a payload (subcommand first) as a board-sent 0xEC frame. */
    public void send(int... payload) {
        short[] data = new short[payload.length];
        for (int i = 0; i < payload.length; i++) {
            data[i] = (short) payload[i];
        }
        send(data);
    }

    private void send(short[] payload) {
        decoder.SendCmd(payload, payload.length, (byte) 0xEC);
    }

    /** Every frame received so far, as the bytes arrived: FC FC FC EC len(2) payload CRC(2). */
    public List<byte[]> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    public void close() {
        answers.shutdownNow();
        transfer.close();
        socat.destroy();
    }
}
