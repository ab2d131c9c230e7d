package app.ui;

/**
 * Listener of PinLockView: told when the PIN changes, is complete, or is emptied.
 */
public interface PinLockListener {

    /** The PIN has reached its full length. */
    void onComplete(String pin);

    /** The PIN was emptied by the delete key. */
    void onEmpty();

    /** The PIN changed and is not yet complete. */
    void onPinChange(int pinLength, String intermediatePin);
}
