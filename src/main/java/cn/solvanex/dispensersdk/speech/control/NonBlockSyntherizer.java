/*
 * Runs every engine call on one dedicated HandlerThread. The constructor starts that thread and
 * posts init first, so later calls, posted to the same queue, run after init and in the order they
 * were made. Each override returns only whether the post was accepted, and the engine's own result
 * code is discarded.
 */
package cn.solvanex.dispensersdk.speech.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * 在自己的线程里初始化引擎并执行每个调用，调用者从不阻塞；各方法在调用排队后即返回 0，release 之后返回 -1
 */
public class NonBlockSyntherizer extends MySyntherizer {
    private Handler tHandler;

    public NonBlockSyntherizer(Context context, InitConfig initConfig, Handler mainHandler) {
        super(mainHandler);
        HandlerThread hThread = new HandlerThread("NonBlockSyntherizer-thread");
        hThread.start();
        tHandler = new Handler(hThread.getLooper());
        // init runs on the handler thread, so the constructor returns before the engine is
        // initialized; the result arrives later at mainHandler.
        runInHandlerThread(() -> init(initConfig));
    }

    /**
     * 0 once queued; -1 after release, when the thread no longer takes calls
     */
    private int runInHandlerThread(Runnable runnable) {
        return tHandler.post(runnable) ? 0 : -1;
    }

    @Override
    public int speak(String text) {
        // Returns 0 even when the engine later rejects the text.
        return runInHandlerThread(() -> super.speak(text));
    }

    @Override
    public int synthesize(String text, String utteranceId) {
        return runInHandlerThread(() -> super.synthesize(text, utteranceId));
    }

    @Override
    public int batchSpeak(List<Pair<String, String>> texts) {
        return runInHandlerThread(() -> super.batchSpeak(texts));
    }

    @Override
    public int loadModel(String modelFilename, String textFilename) {
        return runInHandlerThread(() -> super.loadModel(modelFilename, textFilename));
    }

    @Override
    public void setParams(Map<String, String> params) {
        runInHandlerThread(() -> super.setParams(params));
    }

    @Override
    public int pause() {
        return runInHandlerThread(() -> super.pause());
    }

    @Override
    public int resume() {
        return runInHandlerThread(() -> super.resume());
    }

    @Override
    public int stop() {
        return runInHandlerThread(() -> super.stop());
    }

    /**
     * 排在已有调用之后释放引擎，然后结束线程
     */
    @Override
    public int release() {
        return runInHandlerThread(() -> {
            super.release();
            // Quitting after release makes later posts fail, which is how calls made after release
            // get -1.
            tHandler.getLooper().quit();
        });
    }
}
