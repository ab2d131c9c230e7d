/*
 * Runs a ten-question quiz screen with nine single-choice questions held in radio groups, plus a
 * question 7 answered with two independent checkboxes. onCreate binds every widget, then waits for
 * the first layout pass. At that point it copies ten string extras from the launching intent into
 * fields and picks the question and option text by the type extra. On submission, collectAnswers
 * snapshots the selections and extras into shared collections, and submitAnswers hands them to a
 * result dialog. Pressing back also sends an intent to the tutorial screen.
 */
package com.ralsaria.helb;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.ui.ResultDialogFragment;

/**
 * Its widget and detail fields are public and are read and written directly, including through the
 * two static accessors below.
 */
public class Finlit extends AppCompatActivity {

    /**
     * One group per single-choice question; question 7 has no group because its two options are
     * checkboxes that may both be ticked.
     */
    public RadioGroup question1Group, question2Group, question3Group, question4Group, question5Group, question6Group;
    public RadioGroup question8Group, question9Group, question10Group;
    public TextView question1Text, question2Text, question3Text, question4Text, question5Text, question6Text;
    public TextView question7Text, question8Text, question9Text, question10Text;

    public RadioButton question1ChoiceA, question2ChoiceA, question3ChoiceA, question4ChoiceA, question5ChoiceA, question6ChoiceA;
    public CheckBox question7ChoiceABox, question7ChoiceBBox;
    public RadioButton question8ChoiceA, question9ChoiceA, question10ChoiceA;

    public RadioButton question1ChoiceB, question2ChoiceB, question3ChoiceB, question4ChoiceB, question5ChoiceB, question6ChoiceB;
    public RadioButton question8ChoiceB, question9ChoiceB, question10ChoiceB;

    /**
     * Checked radio button IDs in question order 1 to 6, 8, 9, 10, rebuilt by collectAnswers on
     * each submission; it is a raw list, so the entries are boxed integers.
     */
    public ArrayList answerIds;
    /**
     * The ten intent extras in the order their fields are declared below, rebuilt by
     * collectAnswers; an entry is null when its extra was absent or the intent carried no extras.
     */
    public ArrayList userDetails;
    /**
     * Tick state of question 7: index 0 is choice A, index 1 is choice B.
     */
    public boolean[] question7Answers;

    /**
     * Filled from intent extras inside the first layout callback, so they stay null until that
     * callback has run.
     */
    public String id, name, type, value, idCre, productId, productCode, studentGrouping, academicYear, partnership;


    /**
     * Takes a View only to match the shape of a click handler; the view itself is not used.
     */
    public void finishQuiz(View view) {
        submitAnswers();
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default behaviour; the tutorial launch on back happens in onKeyDown
        // instead.
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finlit);

        // Initialize storage arrays
        answerIds = new ArrayList();
        userDetails = new ArrayList();
        question7Answers = new boolean[2];

        // Allow any operation on the main thread
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Link all widgets
        // RadioGroups
        question1Group = findViewById(R.id.radio_group_question1);
        question2Group = findViewById(R.id.radio_group_question2);
        question3Group = findViewById(R.id.radio_group_question3);
        question4Group = findViewById(R.id.radio_group_question4);
        question5Group = findViewById(R.id.radio_group_question5);
        question6Group = findViewById(R.id.radio_group_question6);
        // Question 7 is skipped here because it has no radio group.
        question8Group = findViewById(R.id.radio_group_question8);
        question9Group = findViewById(R.id.radio_group_question9);
        question10Group = findViewById(R.id.radio_group_question10);

        // Questions
        question1Text = findViewById(R.id.question1);
        question2Text = findViewById(R.id.question2);
        question3Text = findViewById(R.id.question3);
        question4Text = findViewById(R.id.question4);
        question5Text = findViewById(R.id.question5);
        question6Text = findViewById(R.id.question6);
        question7Text = findViewById(R.id.question7);
        question8Text = findViewById(R.id.question8);
        question9Text = findViewById(R.id.question9);
        question10Text = findViewById(R.id.question10);

        // Set up the answer options
        // A Choices
        question1ChoiceA = findViewById(R.id.question_1_choiceA);
        question2ChoiceA = findViewById(R.id.question_2_choiceA);
        question3ChoiceA = findViewById(R.id.question_3_choiceA);
        question4ChoiceA = findViewById(R.id.question_4_choiceA);
        question5ChoiceA = findViewById(R.id.question_5_choiceA);
        question6ChoiceA = findViewById(R.id.question_6_choiceA);
        // Question 7's options are looked up as CheckBox widgets, unlike every other question's
        // RadioButton.
        question7ChoiceABox = findViewById(R.id.question_7_choiceA);
        question8ChoiceA = findViewById(R.id.question_8_choiceA);
        question9ChoiceA = findViewById(R.id.question_9_choiceA);
        question10ChoiceA = findViewById(R.id.question_10_choiceA);

