/*
 * Shows loan status records in a RecyclerView. The constructor keeps the caller's list and an
 * inflater. onCreateViewHolder inflates container_stat, and the holder looks up its views once.
 * onBindViewHolder then copies one StatusItem's text fields into those views and, when a Base64
 * profile image is stored in default SharedPreferences, decodes it into the row's image view.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;

import java.util.Collections;
import java.util.List;

public class LoanStatAdapter extends RecyclerView.Adapter<LoanStatAdapter.LoanStatViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List items = Collections.EMPTY_LIST ;
    public int lastPosition = 0;

    /**
     * Stores the given list itself, not a copy, so changes to it show once the caller notifies the
     * adapter; a null list makes getItemCount throw.
     */
    public LoanStatAdapter(Context context, List status) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = status;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LoanStatViewHolder holder, int position) {
        
        // Every list element must be a StatusItem; any other type throws ClassCastException here.
        StatusItem item = (StatusItem)items.get(position);
        holder.academicYear.setText(item.academicYear);
        holder.admissionCategory.setText(item.admCategoryDesc);
        holder.paymentDate.setText(item.paymentDate);
        holder.applicationType.setText(item.applicantTypeDesc);
        holder.loanStatMonth.setText(item.loanStatMonth);
        holder.loanStat.setText(item.loanStatusDesc);
        holder.institution.setText(item.institutionName);
        holder.loanAmount.setText(item.amount);
        holder.courseName.setText(item.courseName);


        // Reads the same "image_data" key as StatementAdapter and decodes it on every bind.
        // Malformed Base64 throws IllegalArgumentException.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String encoded_image  =  preferences.getString("image_data", "");
        // An empty value skips the decode, leaving the image view as the layout or an earlier bind
        // of this holder set it.
        if(!encoded_image.equalsIgnoreCase("")){
            byte[] decodedString = Base64.decode(encoded_image, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and setting a null
            // bitmap clears the view's picture.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.profileImage.setImageBitmap(decodedByte );
        }

    }

    @Override
    public LoanStatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still used for layout params.
        View v = inflater.inflate(R.layout.container_stat, parent, false);
        return new LoanStatViewHolder(v);
    }


    /**
     * Caches one row's views so each bind only sets text and the bitmap.
     */
    public class LoanStatViewHolder extends RecyclerView.ViewHolder{

        public TextView academicYear;
        public TextView admissionCategory;
        public TextView applicationType;
        public TextView loanStatMonth;
        public TextView loanStat;
        public TextView paymentDate;
        public TextView courseName;
        public TextView institution;
        public TextView loanAmount;
        public ImageView profileImage;

        /**
         * Each id must exist in container_stat; a missing one leaves its field null, and binding
         * then throws NullPointerException.
         */
        public LoanStatViewHolder(View itemView) {
            super(itemView);
            loanStat = (TextView) itemView.findViewById(R.id.loanstat);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            academicYear = (TextView) itemView.findViewById(R.id.academicYear);
            admissionCategory = (TextView) itemView.findViewById(R.id.admissionCategory);
            applicationType = (TextView) itemView.findViewById(R.id.applicationtype);
            loanStatMonth = (TextView) itemView.findViewById(R.id.loanstatm);
            institution = (TextView) itemView.findViewById(R.id.institution);
            paymentDate = (TextView) itemView.findViewById(R.id.pdate);
            courseName = (TextView) itemView.findViewById(R.id.coursename);
            loanAmount = (TextView) itemView.findViewById(R.id.loanamount);
        }
    }



}
