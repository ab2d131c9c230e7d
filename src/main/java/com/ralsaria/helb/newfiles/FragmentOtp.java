/*
 * Shows one step of a flow whose only action is a button that opens the Update_Profile activity
 * over the host activity. Nothing is read from the screen or passed along with the intent.
 */
package com.ralsaria.helb.newfiles;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsaria.helb.R;

public class FragmentOtp extends Fragment {
    @BindView(R.id.buttonverifyotp)
    Button VerifyOTP;
    public Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_has_no_id_otp, container, false);

        VerifyOTP = view.findViewById(R.id.buttonverifyotp);

        // Both bind calls set VerifyOTP from the same inflated view, and only the second call's
        // Unbinder is kept. The click listener below attaches to whichever Button the field holds
        // after that.
        ButterKnife.bind(this, view);
        unbinder = ButterKnife.bind(this, view);

        VerifyOTP.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Update_Profile.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
