/*
 * Binds two parallel lists to rows inflated from gridview_row4: each position shows text from
 * titles and an image resource id from icons. Rows are recycled through convertView, with their
 * child views cached in a holder kept in the view's tag.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsaria.helb.R;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * titles must hold CharSequence values (String for getItem) and icons Integer resource ids,
     * both at least as long as getCount().
     */
    public ArrayList titles, icons;

    public ImageTextAdapter(Activity activity, ArrayList titles, ArrayList icons) {

        this.titles = titles;
        this.icons = icons;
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
        // Every row gets the constant id 0.
        return 0;
    }

    public static class ImageTextViewHolder {
        public TextView title;
        public ImageView icon;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTextViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // attached. Otherwise the stored holder is read back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gridview_row4, null);
            holder = new ImageTextViewHolder();
            holder.title =  convertView.findViewById(R.id.tw1);
            holder.icon =convertView.findViewById(R.id.ima1);
            convertView.setTag(holder);

        } else
            holder = (ImageTextViewHolder) convertView.getTag();

        holder.title.setText((CharSequence) titles.get(position));
        holder.icon.setImageResource((Integer) icons.get(position));



        return convertView;

    }


}
