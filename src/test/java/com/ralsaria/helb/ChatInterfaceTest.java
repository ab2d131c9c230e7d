/*
 * Robolectric tests drive the chat screen against the fake server from AppTestSupport (`api`,
 * `signedIn`). They cover toggling the chat with the floating button, chips that fill the input,
 * and a reply built from the signed-in student's loan data. They also cover a message sent while
 * the greeting is still being typed, and the apology shown when the request fails. runUntil and
 * greeted have to be used after each action, because replies appear only as the main looper's
 * clock advances and the typing thread gets real time.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralsaria.helb.newfiles.ChatInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatInterfaceTest extends AppTestSupport {

    /** The chat waits on the main looper's clock and types its replies out from its own thread: run both on. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Bounded at 500 rounds of 100 ms looper time plus 20 ms real sleep, so about 10 s of wall
        // time at most; it returns quietly when the bound runs out, so callers must still assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Advances the paused main looper's clock, running any delayed posts the chat
            // scheduled within those 100 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for the background typing thread, which the looper clock alone does not
            // move forward.
            Thread.sleep(20);
        }
    }

    /** Opens the chat and lets its greeting finish: it is typed into its own row. */
    static View greeted(ChatInterface chat) throws InterruptedException {
        View root = chat.getWindow().getDecorView();
        // The greeting grows character by character, so the wait is for its complete text rather
        // than for a row to exist.
        runUntil(() -> texts(root).contains("Hello! Welcome to Edufund. How can I help you today?"));
        return root;
    }

    @Test
    public void chipsFillTheInputAndSendAnswersFromTheStudentsData() throws Exception {
        signedIn("0712345678");
        ChatInterface chat = Robolectric.buildActivity(ChatInterface.class).setup().get();
        View root = greeted(chat);
        // The two fab clicks toggle: after the first only the fab shows, and after the second only
        // the chat container shows.
        chat.fab.performClick();
        runUntil(chat.fab::isShown);
        assertFalse(chat.chatContainer.isShown());
        chat.fab.performClick();
        runUntil(chat.chatContainer::isShown);
        assertFalse(chat.fab.isShown());

        // an empty message sends nothing (nor is it recorded below)
        chat.userInput.setText("  ");
        chat.sendButton.performClick();
        // Only the greeting is in the list, so the whitespace-only input added no message.
        assertEquals(1, chat.messages.size());

        // Each chip replaces the input rather than appending to it, so after the loop the input
        // holds just the last chip, "Loan status".
        for (String chip : new String[] {"Repay loan", "Talk to a person", "Interest rates", "Loan status"}) {
            click(root, chip);
            assertEquals(chip, chat.userInput.getText().toString());
        }
        chat.sendButton.performClick();
        // Runs the posted UI work so that the user's bubble and the typing indicator are on screen
        // before the reply is typed.
        shadowOf(getMainLooper()).idle();
        List<String> shown = texts(root);
        // "Loan status" appears twice, once as the chip and once as the sent bubble, next to the
        // "typing…" indicator.
        assertTrue(shown.toString(), Collections.frequency(shown, "Loan status") == 2 && shown.contains("typing…"));
        String reply = "Your latest loan application (2025/2026, PS, serial LN2025001122) is: Under Review.";
        runUntil(() -> texts(root).contains(reply));
        assertTrue(texts(root).toString(), texts(root).contains(reply));
        // The fake server recorded exactly one chat, the chip message, so the blank send never
        // reached it.
        assertEquals(1, api.chats().size());
        assertEquals("Loan status", api.chats().get(0).get("message"));
    }

    @Test
    public void aMessageSentWhileTheGreetingIsTypedStaysShown() throws Exception {
        ChatInterface chat = Robolectric.buildActivity(ChatInterface.class).setup().get();
        // Waits until the greeting has started typing but is not necessarily finished, so the send
        // below lands mid-greeting.
        runUntil(() -> chat.messages.size() == 1 && !chat.messages.get(0).getText().isEmpty());
        chat.userInput.setText("Interest rates");
        chat.sendButton.performClick();
        String greeting = "Hello! Welcome to Edufund. How can I help you today?";
        // The greeting must still complete in slot 0 while the user's message keeps slot 1.
        runUntil(() -> greeting.equals(chat.messages.get(0).getText()));
        assertEquals(greeting, chat.messages.get(0).getText());
        assertEquals("Interest rates", chat.messages.get(1).getText());
    }

    @Test
    public void aFailedRequestShowsAnApology() throws Exception {
        // Points the secondary API base at a "/gone/" path instead of "/api/", so the chat request
        // fails.
        System.setProperty("api.secondary.url", api.baseUrl().replace("/api/", "/gone/"));
        ChatInterface chat = Robolectric.buildActivity(ChatInterface.class).setup().get();
        View root = greeted(chat);
        chat.userInput.setText("Loan status");
        chat.sendButton.performClick();
        runUntil(() -> texts(root).contains("Oops! Something went wrong."));
        assertTrue(texts(root).toString(), texts(root).contains("Oops! Something went wrong."));
    }
}
