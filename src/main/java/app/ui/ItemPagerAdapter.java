package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;
import com.glide.slider.library.slidertypes.BaseSliderView;

public class ItemPagerAdapter extends PagerAdapter implements BaseSliderView.ImageLoadListener {

    /**
     * Holds only BaseSliderView objects; getItem and instantiateItem cast each entry back to BaseSliderView.
     */
    public ArrayList items = new ArrayList();

    public ItemPagerAdapter(Context context) {
    }

    public void addItem(BaseSliderView item) {
        // The listener is registered before the item is added, so a failed load can take the item
        // out again.
        item.setOnImageLoadListener(this);
        items.add(item);
        notifyDataSetChanged();
    }

    public BaseSliderView getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return (BaseSliderView) items.get(position);
    }

    public final void removeItem(BaseSliderView item) {
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onStart(BaseSliderView item) {
    }

    @Override
    public void onEnd(boolean loaded, BaseSliderView item) {
        // an item that failed to load is taken out of the pager
        if (!loaded) {
            for (Object o : items) {
                if (o.equals(item)) {
                    removeItem(item);
                    // Leaving the loop right after removal avoids a
                    // ConcurrentModificationException from iterating a list that just changed.
                    break;
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // position unknown, so every page gets recreated on a data change
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No bounds check here. The returned view is both the page key and the value isViewFromObject
        // compares by identity.
        BaseSliderView item = (BaseSliderView) items.get(position);
        View view = item.getView();
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View value, Object key) {
        return value == key;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
    }
}
