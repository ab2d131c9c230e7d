/*
 * Applies ViewPager page transitions in a fixed order: applyDefaults resets the page, then the
 * subclass's applyTransform runs, then the optional applyExtraTransform, so each subclass starts
 * from a clean view. The two boolean hooks let subclasses switch fading and normal sliding on or
 * off.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        applyDefaults(page, position); // default transformations
        applyTransform(page, position); // subclass defined transformations
        applyExtraTransform(page, position); // subclass extra transformation
    }

    public abstract void applyTransform(View view, float position);

    public void applyExtraTransform(View view, float position){
        // allow the subclass to add optional transforms
    }

    public void applyDefaults(View page, float position) {
        final float width = page.getWidth();

        // reset any previous transformation
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // With paging off, this offset cancels the pager's slide so pages stack in place: a width
        // of 1080 at position 0.5 gives -540.
        page.setTranslationX(isPagingEnabled() ? 0 : -width * position);

        if( isFadeEnabled() ){
            page.setAlpha( position <= -1.0f || position >= 1.0f ? 0.0f : 1.0f );
        } else {
            page.setAlpha(1);
        }

    }

    public boolean isFadeEnabled(){
        return true;
    }
    public boolean isPagingEnabled(){
        return false;
    }

}
