/*
 * Runs as a Robolectric test that acts as the app: it starts the SDK against a
 * MainControlBoardStandIn in a temporary directory, receives every board and dispenser callback
 * itself and prints each one as an [app] line. The test thread waits on two volatile fields that
 * callbacks fill: keyBoard, set when the board set arrives, and quiet, set when the playback
 * listener reports a non-zero audio id. Between those waits it drives key board 1 through display,
 * preset, fuelling, stop, real-data read, printing and speech. The finally block frees the SDK
 * before closing the board.
 */
package cn.solvanex.dispensersdk.example;

import cn.solvanex.dispensersdk.EControlBoardStatus;
import cn.solvanex.dispensersdk.IDispenserMessageListener;
import cn.solvanex.dispensersdk.IMainControlBoardMsgListener;
import cn.solvanex.dispensersdk.MainControlBoard;
import cn.solvanex.dispensersdk.MainControlBoardManger;
import cn.solvanex.dispensersdk.decoder.DataDecoder;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;
import cn.solvanex.dispensersdk.model.protocol.*;
import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Plays an app's part: starts the SDK on port 0 against the board stand-in, prints every callback,
 * then drives key board 1 through a fuelling and speaks a prompt. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class DispenserExample implements IMainControlBoardMsgListener, IDispenserMessageListener {
    /**
     * Written by onGetMainControlBoardSet and polled by the test thread, hence volatile; it is
     * null until the board set arrives.
     */
    private volatile KeyBoard keyBoard;
    /**
     * Set only by say when it prints exactly "playback: quiet", which ends the final wait early.
     */
    private volatile boolean quiet;

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("dispenser").toFile();
        MainControlBoardStandIn board = new MainControlBoardStandIn(dir, 0);
        // Set before init, and pointed into the same directory the MainControlBoardStandIn was
        // created with.
        MainControlBoard.setDeviceName(dir + "/ttyS");
        try {
            // This object is passed as both listeners, so every callback below is a method of this
            // class.
            MainControlBoardManger.init(RuntimeEnvironment.getApplication(), 0, this, this,
                    new BaiduSpeechConfig("app-id", "app-key", "secret-key"));
            MainControlBoardManger.setSpeakerVolume(8);
            // audioId 0 prints "playing" and any other value prints "quiet"; say matches that
            // exact text, so changing it would leave the last wait running its full length.
            MainControlBoardManger.getInstance().setPlayAudioListener(
                    audioId -> say("playback: " + (audioId == 0 ? "playing" : "quiet")));
            while (keyBoard == null) idle(10);

            // Reached only after the loop above has seen keyBoard set; that loop has no limit, so
            // it keeps waiting for as long as the board set does not arrive.
            keyBoard.dispenserShowText(new String[]{"Welcome", "Nozzle 1: 92#"});
            keyBoard.preset(1, 1, 20000);
            keyBoard.startFueling((byte) 1);
            // Gives the fuelling 1.5 s of looper pumping, so its callbacks can print before
            // stopFuel.
            idle(1500);
            keyBoard.stopFuel((byte) 1);
            keyBoard.readRealData((byte) 1);
            keyBoard.print("92# 20.00 L\nTotal 150.00\n");
            keyBoard.cutPaper();
            MainControlBoardManger.speak("Thank you", 1);
            // Waits up to 800 rounds of about 10 ms plus looper work, roughly 8 s, and stops as
            // soon as the playback listener sets quiet.
            for (int i = 0; i < 800 && !quiet; i++) idle(10);
        } finally {
            // freeInstance runs before board.close, and both run even when a step above throws.
            MainControlBoardManger.freeInstance();
            board.close();
            say("freed the SDK");
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // Runs the tasks queued so far on the Robolectric main looper, so callbacks posted to the
        // main thread are delivered on this test thread before the sleep.
        ShadowLooper.idleMainLooper();
        Thread.sleep(ms);
    }

    private void say(String line) {
        if (line.equals("playback: quiet")) quiet = true;
        System.out.println("[app] " + line);
    }

    public void onErrorStatus(int errorCode, String errorInfo) { say("error " + errorCode + ": " + errorInfo); }
    public void onStatusChange(MainControlBoard b, EControlBoardStatus status) { say("link: " + status); }
    public void onGetMainControlBoardSet(MainControlBoard b, DispenserSetModel setModel) {
        // Key board 1 is the one the test drives; storing it releases the wait in run.
        keyBoard = b.getKeyBoard(1);
        say("board " + b.getId() + " has " + setModel.getKeyBoards().size() + " key board(s)");
    }
    public void onGetSetting(DispenserSetModel setModel) {
        for (KeyBoard k : setModel.getKeyBoards())
            for (Nozzle n : k.getNozzles())
                say("settings: key board " + k.getId() + " nozzle " + n.getId() + " " + n.getOilName() + " price " + n.getPrice());
    }
    public void onStatus(ReadStatusModel m) {
        StringBuilder s = new StringBuilder("status: key board " + m.getKeyBoardId());
        for (Nozzle n : m.getNozzles()) s.append(", nozzle ").append(n.getId()).append(' ').append(n.getStatus()).append('/').append(n.getPumpStatus());
        say(s.toString());
    }
    public void onRealData(ReadRealDataModel m) { say("real-time data: " + m.getNozzles().size() + " nozzle(s)"); }
    public void onCmdResponse(int keyBoardId, int cmd, int errorCode, String errorInfo) {
        // cmd is printed as two upper-case hex digits next to its decoded name, so 93 becomes
        // 0x5D.
        say(String.format("reply to 0x%02X (%s) from key board %d: result %d", cmd, DispenserControlDecoder.getCmdName(cmd), keyBoardId, errorCode));
    }
    public void onSimpleCmdResponse(SimpleModelBase m) { }
    public void onGetPayType(PayTypesModel m) { say("pay types: " + m.getPayTypes().size()); }
    public void onTransData(DataDecoder d, TransDataModel m) { say("transaction: amount " + m.getTransDataItem().getAmount()); }
    public void onGetPlaySound(DataDecoder d, SayStrModel m) { say("board prompt: " + m.getSoundStr()); }
    public void onGetKey(DataDecoder d, SoftKeyModel m) { say("key " + m.getKey()); }
    public void onGetShowSoftKey(DataDecoder d, SoftKeyDisplayModel m) { say("soft key " + m.getTitle()); }
    public void onGetShowDisplayDialog(DataDecoder d, ScreenDisplayModel m) { say("dialog " + m.getTitle()); }
    public void onGetShowDisplay2(DataDecoder d, ScreenDisplayModel2 m) { say("display " + m.getLines()); }
    public void onGetProxyData(DataDecoder d, DataProxyModel m) { say("pass-through on channel " + m.getChannel()); }
    public void onGetShowSelectNozzle(DataDecoder d, ChooseNozzleModel m) { say("choose nozzle"); }
    public void onGetShowSelectPayType(DataDecoder d, ChoosePayTypeModel m) { say("choose pay type"); }
    public void onGetShowPreset(DataDecoder d, PresetDataModel m) { say("preset " + m.getValue()); }
    public void onGetRealData(DataDecoder d, RealDataModel m) { say("fuelling " + m.getNozzle().getAmount()); }
    public void onGetCompleteData(DataDecoder d, CompleteDataModel m) { say("complete " + m.getNozzle().getAmount()); }
    public void onGetHomePage(DataDecoder d, HomePageModel m) { say("home page"); }
    public void onInsideCardReady(DataDecoder d, InsideCardReadyModel m) { say("card ready"); }
    public void onGetInvoiceDataModel(DataDecoder d, GetInvoiceDataModel m) { say("invoice " + m.getMoney()); }
    public void onGetShowImgPageDataModel(DataDecoder d, ShowImgPageModel m) { say("image page " + m.getImgName()); }
    public void onGetSinopecTransData(int keyBoardId, byte[] data, int len) { say("transaction pass-through, " + len + " bytes"); }
}
