package callback;

/**
 * Reports a running recording: onProgress with the text to show, onComplete once it has ended.
 */
public interface ProgressCallback {
    void onProgress(String status);

    void onComplete();
}
