/*
 * Carries server outcomes back to the chat screen. Both outcomes remove the typing row and show a
 * bot message: the reply text on success, and a fixed apology on error.
 */
package com.ralsaria.helb.newfiles;

import android.util.Log;

import chat.ChatCallback;

public class ChatReplyCallback implements ChatCallback {
    private final ChatInterface chat;

    public ChatReplyCallback(ChatInterface chat) {
        this.chat = chat;
    }

    @Override
    public void onSuccess(String reply) {
        Log.d("CHATRESPONSE", "saved  Response: " + reply.toString());
        chat.removeTypingIndicator();
        chat.showMessage(reply, false);
    }

    @Override
    public void onError(String error) {
        Log.d("CHATRESPONSE", "saved  Response: " + error.toString());
        chat.removeTypingIndicator();
        chat.showMessage("Oops! Something went wrong.", false);
    }
}
