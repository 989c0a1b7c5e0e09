/*
 * Drives the Baidu TTS SDK for the dispenser and plays its PCM output. The constructor registers
 * this object as the SDK listener, runs AutoCheck, builds one NonBlockSyntherizer and starts a
 * PcmPlayer. synthesize runs one request at a time: the busy flag is set after a successful call
 * and cleared, with notify, by onSynthesizeFinish or onError. SDK data callbacks pass audio to
 * pcmPlayer, tagged with the utterance id. soundType selects the synthesizer and the offline
 * speaker, and loadModel switches the voice only when it differs from the one loaded.
 */
package cn.solvanex.dispensersdk.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.solvanex.dispensersdk.MainControlBoardManger;
import cn.solvanex.dispensersdk.speech.control.InitConfig;
import cn.solvanex.dispensersdk.speech.control.MySyntherizer;
import cn.solvanex.dispensersdk.speech.control.NonBlockSyntherizer;
import cn.solvanex.dispensersdk.speech.util.AutoCheck;
import cn.solvanex.dispensersdk.speech.util.OfflineResource;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduSpeech implements SpeechSynthesizerListener {
    private Context context;
    private Handler mainHandler;

    public PlayAudioListener getPlayAudioListener() {
        return playAudioListener;
    }

    public void setPlayAudioListener(PlayAudioListener playAudioListener) {
        pcmPlayer.setPlayAudioListener(playAudioListener);
        this.playAudioListener = playAudioListener;
    }

    /**
     * Kept here and also passed to pcmPlayer, which is given the audio ids.
     */
    private PlayAudioListener playAudioListener;
    public interface PlayAudioListener{
        public void onPlay(int audioId);
    }

    protected String offlineVoice = "-1";

    protected MySyntherizer synthesizerLeft;
    /**
     * Both fields hold the same NonBlockSyntherizer (see initialTts), so soundType "0" and every
     * other value reach one engine.
     */
    protected MySyntherizer synthesizerRight;

    protected  static String DESC = "请先看完说明。之后点击“合成并播放”按钮即可正常测试。\n"
            + "测试离线合成功能需要首次联网。\n"
            + "纯在线请修改代码里ttsMode为TtsMode.ONLINE， 没有纯离线。\n"
            + "本Demo的默认参数设置为wifi情况下在线合成, 其它网络（包括4G）使用离线合成。 在线普通女声发音，离线男声发音.\n"
            + "合成可以多次调用，SDK内部有缓存队列，会依次完成。\n"
            + "\n";



    private static final String TAG = "SynthActivity";
    /**
     * Guarded by this object's monitor; true from a successful synthesize until the finish or
     * error callback.
     */
    private boolean busy = false;

    private PcmPlayer pcmPlayer;

    /**
     * @param initConfLeft        ： InitConfig:统一的参数管理类
     * @param initConfRight：
     */

    public BaiduSpeech(Context context, Handler mainHandler, InitConfig initConfLeft, InitConfig initConfRight) {
        this.context = context;
        this.mainHandler = mainHandler;
        // 设置初始化参数

        initConfLeft.setListener( this);

        // initConfLeft already holds this object as listener, so the engine built from it sends
        // its callbacks here.
        initialTts(initConfLeft,initConfRight); // 初始化TTS引擎
        // Volume is the stored speaker setting divided by 10, so a setting of 7 becomes 0.7f.
        pcmPlayer = new PcmPlayer(1024 * 1024 * 2,MainControlBoardManger.getSpeakerVolume()/10f);
        // The player is started before any synthesis can deliver data to it.
        pcmPlayer.start();
    }

    public void setVolumeValue(int volumeValue)
    {
        if(this.pcmPlayer==null)return;
        // Same tenfold scaling as the constructor: 5 becomes 0.5f.
        this.pcmPlayer.setVolumeValue(volumeValue/10f);
    }
    private void toPrint(String str) {
        Log.i(TAG,str);
    }

    /**
     * 初始化引擎，需要的参数均在InitConfig类里
     */
    protected void initialTts(InitConfig initConfLeft,InitConfig initConfRight) {
        LoggerProxy.printable(true); // 日志打印在logcat中
            // The no-argument Handler constructor binds to the calling thread's Looper, so
            // initialTts must run on a thread that has one.
            AutoCheck.getInstance(context).check(initConfLeft, new Handler() {
                /**
                 * 开新线程检查，成功或失败的结果在这里。
                 * @param msg
                 */
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 100) {
                        AutoCheck autoCheck = (AutoCheck) msg.obj;
                        // Reads the debug message while holding the AutoCheck object's lock, as
                        // the checking thread may still hold it.
                        synchronized (autoCheck) {
                            String message = autoCheck.obtainDebugMessage();
                            toPrint(message);
                        }
                    }
                }
            });

        // Only initConfLeft is used to build the engine.
        this.synthesizerLeft = new NonBlockSyntherizer(this.context, initConfLeft, mainHandler);

        this.synthesizerRight = this.synthesizerLeft;
    }

    /**
     * Both variants return null when the resource cannot be read; callers must check for null.
     */
    public static OfflineResource createOfflineResource(Context context, String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(context, voiceType);
        } catch (IOException e) {
            // IO 错误自行处理
            e.printStackTrace();
        }
        return offlineResource;
    }

    public OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(context, voiceType);
        } catch (IOException e) {
            // IO 错误自行处理
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * 合成并播放文本，文本为空时使用默认文本。
     */
    public void speak(String text, String soundType) {
        if (TextUtils.isEmpty(text)) {
            text = "百度语音，面向广大开发者永久免费开放语音合成技术。";
        }
        // A null soundType throws here; "0" picks synthesizerLeft, and any other value picks
        // synthesizerRight.
        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;

        // A nonzero result is only logged through checkResult.
        int result = synthesizer.speak(text);
        checkResult(result, "speak");
    }

    /**
     * 合成文本，音频数据在onSynthesizeDataArrived中交给pcmPlayer播放。
     * 上一次合成未结束时等待。
     */
    public void synthesize(String text, String soundType) {
        synchronized (this) {
            // Loops rather than waiting once, so a wakeup while busy is still true waits again.
            while (busy) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Empty text returns only after any earlier synthesis has finished, and starts
            // nothing.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            // Sets the speaker and loads its model before synthesis; a false result is not acted
            // on.
            loadModel(soundType);
            MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
            int result = synthesizer.synthesize(text,soundType);
            // Busy is set only when the engine accepted the request; on failure no callback will
            // clear it, so it stays false.
            this.busy = (result == 0);
            checkResult(result, "synthesize");
        }

    }

    private void batchSpeak(String soundType) {
        List<Pair<String, String>> texts = new ArrayList<>();
        // Each pair is the text and its utterance id; the batch is handed over in list order.
        texts.add(new Pair<String, String>("开始批量播放，", "a0"));
        texts.add(new Pair<String, String>("123456，", "a1"));
        texts.add(new Pair<String, String>("欢迎使用百度语音，，，", "a2"));
        texts.add(new Pair<String, String>("重(chong2)量这个是多音字示例", "a3"));

        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
        int result = synthesizer.batchSpeak(texts);
        checkResult(result, "batchSpeak");
    }

    // 切换离线语音
    public boolean loadModel(String soundType) {
        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
        // The voice already loaded on this synthesizer is kept, avoiding a second model load.
        if (synthesizer.getOfflineVoice().equals(soundType)) { //当前音色已加载，不再重复加载
            toPrint("不需要切换离线语音：" + soundType);
            return true;
        }

        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, soundType); // 离线发音人


        // The speaker parameter is set before the resource is read, so it changes even if loading
        // then fails.
        synthesizer.setParams(params);
        OfflineResource offlineResource = createOfflineResource(soundType);
        if (offlineResource == null) { // 资源文件读取出错，下次再试
            // offlineVoice stays unchanged, so the next call tries the switch again.
            return false;
        }
        toPrint("切换离线语音：" + offlineResource.getModelFilename());
        int result = synthesizer.loadModel(offlineResource.getModelFilename(), offlineResource.getTextFilename());

        checkResult(result, "loadModel");

        boolean loaded = (result == 0);
        if(loaded){
            // Records the voice only after a successful load, which later calls compare against.
            synthesizer.setOfflineVoice(soundType);
        }
        return loaded;
    }

    /**
     * 释放合成引擎并停止播放线程，之后不再使用本对象
     */
    public void release() {
        // One release covers both fields, since they hold the same synthesizer; the player thread
        // is stopped after it.
        synthesizerLeft.release();
        pcmPlayer.stop();
    }

    private void checkResult(int result, String method) {
        // Zero means success; other codes are only logged, and callers see no exception.
        if (result != 0) {
            toPrint("error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    private void pause(String soundType) {
        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
        int result = synthesizer.pause();
        checkResult(result, "pause");
    }

    private void resume(String soundType) {
        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
        int result = synthesizer.resume();
        checkResult(result, "resume");
    }

    private void stop(String soundType) {
        // pause, resume and stop share this pattern: select the synthesizer by soundType, call it,
        // and log a nonzero result.
        MySyntherizer synthesizer = soundType.equals("0")?synthesizerLeft:synthesizerRight;
        int result = synthesizer.stop();
        checkResult(result, "stop");
    }

    /**
     * 合成开始回调
     * @param utteranceId
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
        toPrint("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * 在收到合成音频流时回调，音频数据交给pcmPlayer
     * @param utteranceId
     * @param bytes
     * @param progress
     */

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
        toPrint("合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
        // utteranceId must parse as a decimal int, or parseInt throws; the number is passed to
        // pcmPlayer with the PCM bytes.
        pcmPlayer.putData(bytes,bytes.length,Integer.parseInt(utteranceId));
    }

    /**
     * 合成结束回调，唤醒等待中的synthesize()
     *
     * @param utteranceId
     */
    @Override
    public void onSynthesizeFinish(String utteranceId) {
        synchronized (this) {
            toPrint("合成结束回调, 序列号:" + utteranceId);
            this.busy = false;
            // notify wakes one waiting synthesize call, which then rechecks busy.
            this.notify();
        }
    }

    /**
     * 播放开始回调
     *
     * @param utteranceId
     */
    @Override
    public void onSpeechStart(String utteranceId) {
        toPrint("播放开始回调, 序列号:" + utteranceId);
    }

    /**
     * 播放进度回调
     *
     * @param utteranceId
     * @param i
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int i) {
    }

    /**
     * 播放结束回调
     *
     * @param utteranceId
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
        toPrint("播放结束回调, 序列号:" + utteranceId);
    }

    /**
     * 错误回调，唤醒等待中的synthesize()
     *
     * @param speechError
     */
    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        toPrint("错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + utteranceId);
        synchronized (this) {
            // Errors clear busy like a finish, so a failed synthesis does not block later calls.
            this.busy = false;
            this.notify();
        }
    }

}
