/*
 * Renders the launcher activity headlessly and records it: Robolectric builds nwelcome through
 * setup, the main looper is run until some ImageView in the window tree holds a drawable, and then
 * once more. The texts found under the decor view are printed one per line, the decor view is
 * drawn into a bitmap of its own pixel size, and that bitmap is written as a PNG file. hasImage is
 * the readiness check for the wait.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralsaria.helb.newfiles.nwelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (README): the launcher screen under Robolectric, against the API at -Dapi.url; prints what the
 * screen shows and saves it as target/screens/nwelcome.png. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        nwelcome screen = Robolectric.buildActivity(nwelcome.class).setup().get();
        View root = screen.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> hasImage(root));
        // Draining the looper after the wait lets callbacks queued alongside the image run before
        // the texts are read and the view is drawn.
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen " + screen.getLocalClassName() + " shows:");
        for (String text : AppTestSupport.texts(root)) {
            System.out.println("  " + text.replace("\n", " / "));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/nwelcome.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /** Glide loads the slide images on its own threads. */
    private static boolean hasImage(View view) {
        // Depth-first: the first ImageView with a drawable ends the search, and a leaf of any
        // other kind gives false.
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasImage(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
