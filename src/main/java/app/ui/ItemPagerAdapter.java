package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import a5.PagerItem;
import g2.PageAdapter;

public class ItemPagerAdapter extends PageAdapter implements PagerItem.LoadListener {

    /**
     * Holds only PagerItem objects; getItem and createPage cast each entry back to PagerItem.
     */
    public ArrayList items = new ArrayList();

    public ItemPagerAdapter(Context context) {
    }

    public void addItem(PagerItem item) {
        // The listener is registered before the item is added, so a failed load can take the item
        // out again.
        item.setLoadListener(this);
        items.add(item);
        notifyPagesChanged();
    }

    public PagerItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return (PagerItem) items.get(position);
    }

    public final void removeItem(PagerItem item) {
        if (items.contains(item)) {
            items.remove(item);
            notifyPagesChanged();
        }
    }

    @Override
    public void onLoadStarted(PagerItem item) {
    }

    @Override
    public void onLoadFinished(boolean loaded, PagerItem item) {
        // an item that failed to load is taken out of the pager
        if (!loaded) {
            for (Object o : items) {
                if (((PagerItem) o).equals(item)) {
                    removeItem(item);
                    // Leaving the loop right after removal avoids a
                    // ConcurrentModificationException from iterating a list that just changed.
                    break;
                }
            }
        }
    }

    @Override
    public void destroyPage(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getPagePosition(Object object) {
        // position unknown, so every page gets recreated on a data change
        return -2;
    }

    @Override
    public Object createPage(ViewGroup container, int position) {
        // No bounds check here. The returned view is both the page key and the value isPageView
        // compares by identity.
        PagerItem item = (PagerItem) items.get(position);
        View view = item.getView();
        container.addView(view);
        return view;
    }

    @Override
    public boolean isPageView(View value, Object key) {
        return value == key;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
    }
}
