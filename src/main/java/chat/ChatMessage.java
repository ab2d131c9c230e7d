package chat;

/**
 * One row of the chat: a user message (type 0), a bot message (type 1) or the typing indicator
 * (type 2).
 */
public class ChatMessage {
    public static final int TYPE_USER = 0;
    public static final int TYPE_BOT = 1;
    public static final int TYPE_TYPING = 2;

    private final String text;
    private final int type;

    public ChatMessage(int type) {
        this("", type);
    }

    public ChatMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public boolean isTyping() {
        return type == TYPE_TYPING;
    }
}
