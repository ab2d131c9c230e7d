/*
 * The financial-literacy quiz is launched with a "type" extra that selects its wording. It is
 * answered by clicking choice views, after which a result dialog shows the score and colours each
 * question card. Seven right answers pass and hide the submit button, while six ask for a retry
 * and leave submit visible. The dialog also shows download progress from local broadcasts until it
 * is dismissed. A single back press opens the tutorial once and finishes the quiz.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinlitTest extends AppTestSupport {

    /**
     * These are the card background colours the result dialog uses for right and wrong answers,
     * compared as ARGB integers.
     */
    private static final int GREEN = 0xFF4CAF50, RED = 0xFFF44336;

    private static Finlit quiz(String type) {
        // The "type" extra chooses between the loan and scholarship wording.
        return Robolectric.buildActivity(Finlit.class,
                new Intent(RuntimeEnvironment.getApplication(), Finlit.class).putExtra("type", type)).setup().get();
    }

    /** Ticks the given choices, submits, and answers the result dialog. */
    private static Dialog submit(Finlit screen, int... choices) {
        for (int id : choices) {
            screen.findViewById(id).performClick();
        }
        // Submitting with any number of answers, even one, produces the result dialog.
        screen.findViewById(R.id.submit_quiz).performClick();
        // The dialog is shown through the main looper, so it has to run before dialog() can find
        // it.
        shadowOf(getMainLooper()).idle();
        return dialog();
    }

    private static int card(Dialog result, int id) {
        // Reads the default state of the card's background ColorStateList, which is the colour set
        // by the dialog.
        return ((CardView) result.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void sevenRightPassesAndHidesSubmit() {
        Finlit screen = quiz("loan");
        // Ten single answers are given, with question 5 among the wrong ones, for a score of 7.
        Dialog result = submit(screen, R.id.question_1_choiceA, R.id.question_2_choiceA, R.id.question_3_choiceA,
                R.id.question_4_choiceA, R.id.question_5_choiceB, R.id.question_6_choiceA, R.id.question_7_choiceA,
                R.id.question_8_choiceA, R.id.question_9_choiceB, R.id.question_10_choiceA);
        assertEquals("Your score: 7/10", ShadowToast.getTextOfLatestToast());
        assertEquals("PROCEED", ((TextView) result.findViewById(R.id.button1)).getText().toString());
        assertEquals(GREEN, card(result, R.id.card_view_question7));
        assertEquals(RED, card(result, R.id.card_view_question5));
        // Passing hides submit but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.submit_quiz).getVisibility());
    }

    @Test
    public void scholarshipWordingAndSixRightWithBothBoxesOfQuestion7AsksToRetry() {
        Finlit screen = quiz("scholarship");
        // The scholarship type replaces question 1 with the eligibility string.
        assertEquals(screen.getString(R.string.question_eligibility), ((TextView) screen.findViewById(R.id.question1)).getText().toString());
        // Both boxes of question 7 are ticked, and that is scored wrong, so only 6 of 10 count.
        Dialog result = submit(screen, R.id.question_1_choiceA, R.id.question_2_choiceA, R.id.question_3_choiceA,
                R.id.question_4_choiceA, R.id.question_5_choiceB, R.id.question_6_choiceB, R.id.question_7_choiceA,
                R.id.question_7_choiceB, R.id.question_8_choiceB, R.id.question_9_choiceB, R.id.question_10_choiceA);
        assertEquals("Your score: 6/10", ShadowToast.getTextOfLatestToast());
        assertEquals("PLEASE RETRY", ((TextView) result.findViewById(R.id.button1)).getText().toString());
        assertEquals(RED, card(result, R.id.card_view_question7));
        assertEquals(GREEN, card(result, R.id.card_view_question8));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_quiz).getVisibility());
    }

    @Test
    public void resultDialogShowsDownloadProgressUntilItCloses() {
        Finlit screen = quiz("loan");
        Dialog result = submit(screen, R.id.question_1_choiceA);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        // A progress broadcast while the dialog is open sets its text to "Downloaded (2/5) MB"
        // from the second and third Download values.
        broadcasts.sendBroadcastSync(new Intent("message_progress").putExtra("download", new Download(40, 2, 5)));
        TextView progress = result.findViewById(R.id.progress_text);
        assertEquals("Downloaded (2/5) MB", progress.getText().toString());
        // After dismissal the dialog stops listening, so the 5/5 broadcast below leaves the old
        // text unchanged.
        result.dismiss();
        shadowOf(getMainLooper()).idle();
        broadcasts.sendBroadcastSync(new Intent("message_progress").putExtra("download", new Download(100, 5, 5)));
        assertEquals("Downloaded (2/5) MB", progress.getText().toString());
    }

    @Test
    public void oneBackPressOpensTheTutorialOnceAndClosesTheQuiz() throws Exception {
        Finlit screen = quiz("loan");
        // A full down and up pair makes a single back press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(opened(Tutorial.class));
        // Only one activity was started, so the tutorial was not opened twice.
        assertNull(nextStarted());
        assertTrue(screen.isFinishing());
    }
}
