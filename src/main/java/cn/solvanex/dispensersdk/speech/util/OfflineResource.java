/*
 * Builds the canonical paths of the text and model files for a voice in the SDK's speech model
 * directory. Voice "0" picks the female pair, and any other value, null included, picks the male
 * pair. For a directory /m and voice "1", the text file is /m/speech_text_male.dat.
 */
package cn.solvanex.dispensersdk.speech.util;

import android.content.Context;

import cn.solvanex.dispensersdk.MainControlBoardManger;

import java.io.File;
import java.io.IOException;

/**
 * 离线合成的模型文件：音色 "0" 一套，其它音色一套，位于 MainControlBoardManger 的离线语音模型目录
 */
public class OfflineResource {
    private static final String VOICE_FEMALE = "0";

    private String textFilename;
    private String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        String suffix = VOICE_FEMALE.equals(voiceType) ? "female" : "male";
        String path = MainControlBoardManger.getInstance().getSpeechModelPath();
        textFilename = new File(path, "speech_text_" + suffix + ".dat").getCanonicalPath();
        modelFilename = new File(path, "speech_model_" + suffix + ".dat").getCanonicalPath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
