/*
 * Chat screen with a floating button that toggles a message panel, and a bot that answers through
 * a server. A sent message is shown at once. requestReply then shows a typing row and, after a
 * random delay, sendToServer posts the text along with user details read from preferences.
 * ChatReplyCallback turns the reply or the error into a bot message. Bot messages appear after a
 * one-second pause and are revealed character by character by a background thread, which touches
 * the message list only through runOnUiThread.
 */
package com.ralsaria.helb.newfiles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.RequestManager;

import com.android.volley.toolbox.StringRequest;

import chat.ChatAdapter;
import chat.ChatCallback;
import chat.ChatMessage;

public class ChatInterface extends AppCompatActivity {
    public RecyclerView messageList;
    public EditText userInput;
    public ImageButton sendButton;
    public ChatAdapter messageAdapter;

    public FloatingActionButton fab;
    public RelativeLayout chatContainer;
    /**
     * Starts false; the toggleChatView call in onCreate flips it, so the panel opens at launch.
     */
    public boolean showingChat = false;

    /**
     * Backing data of messageAdapter, so each change must be followed by the matching notify call
     * on the UI thread.
     */
    public List<ChatMessage> messages = new ArrayList<>();

    public AppController appController;
    /**
     * Filled from preferences in onCreate and sent as form fields with every chat request.
     */
    public String idNumber, gsfId, androidId, phoneNumber, paymentNumber, cellPhone;
    public String secondaryApiUrl;
    public String chatUrl;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        this.appController = AppController.getInstance();
        this.secondaryApiUrl = appController.getSecondaryApiUrl();

        setupChips();

        View rootview= findViewById(android.R.id.content);
        // Pads the root's bottom by the larger of the keyboard and system bar insets, so the input
        // row stays above whichever is taller. For example, a keyboard of 800 and a nav bar of 48
        // gives 800.
        ViewCompat.setOnApplyWindowInsetsListener(rootview,((view, insets) -> {

            int bottom= Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            view.setPadding(view.getPaddingLeft(),view.getPaddingTop(),
                    view.getPaddingRight(),bottom);

            return insets;
        }));




        // Chat requests go to the secondary API URL, with handlechatt appended in sendToServer.
        this.chatUrl=this.secondaryApiUrl;

        // Initialize views
        fab = findViewById(R.id.fab_chat);
        chatContainer = findViewById(R.id.chat_container);
        messageList = findViewById(R.id.chat_messages);
        userInput = findViewById(R.id.user_input);
        sendButton = findViewById(R.id.send_button);

        // Setup chat
        messageAdapter = new ChatAdapter(messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(messageAdapter);

        // Set initial visibility
        toggleChatView();

        // Setup click listeners
        fab.setOnClickListener(v -> toggleChatView());
        sendButton.setOnClickListener(v -> sendUserMessage());

        // Initial bot message
        showMessage("Hello! Welcome to Edufund. How can I help you today?", false);

        // Get user info from encrypted preferences
        SharedPreferences prefs = AppController.getEncryptedPreferences(this);
        if (prefs != null) {
            // Each default is a fixed placeholder used when the key is missing; phoneNumber and
            // cellPhone read the same key.
            idNumber = prefs.getString("idno", "5");
            gsfId = prefs.getString("gsf", "5");
            phoneNumber = prefs.getString("phonenumber", "5");
            cellPhone = prefs.getString("phonenumber", "5");
            paymentNumber = prefs.getString("paymentnumber", "5");
            androidId = prefs.getString("androidid", "4");
        }
    }

