/*
 * Turns a caller-owned list of LoanItem into rows of item_open_product. Each bind picks one of two
 * row forms with isPlaceholder: a bare name row with no tap, or a name-and-details row whose tap
 * listener copies the item's fields into Intent extras. The list is held by reference, not copied,
 * so the caller must notify the adapter after changing it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.AdapterHandling;
import com.ralsaria.helb.R;

import java.util.List;

/**
 * Shows the open products, one row each. A tap on a product opens AdapterHandling with that
 * product's details. The placeholder row ("&lt;type&gt; loading" / "&lt;type&gt; unavailable" in every
 * field) only shows its text and takes no taps.
 */
public class OloanAdapter extends RecyclerView.Adapter<OloanAdapter.LoanViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<LoanItem> items;

    public OloanAdapter(Context context, List<LoanItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_open_product, parent, false);
        return new LoanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LoanViewHolder holder, int position) {
        final LoanItem item = items.get(position);
        holder.name.setText(item.name);
        // Holders are recycled, so a placeholder must hide the details and drop the listener a
        // real row may have left; without this it would still open the product that holder showed
        // before.
        if (isPlaceholder(item)) {
            holder.details.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        holder.details.setVisibility(View.VISIBLE);
        // String concatenation shows a null academicYear or value as the text "null".
        holder.details.setText(item.academicYear + "  ·  " + item.value);
        // The lambda captures this position's item, and each bind replaces the listener. The extra
        // keys are all lowercase, and status and closeDate are not sent.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, AdapterHandling.class);
            intent.putExtra("id", item.id);
            intent.putExtra("name", item.name);
            intent.putExtra("type", item.type);
            intent.putExtra("value", item.value);
            intent.putExtra("idcre", item.idcre);
            intent.putExtra("productid", item.productId);
            intent.putExtra("productcode", item.productCode);
            intent.putExtra("studentgrouping", item.studentGrouping);
            intent.putExtra("academicyear", item.academicYear);
            intent.putExtra("partnership", item.partnership);
            context.startActivity(intent);
        });
    }

    /**
     * For example, id and name both "Loan loading" is a placeholder, but id "Loan loading" with a
     * different name is a real row. A null id is always a placeholder.
     */
    private static boolean isPlaceholder(LoanItem item) {
        return item.id == null || (item.id.equals(item.name)
                && (item.id.endsWith(" loading") || item.id.endsWith(" unavailable")));
    }

    /**
     * The two text views are looked up once, when the row is inflated.
     */
    public static class LoanViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView details;

        public LoanViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.product_name);
            details = itemView.findViewById(R.id.product_details);
        }
    }
}
