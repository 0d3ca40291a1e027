/*
 * Checks dictation through the bridge: start-up, the permission gate, the audio path handed to the
 * recogniser, which recogniser events reach Unity, and how JsonParser joins results.
 */
package com.zendelin.aidu;

import static com.zendelin.aidu.UnityHostExample.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.solvano.unitylibrary.utils.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Test
    public void dictationRoundTrip() throws Exception {
        UnityHostExample host = new UnityHostExample();
        host.start();
        host.step("initIFLY");
        host.step("startListening");
        // Before the permission answer, startListening doesn't start the recogniser.
        assertNull(SpeechRecognizer.getRecognizer().getListener());
        host.step("@permissions|grant");
        // onBeginOfSpeech's name is empty: it is not sent.
        host.step("setIFLYCallBack|S|Results|Completed|End||Volume|Cancel|Error");
        host.step("setAudioPath|/data/rec.wav");
        host.step("startListening");
        assertEquals("/data/rec.wav", SpeechRecognizer.getRecognizer().getParameter(SpeechConstant.ASR_AUDIO_PATH));
        for (String step : new String[]{"volume|7", "begin", "end", "result|{\"ws\":[{\"cw\":[{\"w\":\"你好\"}]}]}|more",
                "result|{\"ws\":[{\"cw\":[{\"w\":\"世界\"}]}]}|last", "error|10118|no speech"}) {
            host.step("@speech|" + step);
        }
        host.step("stopListening");
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
        // begin and the first, non-final result send nothing. The final result sends the text of
        // both results joined, and the error sends its message, not its code.
        assertEquals(List.of("S.Volume(7)", "S.End()", "S.Results(你好世界)", "S.Error(no speech)"), sent());
    }

    @Test
    public void parserJoinsFirstCandidates() {
        assertEquals("今天好", JsonParser.parseIatResult(
                "{\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"好\"}]}]}"));
        // A missing ws array and text that isn't JSON both give an empty string.
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1}"));
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
