package helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.util.Locale;

/**
 * Speaks a phrase with the system's text-to-speech engine, in Italian.
 */
public class SpeechHelper {
    private TextToSpeech textToSpeech;

    public SpeechHelper(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.ITALIAN);
                }
            }
        });
    }

    /** Speaks the text of the tapped row, replacing whatever is being spoken. */
    public void speak(View view, String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public boolean isSpeaking() {
        return textToSpeech.isSpeaking();
    }
}
