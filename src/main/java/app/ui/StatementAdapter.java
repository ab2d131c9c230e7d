/*
 * Shows loan statement rows in a RecyclerView. onCreateViewHolder inflates container_statement,
 * and the holder finds its views once. onBindViewHolder turns each LoanStatementItem field into
 * text and derives a paid, underpaid or overpaid badge from the total balance. It then decodes the
 * Base64 profile image from default SharedPreferences under the same key LoanStatAdapter reads.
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
import java.util.Objects;

/**
 * Binds LoanStatementItem rows to container_statement. Every view and value is optional. A null
 * view is skipped; a null value shows as empty text, so a recycled holder keeps nothing of another
 * row's.
 */
public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {
 
    public Context context;
    public LayoutInflater inflater;
    public List items = Collections.EMPTY_LIST ;
    public int lastPosition = 0;


    /**
     * Keeps the caller's list itself; getItemCount reads its size, so a null list throws on the
     * first layout.
     */
    public StatementAdapter(Context context, List items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
 
    @Override
    public int getItemCount() {
        return items.size();
    }
  
    @Override
    public void onBindViewHolder(StatementViewHolder holder, int position) {
		// Each element must be a LoanStatementItem, or this cast throws ClassCastException.
		LoanStatementItem item = (LoanStatementItem) items.get(position);

		if (holder.productDesc != null) {
			// Objects.toString gives "" for null and calls toString otherwise, so non-String
			// fields show their toString text.
			String tem = Objects.toString(item.productDesc, "");
			if (tem != null) {
				holder.productDesc.setText(tem);
			}
		}
		if (holder.productName != null) {
			String tem = Objects.toString(item.productName, "");
			if (tem != null) {
				holder.productName.setText(tem);
			}
		}
		if (holder.loanPrincipal != null) {
			String tem = Objects.toString(item.loanPrincipal, "");
			if (tem != null) {
				holder.loanPrincipal.setText(tem);
			}
		}
		if (holder.outstandingPrincipal != null) {
			String tem = Objects.toString(item.outstandingPrincipal, "");
			if (tem != null) {
				holder.outstandingPrincipal.setText(tem);
			}
		}
		if (holder.outstandingInterest != null) {
			String tem = Objects.toString(item.outstandingInterest, "");
			if (tem != null) {
				holder.outstandingInterest.setText(tem);
			}
		}
		if (holder.accruedInterest != null) {
			String tem = Objects.toString(item.accruedInterest, "");
			if (tem != null) {
				holder.accruedInterest.setText(tem);
			}
		}
		if (holder.outstandingPenalty != null) {
			String tem = Objects.toString(item.outstandingPenalty, "");
			if (tem != null) {
				holder.outstandingPenalty.setText(tem);
			}
		}
		if (holder.amountPaid != null) {
			// The amountPaid view shows the item's totalAmountPaid field.
			String tem = Objects.toString(item.totalAmountPaid, "");
			if (tem != null) {
				holder.amountPaid.setText(tem);
			}
		}
		// The badge is set only inside this block, so it depends on the totalLoanBalance view
		// being present.
		if (holder.totalLoanBalance != null) {
			String tem = Objects.toString(item.totalLoanBalance, "");
			if (tem != null) {
				holder.totalLoanBalance.setText(tem);

				// Determine status based on totalLoanBalance value
				try {
					// Remove non-numeric characters (e.g., commas, currency symbols)
					String cleanValue = tem.replaceAll("[^\\d.-]", "");
					// An empty result, or text like "1.2.3", throws NumberFormatException. The
					// catch below then clears the badge text.
					double balance = Double.parseDouble(cleanValue);

					if (holder.statusBadge != null) {
						// The sign decides the badge: above zero is underpaid, below zero is
						// overpaid, and exactly zero, including "0.00" or "-0", is paid.
						if (balance > 0) {
							holder.statusBadge.setText("underpaid");
						} else if (balance < 0) {
							holder.statusBadge.setText("overpaid");
						} else {
							holder.statusBadge.setText("paid");
						}
					}
				} catch (NumberFormatException e) {
					// Handle invalid numeric format
					e.printStackTrace();
					if (holder.statusBadge != null) {
						holder.statusBadge.setText("");
					}
				}
			}
		}

		// Load profile image
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String encodedImage = preferences.getString("image_data", "");

		// An empty value skips decoding, and the image view then keeps any bitmap from an earlier
		// bind of this holder.
		if (encodedImage != null && !encodedImage.equalsIgnoreCase("")) {
			// Malformed Base64 throws IllegalArgumentException out of onBindViewHolder; bytes that
			// are not an image give a null bitmap, which clears the view.
			byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			if (holder.profileImage != null) {
				holder.profileImage.setImageBitmap(decodedByte);
			}
		}
     }
   
    @Override
    public StatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent supplies
        // the layout params.
        View v = inflater.inflate(R.layout.container_statement, parent, false);
        return new StatementViewHolder(v);
    }
  
  
    /**
     * Holds one row's views; any id missing from the layout leaves its field null, which the bind
     * checks then skip.
     */
    public class StatementViewHolder extends RecyclerView.ViewHolder {
		public TextView productDesc;
		public TextView productName;
		public TextView loanPrincipal;
		public TextView outstandingPrincipal;
		public TextView outstandingInterest;
		public TextView accruedInterest;
		public TextView outstandingPenalty;
		public TextView amountPaid;
		public TextView totalLoanBalance;
        public ImageView profileImage;
        public TextView statusBadge; // status text
 
        /**
         * The lookups happen once per holder, so rebinding a recycled row costs only the setText
         * calls and the image decode.
         */
        public StatementViewHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            productDesc = (TextView) itemView.findViewById(R.id.productdesc);
            productName = (TextView) itemView.findViewById(R.id.productname);
            loanPrincipal = (TextView) itemView.findViewById(R.id.loanprincipal);
            outstandingPrincipal = (TextView) itemView.findViewById(R.id.outstandingprincipal);
			outstandingInterest = (TextView) itemView.findViewById(R.id.outstandinginterest);
            accruedInterest = (TextView) itemView.findViewById(R.id.accruedinterest);
            outstandingPenalty = (TextView) itemView.findViewById(R.id.outstandingpenalty);
            amountPaid = (TextView) itemView.findViewById(R.id.amountpaid);
           	totalLoanBalance = (TextView) itemView.findViewById(R.id.totalloanbalance);
            statusBadge = (TextView) itemView.findViewById(R.id.statusBadge);
        }
    }


}