     /**
      * Posts the message as form fields and reads the reply from the response field of the JSON
      * body. Success is passed on only while the activity is alive, but a parse failure or a
      * network error always reaches callback.onError.
      */
     public void sendToServer(final String message, final ChatCallback callback) {
        Request chatRequest = new StringRequest(Request.Method.POST, chatUrl+"handlechatt",
                new Response.Listener<String>()

                {

                    @Override
                    public void onResponse(String response) {
                        Log.d("CHATRESPONSESSSS", "saved  Response: " + chatUrl.toString());
                        Log.d("CHATRESPONSESSSS", "saved  Response: " + response.toString());

                        try {
                            JSONObject result = new JSONObject(response);
                            String reply = result.getString("response");
                            Log.d("CHATRESPONSE", "saved  Response: " + response.toString());

                            if (!isFinishing() && !isDestroyed()) {

                                callback.onSuccess(reply);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            callback.onError("Error parsing server response");
                        }
                    }


                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        callback.onError("Network error: " +  error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams()

            {


                Map<String, String> params = new HashMap<>();
                params.put("phone", cellPhone);
                params.put("idno", idNumber);
                params.put("gsf", gsfId);
                params.put("androidid", androidId);
                params.put("cell_phone", cellPhone);
                params.put("action", "handlechatt");
                params.put("message", message);
                params.put("version", "173");
                return params;

            }

        };


        int socketTimeout = 60000;

        // Allows one retry. With multiplier 1.0, Volley adds the current timeout to itself on
        // retry, so the two attempts wait 60 and then 120 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        chatRequest.setRetryPolicy(policy);
        //on below line we are adding our request to request queue.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(chatRequest, "exist");
    }


    /**
     * Removes the last row only if it is a typing row, so the call does nothing when no indicator
     * is shown. After removal the list size equals the removed index, which is why size is passed
     * to notifyItemRemoved.
     */
    public final void removeTypingIndicator() {
        runOnUiThread(() -> {
            if (!messages.isEmpty() &&
                    messages.get(messages.size()-1).isTyping()) {
                messages.remove(messages.size()-1);
                messageAdapter.notifyItemRemoved(messages.size());
            }
        });
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the message is shown, the field is
     * cleared, and a reply is requested.
     */
    public final void sendUserMessage() {
        String message = userInput.getText().toString().trim();
        if (!message.isEmpty()) {
            showMessage(message, true);
            userInput.setText("");
            requestReply(message);
        }
    }

    public final void setupChips() {
        int[] chipIds = new int[]{
                R.id.chip_loan_status,
                R.id.chip_repay_loan,
                R.id.chip_contact_human,
                R.id.chip_interest_rates
        };

        // Each chip copies its own label into the input without sending it; ids the layout lacks
        // are skipped.
        for (int chipId : chipIds) {
            Chip chip = findViewById(chipId);
            if (chip != null) {
                String chipText = chip.getText().toString();
                chip.setOnClickListener(v -> {
                  userInput.setText(chipText);

                });
            }
        }
    }

    public final void showTypingIndicator() {
        runOnUiThread(() -> {
            // Clears any existing typing row first, so at most one indicator sits at the end of
            // the list.
            removeTypingIndicator();
            messages.add(new ChatMessage(ChatMessage.TYPE_TYPING));
            messageAdapter.notifyItemInserted(messages.size() - 1);
            messageList.smoothScrollToPosition(messages.size() - 1);
        });
    }

    public final void showMessage(String message, boolean isUser) {
        if (isUser) {
            // Show user message immediately
            messages.add(new ChatMessage(message, ChatMessage.TYPE_USER));
            messageAdapter.notifyItemInserted(messages.size() - 1);
            messageList.smoothScrollToPosition(messages.size() - 1);
        } else {
            // For bot messages, show typing indicator first
            showTypingIndicator();

            // Simulate network delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // After the one-second pause, the typing row is replaced by an empty bot row whose
                // index the animation keeps rewriting.
                removeTypingIndicator();

                // Add bot message
                messages.add(new ChatMessage("", ChatMessage.TYPE_BOT));
                messageAdapter.notifyItemInserted(messages.size() - 1);
                // Later rows are appended after botPos, so this index keeps pointing at the same
                // bot row while its text grows.
                int botPos = messages.size() - 1;

                // Start typing animation
                new Thread(() -> {
                    StringBuilder typedMessage = new StringBuilder();
                    for (int i = 0; i < message.length(); i++) {
                        // Each step posts the whole prefix so far and replaces the row; for
                        // example, "Hi" posts "H" and then "Hi".
                        typedMessage.append(message.charAt(i));
                        final String currentText = typedMessage.toString();

                        runOnUiThread(() -> {
                            messages.set(botPos, new ChatMessage(currentText, ChatMessage.TYPE_BOT));
                            messageAdapter.notifyItemChanged(botPos);
                            messageList.smoothScrollToPosition(botPos);
                        });

                        try {
                            // Random typing speed between 20-50ms per character
                            Thread.sleep(20 + (long) (Math.random() * 30));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }, 1000); // 1 second "thinking" delay
        }
    }
    /**
     * The typing row appears at once, and the request goes out 1.5 to 2.5 seconds later.
     * ChatReplyCallback then removes that row and shows the reply.
     */
    public final void requestReply(String message) {
        showTypingIndicator();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            sendToServer(message, new ChatReplyCallback(ChatInterface.this));

        }, 1500 + (long)(Math.random() * 1000)); // 1.5-2.5 second delay
    }


    /**
     * showingChat flips immediately while the 200 ms fades are still running, so its value
     * describes the state being moved to. Visibility changes happen in the end actions.
     */
    public final void toggleChatView() {
        if (showingChat) {
            // Fade out chat
            chatContainer.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(() -> {
                        chatContainer.setVisibility(View.GONE);
                        fab.setVisibility(View.VISIBLE);
                        fab.animate().alpha(1f).setDuration(200).start();
                    })
                    .start();
        } else {
            // Fade out FAB
            fab.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(() -> {
                        fab.setVisibility(View.GONE);
                        chatContainer.setVisibility(View.VISIBLE);
                        chatContainer.setAlpha(0f);
                        chatContainer.animate().alpha(1f).setDuration(200).start();
                        // Scrolls to the newest message once the panel has become visible.
                        messageList.smoothScrollToPosition(messages.size()-1);
                    })
                    .start();
        }
        showingChat = !showingChat;
    }
}
