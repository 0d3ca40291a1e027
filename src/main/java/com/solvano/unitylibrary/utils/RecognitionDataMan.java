/*
 * Holds the single SpeechRecognizer, made on the application context at the first getDataMan call,
 * and runs dictation sessions on it. startAudioRecord sets every parameter again and starts
 * listening, feeding the given listener; stopAudioRecord stops it. A path from setAudioPath takes
 * effect only at the next startAudioRecord.
 */
package com.solvano.unitylibrary.utils;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.solvano.unitylibrary.Constant;

/**
 * Drives iFlytek's dictation: one recogniser for the process.
 */
public class RecognitionDataMan {

    private static RecognitionDataMan dataMan;
    private final SpeechRecognizer recognizer;
    /**
     * Starts empty, so sessions before any setAudioPath save no recording.
     */
    private String audioPath = "";

    private RecognitionDataMan(Context context) {
        recognizer = SpeechRecognizer.createRecognizer(context);
    }

    public static synchronized RecognitionDataMan getDataMan(Context context) {
        if (dataMan == null) dataMan = new RecognitionDataMan(context.getApplicationContext());
        return dataMan;
    }

    /**
     * Where the recogniser saves the recording; "" saves none.
     */
    public void setAudioPath(String path) {
        audioPath = path;
    }

    public void startAudioRecord(RecognizerListener listener) {
        // Because the parameters are set again on each start, a changed audio path reaches the
        // recogniser the next time it listens.
        recognizer.setParameter(SpeechConstant.APPID, Constant.IFLY_APP_ID);
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioPath);
        recognizer.startListening(listener);
    }

    public void stopAudioRecord() {
        recognizer.stopListening();
    }
}
