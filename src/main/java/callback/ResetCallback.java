package callback;

/**
 * Called once when a clip has finished playing, so a screen can reset its icon or go on.
 */
public interface ResetCallback {
    void onReset();
}
