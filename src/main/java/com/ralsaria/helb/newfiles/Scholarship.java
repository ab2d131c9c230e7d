/*
 * Drives a five-page form inside one activity: the step field records which page layout is
 * visible, the Next button moves forward through the pages and the back key walks backwards. Both
 * paths hide the current layout, show the neighbouring one, update the stepView indicator through
 * done and go, and set the button label. The label also acts as state: on the last page it reads
 * Submit, and a click while it reads Submit starts MainActivity instead of advancing.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ScholarshipBinding;

public class Scholarship extends AppCompatActivity {
    // Index of the form page currently shown (0 to 4)
    public int step = 0;
    /**
     * Holds the inflated views; it is assigned in onCreate, so it is null before that runs.
     */
    public ScholarshipBinding binding;

    /**
     * On the first page the platform back handling runs; on any later page the previous layout
     * returns, step drops by one and the label resets to Next, so leaving page 5 also clears the
     * Submit label.
     */
    @Override
    public void onBackPressed() {
        if (step==0)
        {
            super.onBackPressed();
        }
        else if (step==1)
        {
            binding.stepTwoLayout.setVisibility(View.GONE);
            binding.stepOneLayout.setVisibility(View.VISIBLE);
            step=0;
            binding.stepView.done(false);
            binding.stepView.go(0,true);
            binding.nextButton.setText("Next");
        }
        else if (step==2)
        {
            binding.stepThreeLayout.setVisibility(View.GONE);
            binding.stepTwoLayout.setVisibility(View.VISIBLE);
            step=1;
            binding.stepView.done(false);
            binding.stepView.go(1,true);
            binding.nextButton.setText("Next");
        }
        else if (step==3)
        {
            binding.stepFourLayout.setVisibility(View.GONE);
            binding.stepThreeLayout.setVisibility(View.VISIBLE);
            step=2;
            binding.stepView.done(false);
            binding.stepView.go(2,true);
            binding.nextButton.setText("Next");
        }
        else
        {
            // Reached for step 4, the last page, and for any value not matched above.
            binding.stepFiveLayout.setVisibility(View.GONE);
            binding.stepFourLayout.setVisibility(View.VISIBLE);
            step=3;
            binding.stepView.done(false);
            binding.stepView.go(3,true);
            binding.nextButton.setText("Next");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is created before setContentView and kept in a field because both the click
        // listener and onBackPressed read its views.
        binding = ScholarshipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.stepView.done(false);
        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button label decides the action: it reads Submit only after the form has
                // reached page 5, so this branch opens MainActivity rather than advancing.
                if (binding.nextButton.getText().equals("Submit"))
                {
                    Intent intent = new Intent(Scholarship.this, MainActivity.class);
                    startActivity(intent);
                }
                else
                {
                    if (step==0)
                    {
                        binding.stepOneLayout.setVisibility(View.GONE);
                        binding.stepTwoLayout.setVisibility(View.VISIBLE);
                        step=1;
                    }
                    else if (step==1)
                    {
                        binding.stepTwoLayout.setVisibility(View.GONE);
                        binding.stepThreeLayout.setVisibility(View.VISIBLE);
                        step=2;
                    }
                    else if (step==2)
                    {
                        binding.stepThreeLayout.setVisibility(View.GONE);
                        binding.stepFourLayout.setVisibility(View.VISIBLE);
                        step=3;
                    }
                    else if (step==3)
                    {
                        // Moving to the last page updates the indicator here and sets the label to
                        // Submit, so the step!=4 check below skips it.
                        binding.stepFourLayout.setVisibility(View.GONE);
                        binding.stepFiveLayout.setVisibility(View.VISIBLE);
                        step=4;
                        binding.stepView.done(false);
                        binding.stepView.go(step,true);
                        binding.nextButton.setText("Submit");
                    }
                    else
                    {
                        step=0;
                        binding.stepView.done(true);
                        binding.stepView.go(5,true);
                        return;
                    }
                    // Shared update for pages 2 to 4: for example step 1 becomes 2, go(2,true)
                    // moves the indicator and the label stays Next.
                    if (step!=4)
                    {
                        binding.stepView.done(false);
                        binding.stepView.go(step,true);
                        binding.nextButton.setText("Next");
                    }
                }
            }
        });
    }
}
