/*
 * Checks spoken prompts end to end: board 0x50 frames and app calls are synthesized, written to an
 * AudioTrack and reported by audio id. A Robolectric audio listener counts frames with sound per
 * channel, and a play listener records audio ids. The SynthActivity log shows the order of the
 * synthesis steps. The tests also cover channel choice, mute, the volume range, and handing text
 * to the app instead of speaking it.
 */
package cn.solvanex.dispensersdk;

import android.media.AudioTrack;

import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.protocol.SayStrModel;
import cn.solvanex.dispensersdk.standin.MainControlBoardStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SpeechTest extends BoardTestBase {
    private final List<Integer> played = new ArrayList<>();
    /** Bytes written to the AudioTrack that carry sound on the left and on the right channel. */
    private final int[] heard = new int[2];
    private AudioTrack track;

    private KeyBoard startWithSound(MainControlBoardStandIn board) throws Exception {
        // Registered before start, so audio written during start-up is not missed. Each 4-byte
        // group is read as a two-byte left sample and a two-byte right sample, and a group counts
        // for a channel when either of its bytes is non-zero.
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
            synchronized (heard) {
                // The track is kept so the volume test can read its mLeftVolume field.
                track = audioTrack;
                for (int i = 0; i + 3 < data.length; i += 4) {
                    if (data[i] != 0 || data[i + 1] != 0) heard[0]++;
                    if (data[i + 2] != 0 || data[i + 3] != 0) heard[1]++;
                }
            }
        });
        KeyBoard keyBoard = start(board);
        MainControlBoardManger.getInstance().setPlayAudioListener(audioId -> {
            // Guarded by its own lock, like heard, since the test reads played while callbacks add
            // to it.
            synchronized (played) {
                played.add(audioId);
            }
        });
        return keyBoard;
    }

    private int heard(int channel) {
        synchronized (heard) {
            return heard[channel];
        }
    }

    private static List<String> synthLog() {
        List<String> lines = new ArrayList<>();
        // Messages of the tag SynthActivity, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SynthActivity")) lines.add(item.msg);
        return lines;
    }

    /**
     * Fails the test instead of returning -1 when no line matches, so the index comparisons only
     * run on lines that were found.
     */
    private static int indexOf(List<String> lines, String start) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).startsWith(start)) return i;
        fail("no log line " + start + " in " + lines);
        return -1;
    }

    @Test
    public void theBoardsPromptIsSpokenOnItsChannelAndPlayed() throws Exception {
        MainControlBoardStandIn board = board(0);
        startWithSound(board);
        int frames = board.frames().size();

        // The third payload byte is 0 for the first prompt and 1 for the second. The test then
        // awaits sound on both channels and audio ids 0 and 1.
        board.send(0x50, 1, 0, 0, 'w', 'e', 'l', 'c', 'o', 'm', 'e', ' ', 't', 'o', ' ', 't', 'h', 'e', ' ', 's', 't', 'a', 't', 'i', 'o', 'n', 0);
        pause(150);
        board.send(0x50, 1, 1, 0, 'h', 'i', 0);
        await(() -> heard(0) > 0 && heard(1) > 0);

        assertEquals(2, app.all("onGetPlaySound").size());
        assertEquals("hi", ((SayStrModel) app.last("onGetPlaySound")).getSoundStr());
        // The board receives the answer 0x50, key board 1, 0 for the first prompt.
        assertArrayEquals(new int[]{0x50, 1, 0}, awaitFrame(board, 0x50, frames));
        // the second text is taken up only after the first one is finished
        List<String> log = synthLog();
        assertTrue(indexOf(log, "合成结束回调, 序列号:0") < indexOf(log, "切换离线语音：" + dirOf("speech_model_male.dat")));
        await(() -> played.contains(0) && played.contains(1));
        // The last audio id played is 1, so the second prompt played after the first.
        assertEquals(Integer.valueOf(1), played.get(played.size() - 1));
    }

    @Test
    public void speakPicksTheChannelMuteSilencesQueuedTextAndVolumeIsKeptInRange() throws Exception {
        startWithSound(board(0));

        // Channel 1 writes sound only to the left samples (heard[0]), and channel 2 only to the
        // right.
        MainControlBoardManger.speak("left", 1);
        await(() -> heard(0) > 0);
        assertEquals(0, heard(1));
        MainControlBoardManger.speak("right", 2);
        await(() -> heard(1) > 0);
        try {
            MainControlBoardManger.speak("none", 3);
            fail("channel 3 accepted");
        } catch (Exception expected) {
            // only channels 1 and 2 exist
        }

        int starts = ShadowLog.getLogsForTag("SynthActivity").size();
        // speak is followed at once by setMute(true). No new SynthActivity log line within 500 ms
        // means the queued text was not synthesized.
        MainControlBoardManger.speak("quiet", 1);
        MainControlBoardManger.setMute(true);
        try {
            pause(500);
            assertEquals(starts, ShadowLog.getLogsForTag("SynthActivity").size());
        } finally {
            MainControlBoardManger.setMute(false);
        }

        // Volumes are clamped to 0..10. 10 sets the track's left volume to 1.0, and 0 sets it to
        // 0.0.
        MainControlBoardManger.setSpeakerVolume(12);
        assertEquals(10, MainControlBoardManger.getSpeakerVolume());
        assertEquals(1.0f, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0);
        MainControlBoardManger.setSpeakerVolume(-3);
        assertEquals(0, MainControlBoardManger.getSpeakerVolume());
        assertEquals(0.0f, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0);
    }

    @Test
    public void theAppCanSpeakInsteadKeyBoardTextTakesTheSamePathAndTheSetUpIsChecked() throws Exception {
        MainControlBoardStandIn board = board(0);
        KeyBoard keyBoard = startWithSound(board);
        // Waits until the start-up check has logged that speech_text_female.dat is missing under
        // /sdcard/offlineSpeech, before any text is sent.
        await(() -> String.join("\n", synthLog()).contains("不存在：" + dirOf("speech_text_female.dat")));

        List<SayStrModel> appSpoke = new ArrayList<>();
        // With this listener set, both the board's prompt and sayText go to the app and nothing is
        // written to the track, as heard staying at 0 shows.
        MainControlBoardManger.getInstance().setPubOnGetSpeechTextListener(appSpoke::add);
        board.send(0x50, 1, 0, 0, 'h', 'i', 0);
        SayStrModel text = new SayStrModel();
        text.setSoundStr("ok");
        keyBoard.sayText(text);
        await(() -> appSpoke.size() == 2);
        // The extra 500 ms gives late audio time to show up in heard before silence is asserted.
        pause(500);
        assertEquals("ok", appSpoke.get(0).getSoundStr());
        assertEquals("hi", appSpoke.get(1).getSoundStr());
        assertEquals(0, heard(0) + heard(1));

        // Clearing the listener sends sayText back to the synthesizer, which writes left-channel
        // sound.
        MainControlBoardManger.getInstance().setPubOnGetSpeechTextListener(null);
        keyBoard.sayText(text);
        await(() -> heard(0) > 0);
    }

    private static String dirOf(String name) throws Exception {
        // A canonical path, so it matches the path text the SDK logs.
        return new java.io.File("/sdcard/offlineSpeech/", name).getCanonicalPath();
    }
}
