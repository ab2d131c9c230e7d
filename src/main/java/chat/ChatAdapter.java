/*
 * Uses each ChatMessage's type as the RecyclerView view type, so one of three layouts is inflated
 * per row. Text is then bound into the user and bot rows only. The message list is held by
 * reference, so whoever appends messages must notify the adapter.
 */
package chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;

import java.util.List;

/**
 * Shows the chat messages, one row each: user messages on the right, bot messages on the left,
 * and the typing indicator as "typing…".
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private final List<ChatMessage> messages;

    public ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Holders are then reused only for rows of the same kind, so a typing row never gets a
        // message holder.
        return messages.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == ChatMessage.TYPE_USER) {
            layout = R.layout.item_chat_user;
        } else if (viewType == ChatMessage.TYPE_TYPING) {
            layout = R.layout.item_chat_typing;
        } else {
            // Any type that is neither user nor typing, TYPE_BOT among them, gets the bot layout.
            layout = R.layout.item_chat_bot;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // The typing row keeps whatever text its layout has.
        if (!message.isTyping()) {
            holder.text.setText(message.getText());
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // The user and bot layouts need a chat_text view, because bind calls setText on it
            // with no null check.
            text = itemView.findViewById(R.id.chat_text);
        }
    }
}
