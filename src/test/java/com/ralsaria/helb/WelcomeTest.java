package com.ralsaria.helb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.nwelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestSupport {

    @Test
    public void launcherShowsItsSlidesAndSignUp() throws Exception {
        nwelcome screen = Robolectric.buildActivity(nwelcome.class).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> texts(root).stream().anyMatch(t -> t.startsWith("LETS EMPOWER")));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("LETS EMPOWER YOUR DREMS")));
        assertNotNull(withText(root, "SIGN UP"));
    }
}
