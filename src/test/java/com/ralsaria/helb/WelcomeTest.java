/*
 * Exercises the launcher screen. Its slider captions appear in order as the pager is advanced one
 * page at a time. SIGN UP opens a license dialog whose agree button stays disabled until the
 * scroll view reaches the end of its text, unless the text fits without scrolling. Agreeing opens
 * nwsignin, and declining closes the dialog and starts nothing.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;

import com.ralsaria.helb.newfiles.nwelcome;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestSupport {

    @Test
    public void launcherShowsItsSlidesAndSignUp() throws Exception {
        nwelcome screen = Robolectric.buildActivity(nwelcome.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // Slide captions are loaded asynchronously, so the test waits for the first one before
        // reading the texts.
        idleUntil(() -> texts(root).stream().anyMatch(t -> t.startsWith("LETS EMPOWER")));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("LETS EMPOWER YOUR DREMS")));
        assertNotNull(withText(root, "SIGN UP"));
    }

    @Test
    public void slidesThenLicenseReadToItsEndOpensSignIn() throws Exception {
        nwelcome screen = Robolectric.buildActivity(nwelcome.class).setup().get();
        View root = screen.getWindow().getDecorView();
        for (String caption : new String[]{"LETS EMPOWER YOUR DREMS", "PAY YOUR TUTION FEE", "ACCESS YOUR UPKEEP WALLET"}) {
            idleUntil(() -> texts(root).stream().anyMatch(t -> t.startsWith(caption)));
            assertTrue(caption + " in " + texts(root), texts(root).stream().anyMatch(t -> t.startsWith(caption)));
            // setCurrentItem moves the pager to the next page so the next caption can load.
            screen.slider.pager.setCurrentItem(screen.slider.pager.getCurrentItem() + 1);
        }
        click(root, "SIGN UP");
        AlertDialog license = (AlertDialog) dialog();
        assertTrue(dialogText().startsWith("License agreement\nLICENCE AGREEMENT AND PRIVACY POLICY"));
        View agree = license.getButton(AlertDialog.BUTTON_POSITIVE);
        ScrollView scroll = license.findViewById(R.id.dialog_scroll_view);
        // Fires the tree's scroll-changed listeners by reflection, as the method is hidden; this
        // first call, before any scroll, proves that the top of the text keeps agree disabled.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(agree.isEnabled());
        // The scroll target is the bottom of the scroll view's only child, which is the end of the
        // license text.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(agree.isEnabled());
        clickInDialog("I AGREE");
        assertTrue(opened(nwsignin.class));

        click(root, "SIGN UP");
        clickInDialog("I DECLINE");
        assertFalse(dialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void licenseThatFitsWithoutScrollingCanBeAgreedTo() throws Exception {
        nwelcome screen = Robolectric.buildActivity(nwelcome.class).setup().get();
        // Set before SIGN UP so the dialog is built from this short text, which fits in view.
        screen.privacyPolicyText = "LICENCE AGREEMENT AND PRIVACY POLICY\n\nUse the app only as these terms allow.";
        click(screen.getWindow().getDecorView(), "SIGN UP");
        assertTrue(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickInDialog("I AGREE");
        assertTrue(opened(nwsignin.class));
    }
}
