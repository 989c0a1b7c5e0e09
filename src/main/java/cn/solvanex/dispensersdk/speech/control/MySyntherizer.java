/*
 * Wraps one SpeechSynthesizer. The constructor stores only the handler, and init builds the
 * engine, registers the listener, sets the keys, applies the parameters and then calls initTts,
 * reporting the outcome to the handler. Every other method passes straight to the engine and
 * returns its code, so calling one before init throws NullPointerException. The offline voice is
 * only stored and read here.
 */
package cn.solvanex.dispensersdk.speech.control;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;
import cn.solvanex.dispensersdk.speech.MainHandlerConstant;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.List;
import java.util.Map;

/**
 * 合成引擎的封装：按 InitConfig 初始化引擎，各方法返回引擎的结果，0 为成功
 */
public class MySyntherizer implements MainHandlerConstant {
    private static final String TAG = "MySyntherizer";

    protected Handler mainHandler;
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * The offline voice last loaded; empty until loadModel succeeds for one.
     */
    private String offlineVoice = "";

    /**
     * Leaves the engine unset: the subclass runs init where it runs engine calls.
     */
    protected MySyntherizer(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * 初始化引擎，结果以 INIT_SUCCESS 或 PRINT 消息告知 mainHandler
     */
    protected void init(InitConfig config) {
        mSpeechSynthesizer = new SpeechSynthesizer();
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        BaiduSpeechConfig speechConfig = config.getSpeechConfig();
        mSpeechSynthesizer.setKeys(speechConfig.getAppId(), speechConfig.getAppKey(), speechConfig.getSecretKey());
        // Applied before initTts, in the map's iteration order; a null map throws here.
        applyParams(config.getParams());
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        // A non-zero initTts result sends PRINT with the code and no INIT_SUCCESS, and the engine
        // object stays assigned.
        if (result != 0) {
            sendToUiThread(PRINT, "合成引擎初始化失败，错误码：" + result);
            return;
        }
        sendToUiThread(INIT_SUCCESS, "合成引擎初始化成功");
    }

    /**
     * 合成并播放，序列号为 0
     */
    public int speak(String text) {
        return mSpeechSynthesizer.speak(text, "0");
    }

    /**
     * 只合成，音频数据由 onSynthesizeDataArrived 交回，utteranceId 原样带回
     */
    public int synthesize(String text, String utteranceId) {
        return mSpeechSynthesizer.synthesize(text, utteranceId);
    }

    /**
     * 依次播放，每项为文本和序列号；遇到错误即返回
     */
    public int batchSpeak(List<Pair<String, String>> texts) {
        // Stops at the first non-zero result: with three texts whose second fails, the third is
        // never spoken and the second's code is returned. An empty list returns 0.
        for (int i = 0; i < texts.size(); i++) {
            int result = mSpeechSynthesizer.speak(texts.get(i).first, texts.get(i).second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * 切换离线模型
     */
    public int loadModel(String modelFilename, String textFilename) {
        int result = mSpeechSynthesizer.loadModel(modelFilename, textFilename);
        // Only logs the result; offlineVoice is not changed here.
        Log.i(TAG, "loadModel result:" + result + " model:" + modelFilename);
        return result;
    }

    public void setParams(Map<String, String> params) {
        applyParams(params);
    }

    private void applyParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
        }
    }

    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    /**
     * 释放引擎
     */
    public int release() {
        return mSpeechSynthesizer.release();
    }

    public String getOfflineVoice() {
        return offlineVoice;
    }

    public void setOfflineVoice(String offlineVoice) {
        this.offlineVoice = offlineVoice;
    }

    protected void sendToUiThread(int action, String message) {
        // Always logged; with a null mainHandler the message goes only to the log.
        Log.i(TAG, message);
        if (mainHandler != null) {
            mainHandler.obtainMessage(action, message).sendToTarget();
        }
    }
}
