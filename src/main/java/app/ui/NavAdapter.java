/*
 * Drives a navigation list whose rows show an icon and a label, with one row drawn as selected.
 * setSelectedPosition stores the index and calls notifyDataSetChanged, so the visible rows are
 * rebound. getView then gives the selected row a colorPrimary icon and label, a bold label and the
 * active pill background. Every other row gets black, normal weight and the inactive pill. Labels
 * come from the position, not from items.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsaria.helb.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class NavAdapter extends BaseAdapter {

    /**
     * Row index drawn as active. Any value outside 0..getCount()-1, such as -1, leaves every row
     * inactive.
     */
    public int selectedPosition = 0;   // default selection
    public final Context context;
    public final ArrayList items; // item titles
    /**
     * Integer drawable ids, indexed like items, with an entry needed for every position.
     */
    public final ArrayList icons;

    public NavAdapter(Context context, ArrayList items, ArrayList icons) {
        this.context = context;
        this.items = items;
        this.icons = icons;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavViewHolder holder;

        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the row's layout params
            // without adding the row to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_row3, parent, false);
            holder = new NavViewHolder();

            holder.container = convertView.findViewById(R.id.nav_icon_container);
            holder.icon = convertView.findViewById(R.id.nav_icon);
            holder.label = convertView.findViewById(R.id.nav_label);

            convertView.setTag(holder);
        } else {
            holder = (NavViewHolder) convertView.getTag();
        }


        // For example, after setSelectedPosition(2), row 2 has isActive true and rows 0 and 1 have
        // false.
        boolean isActive = (position == selectedPosition);

        // set icon + colour
        holder.icon.setImageResource((Integer) icons.get(position));
        int iconColor = isActive
                ? ContextCompat.getColor(context, R.color.colorPrimary)
                : ContextCompat.getColor(context, android.R.color.black);
        holder.icon.setColorFilter(iconColor);

        // the pill background goes on the container
        holder.container.setBackgroundResource(isActive ? R.drawable.nav_pill_active : R.drawable.nav_pill_inactive);

        // the label text is chosen by position

        String description;
        // Positions 0, 1 and 2 map to Home, Statement and Account. Any other position, such as 3,
        // also shows Home, whatever items holds.
        switch (position) {
            case 0:
                description = "Home";
                break;
            case 1:
                description = "Statement";
                break;
            case 2:
                description = "Account";
                break;
            default:
                description = "Home"; // fallback
                break;
        }

        holder.label.setText(description);

        // label styling
        int textColor = isActive
                ? ContextCompat.getColor(context, R.color.colorPrimary)
                : ContextCompat.getColor(context, android.R.color.black);
        holder.label.setTextColor(textColor);
        holder.label.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);

        return convertView;
    }



    public static class NavViewHolder {
        public FrameLayout container;
        public ImageView icon;
        public TextView label;
    }
}
