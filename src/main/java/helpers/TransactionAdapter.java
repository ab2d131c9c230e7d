/*
 * Shows a list of Transaction objects as RecyclerView rows. onCreateViewHolder inflates one row
 * layout, and the holder looks up its four text views once. onBindViewHolder then copies the item
 * at that position into them. The list is kept by reference, not copied, so a caller that changes
 * it must also call the adapter's notify methods for the rows to follow.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;

import java.util.List;

/**
 * Shows the mini statement, one row per transaction: type, amount, time and transaction id.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private final LayoutInflater inflater;
    private final List<Transaction> transactions;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches rows itself.
        View v = inflater.inflate(R.layout.item_transaction, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction item = transactions.get(position);
        // Fields are shown exactly as stored, with no formatting. A null field shows as empty
        // text.
        holder.type.setText(item.type);
        holder.amount.setText(item.amount);
        holder.time.setText(item.finishTime);
        holder.transactionId.setText(item.transactionId);
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView amount;
        public TextView time;
        public TextView transactionId;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            // Lookups happen once per holder, not on every bind, so a recycled row is refilled
            // with four setText calls.
            type = itemView.findViewById(R.id.transaction_type);
            amount = itemView.findViewById(R.id.transaction_amount);
            time = itemView.findViewById(R.id.transaction_time);
            transactionId = itemView.findViewById(R.id.transaction_id);
        }
    }
}
