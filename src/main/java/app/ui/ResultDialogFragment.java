/*
 * Grades a ten-question quiz and shows the result in a dialog. newInstance packs the chosen
 * radio-button ids and two check-box states into arguments. onCreateDialog inflates result_dialog
 * and binds every question view. It then calls restoreRadioButtons, which resets score and adds
 * points for questions 1–6 and 8–10, before restoreCheckBoxes adds question 7, so that order
 * matters. The total drives the toast, the rating bar, a stored progress flag and score, and the
 * pass or retry display, while a local broadcast receiver, registered during dialog creation and
 * removed in onDestroyView, updates a download progress bar.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.ralsaria.helb.Download;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ResultDialogFragment extends DialogFragment{
	public TextView progressText;
	public ProgressBar downloadProgress;
	public Button proceedButton;
	public RadioButton radioQuestion1A, radioQuestion2A, radioQuestion3A,radioQuestion4A,radioQuestion5A,radioQuestion6A,radioQuestion8A,radioQuestion9A,radioQuestion10A,radioQuestion1B, radioQuestion2B, radioQuestion3B,radioQuestion4B,radioQuestion5B,radioQuestion6B,radioQuestion8B,radioQuestion9B,radioQuestion10B;
	public CheckBox checkChoiceA7,checkChoiceB7;
	public CardView cardQuestion1, cardQuestion2, cardQuestion3, cardQuestion4,cardQuestion5,cardQuestion6,cardQuestion7,cardQuestion8,cardQuestion9,cardQuestion10;
	public RadioGroup groupQuestion1, groupQuestion2, groupQuestion3, groupQuestion4, groupQuestion5, groupQuestion6, groupQuestion8,groupQuestion9,groupQuestion10;
	public TextView questionText1, questionText2, questionText3, questionText4, questionText5, questionText6, questionText7, questionText8, questionText9, questionText10;
	public String retryFlag;
	public ScorePrefs scoreStore;
	public EmptyHolder progressStore;
	public AppController appController;
	public String apiUrl,cachedApiUrl,androidId,phoneNumber,idNumber,gsfValue,scoreText,indicatorName;
	public AVLoadingIndicatorView loadingIndicator;
	/**
	 * Correct answers out of 10, rebuilt from zero each time restoreRadioButtons runs;
	 * restoreCheckBoxes may then add one more.
	 */
	public int score;


	/**
	 * rbt holds the checked RadioButton id per question in the order 1–6, 8, 9, 10, with no entry
	 * for question 7; chkbx holds question 7's choice A and choice B states.
	 */
	public static ResultDialogFragment newInstance(ArrayList rbt, boolean[] chkbx, ArrayList et){
		ResultDialogFragment myFragment = new ResultDialogFragment();

		Bundle args = new Bundle();
		// restoreRadioButtons compares these values with R.id choice ids, so the caller must pass
		// view ids, not indexes.
		args.putIntegerArrayList("radioButtons", rbt);
		args.putBooleanArray("checkBoxes", chkbx);
		args.putStringArrayList("editTexts", et);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.result_dialog,null);
		groupQuestion1 = (RadioGroup) view.findViewById(R.id.radio_group_question1);
		appController = AppController.getInstance();
		apiUrl = appController.getApiUrl();
		// cachedApiUrl starts out equal to apiUrl.
		cachedApiUrl = apiUrl;
		// The hosting activity can be null before attachment; its intent supplies the indicator
		// extra and its layout supplies the submit button.
		Activity activity = getActivity();
		if (activity != null) {
		  Intent intent = activity.getIntent();
		  indicatorName = intent.getStringExtra("indicator");
		}

		loadingIndicator = (AVLoadingIndicatorView)  view.findViewById(R.id.avi);
		downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
		progressText = (TextView) view.findViewById(R.id.progress_text);

		groupQuestion2 = (RadioGroup) view.findViewById(R.id.radio_group_question2);
		groupQuestion3 = (RadioGroup) view.findViewById(R.id.radio_group_question3);
		groupQuestion4 = (RadioGroup) view.findViewById(R.id.radio_group_question4);
		groupQuestion5 = (RadioGroup) view.findViewById(R.id.radio_group_question5);
		groupQuestion6 = (RadioGroup) view.findViewById(R.id.radio_group_question6);
		groupQuestion8 = (RadioGroup) view.findViewById(R.id.radio_group_question8);
		groupQuestion9 = (RadioGroup) view.findViewById(R.id.radio_group_question9);
		groupQuestion10 = (RadioGroup) view.findViewById(R.id.radio_group_question10);

		cardQuestion1 = (CardView) view.findViewById(R.id.card_view_question1);
		cardQuestion2 = (CardView) view.findViewById(R.id.card_view_question2);
		cardQuestion3 = (CardView) view.findViewById(R.id.card_view_question3);
		cardQuestion4 = (CardView) view.findViewById(R.id.card_view_question4);
		cardQuestion5 = (CardView) view.findViewById(R.id.card_view_question5);
		cardQuestion6 = (CardView) view.findViewById(R.id.card_view_question6);
		cardQuestion7 = (CardView) view.findViewById(R.id.card_view_question7);
		cardQuestion8 = (CardView) view.findViewById(R.id.card_view_question8);
		cardQuestion9 = (CardView) view.findViewById(R.id.card_view_question9);
		cardQuestion10 = (CardView) view.findViewById(R.id.card_view_question10);

		checkChoiceA7 = (CheckBox) view.findViewById(R.id.question_7_choiceA);
		checkChoiceB7 = (CheckBox) view.findViewById(R.id.question_7_choiceB);

		questionText1 = (TextView) view.findViewById(R.id.question1);
		questionText2 = (TextView) view.findViewById(R.id.question2);
		questionText3 = (TextView) view.findViewById(R.id.question3);
		questionText4 = (TextView) view.findViewById(R.id.question4);
		questionText5 = (TextView) view.findViewById(R.id.question5);
		questionText6 = (TextView) view.findViewById(R.id.question6);
		questionText7 = (TextView) view.findViewById(R.id.question7);
		questionText8 = (TextView) view.findViewById(R.id.question8);
		questionText9 = (TextView) view.findViewById(R.id.question9);
		questionText10 = (TextView) view.findViewById(R.id.question10);

		radioQuestion1A = (RadioButton) view.findViewById(R.id.question_1_choiceA);
		radioQuestion2A = (RadioButton) view.findViewById(R.id.question_2_choiceA);
		radioQuestion3A = (RadioButton) view.findViewById(R.id.question_3_choiceA);
		radioQuestion4A = (RadioButton) view.findViewById(R.id.question_4_choiceA);
		radioQuestion5A = (RadioButton) view.findViewById(R.id.question_5_choiceA);
		radioQuestion6A = (RadioButton) view.findViewById(R.id.question_6_choiceA);
		checkChoiceA7 = (CheckBox) view.findViewById(R.id.question_7_choiceA);
		radioQuestion8A = (RadioButton) view.findViewById(R.id.question_8_choiceA);
		radioQuestion9A = (RadioButton) view.findViewById(R.id.question_9_choiceA);
		radioQuestion10A = (RadioButton) view.findViewById(R.id.question_10_choiceA);

		radioQuestion1B = (RadioButton) view.findViewById(R.id.question_1_choiceB);
		radioQuestion2B = (RadioButton) view.findViewById(R.id.question_2_choiceB);
		radioQuestion3B = (RadioButton) view.findViewById(R.id.question_3_choiceB);
		radioQuestion4B = (RadioButton) view.findViewById(R.id.question_4_choiceB);
		radioQuestion5B = (RadioButton) view.findViewById(R.id.question_5_choiceB);
		radioQuestion6B = (RadioButton) view.findViewById(R.id.question_6_choiceB);
		checkChoiceB7 = (CheckBox) view.findViewById(R.id.question_7_choiceB);
		radioQuestion8B = (RadioButton) view.findViewById(R.id.question_8_choiceB);
		radioQuestion9B = (RadioButton) view.findViewById(R.id.question_9_choiceB);
		radioQuestion10B = (RadioButton) view.findViewById(R.id.question_10_choiceB);

		if (activity != null) {
		  // Binding and the submit-button lookup work on the activity's layout, not the dialog
		  // view, so proceedButton belongs to the quiz screen.
		  ButterKnife.bind(activity);
		  proceedButton = activity.findViewById(R.id.submit_quiz);
		}
		// Registered here because requireActivity needs the fragment attached, which holds while
		// onCreateDialog runs; onDestroyView removes it again.
		registerReceiver();
		// Radio grading must run first: it sets score to zero, so running it after
		// restoreCheckBoxes would drop question 7's point.
		restoreRadioButtons(view, getArguments().getIntegerArrayList("radioButtons"));
		restoreCheckBoxes(view, getArguments().getBooleanArray("checkBoxes"));
 		progressStore = new EmptyHolder();

		// Reads device and user identifiers from the app's encrypted store; the literal defaults
		// apply only when a key is absent, and a null store leaves all four fields null.
		android.content.SharedPreferences prefs = AppController.getEncryptedPreferences(activity);
		if (prefs != null) {
			idNumber = prefs.getString("idno", "5");
			gsfValue = prefs.getString("gsf", "5");
			phoneNumber = prefs.getString("phonenumber", "5");
			androidId = prefs.getString("androidid", "4");
		}

		// Alert Notification is shown
		Toast.makeText(getContext(), "Your score: "+score+"/10", Toast.LENGTH_LONG).show();
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		// The rating equals the raw count, so 8 correct answers set a rating of 8.
		ratingBar.setRating(score);
		Button resultButton = view.findViewById(R.id.button1);
		ImageView resultImage = view.findViewById(R.id.img1);

		// Seven or more out of ten passes, so 7 takes this branch and 6 goes to retry. Only a pass
		// writes the "NAME_Progress_f" flag to the "NAME_Progress" file; a fail leaves any earlier
		// value there.
		if(score >= 7){
			// Correct
			getContext().getSharedPreferences("NAME_Progress",android.content.Context.MODE_PRIVATE).edit().putString(
					"NAME_Progress_f",
					"2").  //if passed, set status as a string
					apply();

			scoreText = String.valueOf(score);
 			scoreStore= new ScorePrefs();
 			// String.valueOf on an int never yields null or empty text, so the score is always
 			// saved, and both branches store it whether the quiz is passed or failed.
 			if (scoreText != null && !scoreText.isEmpty() && !scoreText.equals("null")) {
				scoreStore.saveScore(requireContext(), scoreText);
			}

			// Correct
			resultButton.setText("PROCEED");
			resultImage.setImageResource(com.ralsaria.helb.R.drawable.correct_answer);
			// Hides the activity's submit button after a pass; a failing score leaves it as it is.
			proceedButton.setVisibility(View.INVISIBLE);

		}  else {
			//incorrect

			scoreText = String.valueOf(score);
			retryFlag = "1";
 			progressStore = new EmptyHolder();
			scoreStore= new ScorePrefs();
			if (scoreText != null && !scoreText.isEmpty() && !scoreText.equals("null")) {
				scoreStore.saveScore(requireContext(), scoreText);
			}

			resultImage.setImageResource(com.ralsaria.helb.R.drawable.wrong_answer);

			// Only the label changes; no click handler is set on resultButton in this class.
			resultButton.setText("PLEASE RETRY");
		}

		// The dialog is built on the activity context with the inflated view as its content, and
		// its title repeats the score from the toast.
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
		builder.setTitle("Your score: "+score+"/10");
		builder.setView(view);
		return builder.create();

	}


	/**
	 * Grades the radio questions against fixed answers: choice A is right for questions 1–6 and
	 * choice B for 8–10. A non-empty rbt must hold at least nine ids, or get throws
	 * IndexOutOfBoundsException. Example: A on 1–6, B on 8, and A on 9 and 10 gives 7.
	 */
	public void restoreRadioButtons(View v, ArrayList rbt){
		score = 0;

		// Each block checks the saved choice in its group, then colours its card: the first colour
		// string marks a right answer and the second a wrong one.
		if(groupQuestion1 != null){
			if(rbt != null && !rbt.isEmpty()){
				groupQuestion1.check((int) rbt.get(0));
				if( (int) rbt.get(0) == R.id.question_1_choiceA) {
					cardQuestion1.setCardBackgroundColor(Color.parseColor("#4CAF50"));
					score++;
				} else {
					cardQuestion1.setCardBackgroundColor(Color.parseColor("#F44336"));
				}
			}
		}

		if(groupQuestion2 != null){
			if(rbt != null && !rbt.isEmpty()){
				groupQuestion2.check((int) rbt.get(1));
				if((int) rbt.get(1) == R.id.question_2_choiceA){
					score++;
					cardQuestion2.setCardBackgroundColor(Color.parseColor("#4CAF50"));
				} else {
					cardQuestion2.setCardBackgroundColor(Color.parseColor("#F44336"));
				}
			}
		}


		if(groupQuestion3 != null){
			if(rbt != null && !rbt.isEmpty()){
				groupQuestion3.check((int) rbt.get(2));
				if((int) rbt.get(2) == R.id.question_3_choiceA){
					score++;
					cardQuestion3.setCardBackgroundColor(Color.parseColor("#4CAF50"));
				} else {
					cardQuestion3.setCardBackgroundColor(Color.parseColor("#F44336"));
				}
			}
		}

		if(groupQuestion4 != null){
			if(rbt != null && !rbt.isEmpty()){
				groupQuestion4.check((int) rbt.get(3));
				if((int) rbt.get(3) == R.id.question_4_choiceA){
					score++;
					cardQuestion4.setCardBackgroundColor(Color.parseColor("#4CAF50"));
				} else {
					cardQuestion4.setCardBackgroundColor(Color.parseColor("#F44336"));
				}

				// questions 5 to 9 are only evaluated when question 4 is present
				if(groupQuestion5 != null){
					// rbt is already known to be non-null from the enclosing check, so only
					// emptiness is tested here.
					if(!rbt.isEmpty()){
						groupQuestion5.check((int) rbt.get(4));
						if((int) rbt.get(4) == R.id.question_5_choiceA){
							score++;
							cardQuestion5.setCardBackgroundColor(Color.parseColor("#4CAF50"));
						} else {
							cardQuestion5.setCardBackgroundColor(Color.parseColor("#F44336"));
						}
					}
				}

				if(groupQuestion6 != null){
					if(!rbt.isEmpty()){
						groupQuestion6.check((int) rbt.get(5));
						if((int) rbt.get(5) == R.id.question_6_choiceA){
							score++;
							cardQuestion6.setCardBackgroundColor(Color.parseColor("#4CAF50"));
						} else {
							cardQuestion6.setCardBackgroundColor(Color.parseColor("#F44336"));
						}
					}
				}

				if(groupQuestion8 != null){
					if(!rbt.isEmpty()){
						// Index 6 belongs to question 8 because question 7 uses check boxes, which
						// shifts every later question down by one.
						groupQuestion8.check((int) rbt.get(6));
						if((int) rbt.get(6) == R.id.question_8_choiceB){
							score++;
							cardQuestion8.setCardBackgroundColor(Color.parseColor("#4CAF50"));
						} else {
							cardQuestion8.setCardBackgroundColor(Color.parseColor("#F44336"));
						}
					}
				}

				if(groupQuestion9 != null){
					if(!rbt.isEmpty()){
						groupQuestion9.check((int) rbt.get(7));
					}
				}
				// Grading for question 9 depends on the question 4 block's checks rather than on
				// groupQuestion9, and it reads index 7.
				if((int) rbt.get(7) == R.id.question_9_choiceB){
					score++;
					cardQuestion9.setCardBackgroundColor(Color.parseColor("#4CAF50"));
				} else {
					cardQuestion9.setCardBackgroundColor(Color.parseColor("#F44336"));
				}
			}
		}

		if(groupQuestion10 != null){
			if(rbt != null && !rbt.isEmpty()){
					// Index 8 holds question 10, the last entry read.
					groupQuestion10.check((int) rbt.get(8));
				if((int) rbt.get(8) == R.id.question_10_choiceB){
					score++;
					cardQuestion10.setCardBackgroundColor(Color.parseColor("#4CAF50"));
				} else {
					cardQuestion10.setCardBackgroundColor(Color.parseColor("#F44336"));
				}
			}

		}

	}

	/**
	 * Question 7 scores only when choice A is checked and choice B is not; both checked, neither
	 * checked, or only B checked counts as wrong. chx needs at least two entries, or indexing
	 * throws.
	 */
	public void restoreCheckBoxes(View v, boolean[] chx){
		checkChoiceA7.setChecked(chx[0]);
		checkChoiceB7.setChecked(chx[1]);
		// The states are read back from the boxes, so they match chx exactly; for booleans the
		// non-short-circuit & gives the same result as &&.
		boolean stateA = checkChoiceA7.isChecked();
		boolean stateB = checkChoiceB7.isChecked();
		if(stateA & !stateB){
			score++;
			cardQuestion7.setCardBackgroundColor(Color.parseColor("#4CAF50"));
		} else {
			cardQuestion7.setCardBackgroundColor(Color.parseColor("#F44336"));
		}
	}


	/**
	 * Handles "message_progress" broadcasts that carry a Download parcel. A progress of 100 shows
	 * the completion text; any other value shows the parcel's current and total sizes in the
	 * "Downloaded (current/total) MB" format.
	 */
	public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent){
			if (intent.getAction().equals("message_progress")){
				Download download = intent.getParcelableExtra("download");
				// LocalBroadcastManager delivers on the main thread, so the views can be updated
				// directly here.
				downloadProgress.setProgress(download.getProgress());
				if(download.getProgress() == 100){
					progressText.setText("File Download Complete");
				} else {
					progressText.setText(String.format("Downloaded (%d/%d) MB",download.getCurrentFileSize(),download.getTotalFileSize()));
				}
			}
		}
	};


	public final void registerReceiver(){
		// Local broadcasts stay inside the app process, and the filter passes only
		// "message_progress", matching the check in onReceive.
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance( requireActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("message_progress");
		bManager.registerReceiver(progressReceiver, intentFilter);
	}

	/**
	 * The dialog registered with onCreateDialog goes with its view, so its receiver goes too.
	 */
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(progressReceiver);
		super.onDestroyView();
	}


}