        // B Choices
        question1ChoiceB = findViewById(R.id.question_1_choiceB);
        question2ChoiceB = findViewById(R.id.question_2_choiceB);
        question3ChoiceB = findViewById(R.id.question_3_choiceB);
        question4ChoiceB = findViewById(R.id.question_4_choiceB);
        question5ChoiceB = findViewById(R.id.question_5_choiceB);
        question6ChoiceB = findViewById(R.id.question_6_choiceB);
        question7ChoiceBBox = findViewById(R.id.question_7_choiceB);
        question8ChoiceB = findViewById(R.id.question_8_choiceB);
        question9ChoiceB = findViewById(R.id.question_9_choiceB);
        question10ChoiceB = findViewById(R.id.question_10_choiceB);

        // Setup the UI after layout is applied
        final View root = question1Text.getRootView();
        // Extras and question text are applied only once the view tree has been laid out, not
        // directly in onCreate; until then the detail fields are null and the layout's own text
        // shows.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // We only need to do this once
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The font is loaded but not applied to any view
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");

                // Read the extras passed with the intent
                Bundle b = getIntent().getExtras();

                // Check if there is anything on the data bundle or intent
                if (b != null) {
                    // getString yields null for any missing key, and those nulls are later stored
                    // as they are in userDetails.
                    id = b.getString("id");
                    name = b.getString("name");
                    type = b.getString("type");
                    value = b.getString("value");
                    idCre = b.getString("idcre");
                    productId = b.getString("productid");
                    productCode = b.getString("productcode");
                    studentGrouping = b.getString("studentgrouping");
                    academicYear = b.getString("academicyear");
                    partnership = b.getString("partnership");

                    // Load the question set matching the type
                    // Matching is exact and case-sensitive. A null or unlisted type leaves
                    // whatever text the layout defines.
                    if(type != null){

                       // A switch on a String compares with equals and throws on null, which is
                       // why the null check above is required.
                       switch (type){
                            case "loan":
                            // Both loan values fall through to the same set, so type "loan &
                            // Scholarship" shows question_1 to question_10 just like "loan".
                            case "loan & Scholarship":
                                question1Text.setText(R.string.question_1);
                                question2Text.setText(R.string.question_2);
                                question3Text.setText(R.string.question_3);
                                question4Text.setText(R.string.question_4);
                                question5Text.setText(R.string.question_5);
                                question6Text.setText(R.string.question_6);
                                question7Text.setText(R.string.question_7);
                                question8Text.setText(R.string.question_8);
                                question9Text.setText(R.string.question_9);
                                question10Text.setText(R.string.question_10);

                                question1ChoiceA.setText(R.string.question_1_choiceA);
                                question1ChoiceB.setText(R.string.question_1_choiceB);

                                question2ChoiceA.setText(R.string.question_2_choiceA);
                                question2ChoiceB.setText(R.string.question_2_choiceB);

                                question3ChoiceA.setText(R.string.question_3_choiceA);
                                question3ChoiceB.setText(R.string.question_3_choiceB);

                                question4ChoiceA.setText(R.string.question_4_choiceA);
                                question4ChoiceB.setText(R.string.question_4_choiceB);

                                question5ChoiceA.setText(R.string.question_5_choiceA);
                                question5ChoiceB.setText(R.string.question_5_choiceB);

                                question6ChoiceA.setText(R.string.question_6_choiceA);
                                question6ChoiceB.setText(R.string.question_6_choiceB);

                                // The static accessors return the same objects as
                                // question7ChoiceABox and question7ChoiceBBox, so this is
                                // equivalent to calling setText on those fields directly.
                                getQuestion7ChoiceABox(Finlit.this).setText(R.string.question_7_choiceA);
                                getQuestion7ChoiceBBox(Finlit.this).setText(R.string.question_7_choiceB);

                                question8ChoiceA.setText(R.string.question_8_choiceA);
                                question8ChoiceB.setText(R.string.question_8_choiceB);

                                question9ChoiceA.setText(R.string.question_9_choiceA);
                                question9ChoiceB.setText(R.string.question_9_choiceB);

                                question10ChoiceA.setText(R.string.question_10_choiceA);
                                question10ChoiceB.setText(R.string.question_10_choiceB);

                                break;

                            // Only the wording changes for this set; the widgets and answer
                            // collection are the same, so answerIds keeps the same order for both
                            // question sets.
                            case "scholarship":

                                question1Text.setText(R.string.question_eligibility);
                                question2Text.setText(R.string.question_disbursement);
                                question3Text.setText(R.string.question_award_frequency);
                                question4Text.setText(R.string.question_processing_fee);
                                question5Text.setText(R.string.question_defect_correction);
                                question6Text.setText(R.string.question_false_information);
                                question7Text.setText(R.string.question_discontinuation);
                                question8Text.setText(R.string.question_allocation_statement);
                                question9Text.setText(R.string.question_unclaimed_award);
                                question10Text.setText(R.string.question_transfer_or_admission);

                                question1ChoiceA.setText(R.string.option_eligibility_a);
                                question1ChoiceB.setText(R.string.option_eligibility_b);

                                question2ChoiceA.setText(R.string.option_disbursement_a);
                                question2ChoiceB.setText(R.string.option_disbursement_b);

                                question3ChoiceA.setText(R.string.option_award_frequency_a);
                                question3ChoiceB.setText(R.string.option_award_frequency_b);

                                question4ChoiceA.setText(R.string.option_processing_fee_a);
                                question4ChoiceB.setText(R.string.option_processing_fee_b);

                                question5ChoiceA.setText(R.string.option_defect_correction_a);
                                question5ChoiceB.setText(R.string.option_defect_correction_b);

                                question6ChoiceA.setText(R.string.option_false_information_a);
                                question6ChoiceB.setText(R.string.option_false_information_b);

                                getQuestion7ChoiceABox(Finlit.this).setText(R.string.option_discontinuation_a);
                                getQuestion7ChoiceBBox(Finlit.this).setText(R.string.option_discontinuation_b);

                                question8ChoiceA.setText(R.string.option_allocation_statement_a);
                                question8ChoiceB.setText(R.string.option_allocation_statement_b);

                                question9ChoiceA.setText(R.string.option_unclaimed_award_a);
                                question9ChoiceB.setText(R.string.option_unclaimed_award_b);

                                question10ChoiceA.setText(R.string.option_transfer_or_admission_a);
                                question10ChoiceB.setText(R.string.option_transfer_or_admission_b);

                                // Any other type value matches no case and leaves the layout's
                                // text, while answers are still collected as usual.
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down event of a press launches the tutorial, so holding back does
            // not send it repeatedly.
            if (event.getRepeatCount() == 0) {

                // Open the tutorial screen
                PendingIntent nextScreen = PendingIntent.getActivity(this, 0,
                        new Intent(this, Tutorial.class), PendingIntent.FLAG_MUTABLE);

                // Trigger PendingIntent
                try {
                    // send requests the Tutorial activity launch described by the wrapped intent
                    // right away.
                    nextScreen.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent is only logged; the back key is still handled below.
                    e.printStackTrace();
                }
            }
        }
        // The key is passed on to the default handling in every case, so the usual back behaviour
        // still follows the tutorial launch.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static accessor taking the activity explicitly; it simply returns the field with no lookup
     * of its own.
     */
    public static CheckBox getQuestion7ChoiceABox(Finlit finlit) {
        return finlit.question7ChoiceABox;
    }

    public static CheckBox getQuestion7ChoiceBBox(Finlit finlit) {
        return finlit.question7ChoiceBBox;
    }


    public void collectAnswers() {

        // Clearing first stops repeated submissions from appending; without it a second submit
        // would carry 18 IDs and 20 details.
        answerIds.clear();
        userDetails.clear();

        // getCheckedRadioButtonId gives -1 for a question left unanswered, so every slot is filled
        // even when the user skipped a question.
        answerIds.add(question1Group.getCheckedRadioButtonId());
        answerIds.add(question2Group.getCheckedRadioButtonId());
        answerIds.add(question3Group.getCheckedRadioButtonId());
        answerIds.add(question4Group.getCheckedRadioButtonId());
        answerIds.add(question5Group.getCheckedRadioButtonId());
        answerIds.add(question6Group.getCheckedRadioButtonId());
        // Question 7 is absent from this list, so index 6 holds question 8's answer, not question
        // 7's.
        answerIds.add(question8Group.getCheckedRadioButtonId());
        answerIds.add(question9Group.getCheckedRadioButtonId());
        answerIds.add(question10Group.getCheckedRadioButtonId());

        userDetails.add(id);
        userDetails.add(name);
        userDetails.add(type);
        userDetails.add(value);
        userDetails.add(idCre);
        userDetails.add(productId);
        userDetails.add(productCode);
        userDetails.add(studentGrouping);
        userDetails.add(academicYear);
        userDetails.add(partnership);

        // The array is overwritten in place, so the same instance is reused on every submission.
        question7Answers[0] = question7ChoiceABox.isChecked();
        question7Answers[1] = question7ChoiceBBox.isChecked();

    }


    /**
     * Should run after the layout callback has filled the extras, otherwise userDetails holds only
     * nulls.
     */
    public void submitAnswers(){

        collectAnswers();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Passes the three collections filled just above; answerIds and userDetails are the same
        // list objects that the next collectAnswers call clears and refills.
        ResultDialogFragment dialogFragment = ResultDialogFragment.newInstance(answerIds, question7Answers, userDetails);
        // Each call shows a new dialog instance under the tag "TAG".
        dialogFragment.show(fragmentManager, "TAG");

    }


}
