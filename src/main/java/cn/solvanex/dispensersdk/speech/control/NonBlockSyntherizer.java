package cn.solvanex.dispensersdk.speech.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * 在自己的线程里初始化引擎并执行每个调用，调用者从不阻塞；各方法在调用排队后即返回 0
 */
public class NonBlockSyntherizer extends MySyntherizer {
    private Handler tHandler;

    public NonBlockSyntherizer(Context context, final InitConfig initConfig, Handler mainHandler) {
        super(context, mainHandler);
        HandlerThread hThread = new HandlerThread("NonBlockSyntherizer-thread");
        hThread.start();
        tHandler = new Handler(hThread.getLooper());
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                init(initConfig);
            }
        });
    }

    private int runInHandlerThread(Runnable runnable) {
        tHandler.post(runnable);
        return 0;
    }

    @Override
    public int speak(final String text) {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.speak(text);
            }
        });
    }

    @Override
    public int synthesize(final String text, final String utteranceId) {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.synthesize(text, utteranceId);
            }
        });
    }

    @Override
    public int batchSpeak(final List<Pair<String, String>> texts) {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.batchSpeak(texts);
            }
        });
    }

    @Override
    public int loadModel(final String modelFilename, final String textFilename) {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.loadModel(modelFilename, textFilename);
            }
        });
    }

    @Override
    public void setParams(final Map<String, String> params) {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.setParams(params);
            }
        });
    }

    @Override
    public int pause() {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.pause();
            }
        });
    }

    @Override
    public int resume() {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.resume();
            }
        });
    }

    @Override
    public int stop() {
        return runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.stop();
            }
        });
    }
}
