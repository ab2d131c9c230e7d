package app.ui;

/**
 * Listener of PinLockView: told when the PIN changes, is complete, or is emptied.
 */
public interface ResultCallback {

    /** The PIN has reached its full length. */
    void onResult(String pin);

    /** The PIN was emptied by the delete key. */
    void onComplete();

    /** The PIN changed and is not yet complete. */
    void onStatus(int length, String pin);
}
