package app.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A transformer that gives the pages a "Flipping Card" animation: each page
 * rotates around its Y axis while it is anchored to the side of the pager.
 */
public class FlipPageTransformer extends BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Shared by every instance and call to avoid per-frame allocation, so computeFlipOffset is
     * only correct when called from one thread at a time.
     */
    public static final Matrix transformMatrix = new Matrix();
    public static final Camera camera = new Camera();
    public static final float[] pointBuffer = new float[2];

    /**
     * Returns the translation offset amount that will effectively anchor the view
     * to the sides after a perspective transform is applied.
     *
     * @param angle The current angle applied by the transform.
     * @param w     The width of the view.
     * @param h     The height of the view.
     * @return The offset X that will effectively anchor the view to the sides.
     */
    public static final float computeFlipOffset(float angle, int w, int h) {
        // Define the transformation to apply
        transformMatrix.reset();

        camera.save();
        // Rotates by the magnitude only; the sign is applied to the result at the end.
        camera.rotateY(Math.abs(angle));
        camera.getMatrix(transformMatrix);
        camera.restore();

        // The pre- and post-translation move the rotation centre to the middle of the view.
        transformMatrix.preTranslate(-w * 0.5f, -h * 0.5f);
        transformMatrix.postTranslate(w * 0.5f, h * 0.5f);

        // Apply the transformation to an arbitrary point then measure it back to x=0
        float[] buffer = pointBuffer;
        // Maps the corner (w, h) and measures how far it moved horizontally.
        buffer[0] = w;
        buffer[1] = h;
        transformMatrix.mapPoints(buffer);
        return (w - buffer[0]) * (angle > 0.0f ? 1.0f : -1.0f);
    }

    @Override
    public void applyTransform(View view, float position) {
        // Position -0.5 gives 15 degrees and position 1 gives -30, so a page turns by up to 30
        // degrees while pivoting on its top edge.
        final float rotation = (position < 0.0f ? 30.0f : -30.0f) * Math.abs(position);

        view.setTranslationX(computeFlipOffset(rotation, view.getWidth(), view.getHeight()));
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0.0f);
        view.setRotationY(rotation);
    }
}
