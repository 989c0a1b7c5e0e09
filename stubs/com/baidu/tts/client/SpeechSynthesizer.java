/*
 * Stand-in for the TTS engine's SDK (not served by a registry; a speech renderer is not rebuilt).
 * It holds the members the SDK calls. synthesize answers on a thread of its own with
 * onSynthesizeStart, 16 kHz 16-bit mono PCM made from the text (a short tone for each
 * character) in onSynthesizeDataArrived, and onSynthesizeFinish; empty text gives onError.
 * speak does the same between onSpeechStart and onSpeechFinish. It makes no licence or sign-in
 * check.
 */
package com.baidu.tts.client;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "high_speed_synthesize_wifi";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    private static final int ERROR_EMPTY_TEXT = -1;
    private static final int ERROR_MODEL_FILE = -2;
    private static final int ERROR_STOPPED = -3;

    private static final int SAMPLE_RATE = 16000;
    private static final int SAMPLES_PER_CHAR = SAMPLE_RATE / 10;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private String appId, appKey, secretKey;
    private TtsMode ttsMode;
    private boolean paused;
    private int generation;

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setKeys(String appId, String appKey, String secretKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode ttsMode) {
        this.ttsMode = ttsMode;
        log("initTts " + ttsMode);
        return 0;
    }

    /** Loads an offline voice: both files must be readable. */
    public int loadModel(String modelFilename, String textFilename) {
        if (!new File(modelFilename).canRead() || !new File(textFilename).canRead()) {
            return ERROR_MODEL_FILE;
        }
        synchronized (this) {
            params.put(PARAM_TTS_SPEECH_MODEL_FILE, modelFilename);
            params.put(PARAM_TTS_TEXT_MODEL_FILE, textFilename);
        }
        return 0;
    }

    public int synthesize(String text, String utteranceId) {
        return queue(text, utteranceId, false);
    }

    public int speak(String text, String utteranceId) {
        return queue(text, utteranceId, true);
    }

    public synchronized int pause() {
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        notifyAll();
        return 0;
    }

    /** Drops the text being made and every queued one. */
    public synchronized int stop() {
        generation++;
        paused = false;
        notifyAll();
        return 0;
    }

    /** Lets the texts already queued finish, then ends the worker thread. */
    public int release() {
        worker.shutdown();
        return 0;
    }

    private synchronized int queue(final String text, final String utteranceId, final boolean play) {
        final int queuedIn = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                render(text, utteranceId, play, queuedIn);
            }
        });
        return 0;
    }

    private void render(String text, String utteranceId, boolean play, int queuedIn) {
        if (text == null || text.isEmpty()) {
            listener.onError(utteranceId, new SpeechError(ERROR_EMPTY_TEXT, "text is empty"));
            return;
        }
        log("synthesize " + utteranceId + ": " + text);
        listener.onSynthesizeStart(utteranceId);
        if (play) listener.onSpeechStart(utteranceId);
        for (int i = 0; i < text.length(); i++) {
            if (!waitWhilePaused(queuedIn)) {
                listener.onError(utteranceId, new SpeechError(ERROR_STOPPED, "stopped"));
                return;
            }
            listener.onSynthesizeDataArrived(utteranceId, tone(text.charAt(i)), i + 1);
            if (play) listener.onSpeechProgressChanged(utteranceId, i + 1);
        }
        listener.onSynthesizeFinish(utteranceId);
        if (play) listener.onSpeechFinish(utteranceId);
    }

    private synchronized boolean waitWhilePaused(int queuedIn) {
        while (paused && queuedIn == generation) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return queuedIn == generation;
    }

    /** 100 ms of a sine tone whose pitch follows the character, little-endian, loudness from PARAM_VOLUME (0-15). */
    private byte[] tone(char c) {
        int volume;
        synchronized (this) {
            volume = params.containsKey(PARAM_VOLUME) ? Integer.parseInt(params.get(PARAM_VOLUME)) : 5;
        }
        double amplitude = 30000.0 * volume / 15;
        double frequency = 200 + (c % 40) * 20;
        byte[] pcm = new byte[SAMPLES_PER_CHAR * 2];
        for (int i = 0; i < SAMPLES_PER_CHAR; i++) {
            short sample = (short) (amplitude * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
            pcm[i * 2] = (byte) sample;
            pcm[i * 2 + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private void log(String message) {
        if (LoggerProxy.isPrintable()) {
            Log.d("SpeechSynthesizer", message + " (mode " + ttsMode + ", app " + appId + ")");
        }
    }
}
