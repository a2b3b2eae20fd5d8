package util;

public class AppConstants {
    /** Folder, under the app's external files folder, that holds the voice recordings. */
    public static final String RECORD_PATH = "ItalianPhrasesRecords";
    /** Extension of every voice recording that VoiceRecorder writes. */
    public static final String RECORD_EXTENSION = ".m4a";
}
