package chat;

/**
 * Receives the chat server's reply to one message, or the error text when the request fails.
 */
public interface ChatCallback {
    void onSuccess(String reply);

    void onError(String error);
}
