/*
 * Binds parallel lists to rows inflated from gridview_row. Each position takes its text from
 * titles, an image resource id from icons and, when colors is non-empty, a rounded solid
 * background from colors. Recycled rows reuse a holder stored in the view's tag, so the child
 * views are looked up only once.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaria.helb.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * The lists are raw and indexed in parallel. titles holds CharSequence values (String for
     * getItem) and icons holds Integer resource ids, each with at least getCount() entries, or
     * getView fails on a cast or an index.
     */
    public ArrayList titles, icons;
    public ArrayList colors;

    public GridAdapter(Activity activity, ArrayList titles, ArrayList icons, ArrayList colors) {

        this.titles = titles;
        this.icons = icons;
        this.colors = colors;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return (String) titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public static class GridViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout background;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gridview_row, null);
            holder = new GridViewHolder();
            holder.title = convertView.findViewById(R.id.textView1);
            holder.icon =convertView.findViewById(R.id.imageView1);
            holder.background=convertView.findViewById(R.id.relativeLayout1);
            convertView.setTag(holder);

        } else
            holder = (GridViewHolder) convertView.getTag();

        holder.title.setText((CharSequence) titles.get(position));
        holder.icon.setImageResource((Integer) icons.get(position));

        // A null or empty colors list leaves the background as it was, so a recycled row keeps its
        // old one. A non-empty list needs an Integer colour for every position.
        if (colors != null && !colors.isEmpty()) {
            // A new drawable is built on each bind, with its corners rounded by the _15sdp
            // dimension in pixels.
            float radius = activity.getResources().getDimension(R.dimen._15sdp);
            GradientDrawable gd;
            gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(radius);
            gd.setColor((Integer) colors.get(position));
            holder.background.setBackground(gd);
        }


        return convertView;

    }


}
