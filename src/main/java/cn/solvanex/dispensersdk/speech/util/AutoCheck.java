/*
 * Checks the speech setup on a new thread for each call and reports through the singleton's shared
 * report. A check writes five lines, three for the keys and two for the model files named in the
 * params, then sends message 100 with the instance as obj. Reading the report goes through
 * obtainDebugMessage, which locks the same instance as the check.
 */
package cn.solvanex.dispensersdk.speech.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;
import cn.solvanex.dispensersdk.speech.control.InitConfig;

import com.baidu.tts.client.SpeechSynthesizer;

import java.io.File;
import java.util.Map;

/**
 * 检查语音合成的设置：密钥是否填写、离线模型文件是否存在。在新线程中检查，完成后发送消息 100，obj 为本对象
 */
public class AutoCheck {
    private static AutoCheck instance;
    private StringBuilder report = new StringBuilder();

    public static AutoCheck getInstance(Context context) {
        if (instance == null) {
            instance = new AutoCheck();
        }
        return instance;
    }

    public void check(final InitConfig initConfig, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing and filling the report under the lock means obtainDebugMessage never
                // sees a half-written report, and overlapping checks run one after the other on
                // the shared buffer.
                synchronized (AutoCheck.this) {
                    report.setLength(0);
                    BaiduSpeechConfig speechConfig = initConfig.getSpeechConfig();
                    checkKey("appId", speechConfig.getAppId());
                    checkKey("appKey", speechConfig.getAppKey());
                    checkKey("secretKey", speechConfig.getSecretKey());
                    Map<String, String> params = initConfig.getParams();
                    checkFile("离线文本模型文件", params.get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE));
                    checkFile("离线声学模型文件", params.get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
                }
                // Sent after the lock is released, so a handler that reads the report at once does
                // not wait on this thread.
                handler.obtainMessage(100, AutoCheck.this).sendToTarget();
            }
        }).start();
    }

    private void checkKey(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            report.append("【错误】").append(name).append(" 未设置\n");
        } else {
            report.append("【正常】").append(name).append(" 已设置\n");
        }
    }

    private void checkFile(String name, String filename) {
        // A missing key in the params yields a null filename, which is reported as an error ending
        // in null.
        if (filename == null || !new File(filename).canRead()) {
            report.append("【错误】").append(name).append("不存在：").append(filename).append("\n");
        } else {
            report.append("【正常】").append(name).append("：").append(filename).append("\n");
        }
    }

    /**
     * 检查报告，每项一行
     */
    public synchronized String obtainDebugMessage() {
        return report.toString();
    }
}
