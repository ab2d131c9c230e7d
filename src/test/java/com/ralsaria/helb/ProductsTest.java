/*
 * Checks that the second tile of the Products grid is the loan application, and that tapping it
 * stores type "loan" and opens One, which reads that preference.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.ralsaria.helb.newfiles.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends AppTestSupport {

    @Test
    public void loanApplicationStoresTypeAndOpensOpenProducts() throws Exception {
        Products screen = Robolectric.buildActivity(Products.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView4);
        assertEquals("LOAN APPLICATION", texts(grid.getChildAt(1)).get(0));
        // performItemClick at position 1 runs the grid's item listener just as a real tap on that
        // tile would.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("loan", prefs().getString("type", null));
        assertTrue(opened(One.class));
    }
}
