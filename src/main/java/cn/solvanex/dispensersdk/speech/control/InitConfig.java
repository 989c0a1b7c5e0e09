/*
 * Bundles what MySyntherizer.init needs: the credentials, the TtsMode for initTts, the parameter
 * map applied entry by entry before initTts, and the listener registered on the engine. AutoCheck
 * reads the same map for the two model file paths.
 */
package cn.solvanex.dispensersdk.speech.control;

import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 合成引擎的初始化参数：密钥、合成模式、引擎参数和回调
 */
public class InitConfig {
    private BaiduSpeechConfig speechConfig;
    private TtsMode ttsMode;
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;

    public InitConfig(BaiduSpeechConfig speechConfig, TtsMode ttsMode, Map<String, String> params,
                      SpeechSynthesizerListener listener) {
        this.speechConfig = speechConfig;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public BaiduSpeechConfig getSpeechConfig() {
        return speechConfig;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    /**
     * init reads the listener only once, so setting it after init leaves the engine's listener
     * unchanged.
     */
    public void setListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }
}
