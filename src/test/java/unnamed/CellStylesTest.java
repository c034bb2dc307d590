/*
 * Checks that CellStyles sizes follow the shorter side of the display configured for the test, and
 * that a big button style resolves taller than a transparent one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", application = android.app.Application.class)
public class CellStylesTest {

    @Test
    public void stylesScaleWithTheShorterScreenSide() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // With w640dp-h360dp at mdpi, one pixel per dp, the shorter side is 360 pixels, so NORMAL
        // should resolve to 360 × 0.03 = 10.8, within 0.01.
        double reference = Math.min(metrics.widthPixels, metrics.heightPixels);
        assertEquals(reference, CellStyles.getReferenceSize(), 0.0);
        assertEquals(reference * 0.03, CellStyles.resolveSize(CellStyles.FontSize.NORMAL), 0.01);
        // Spacing and gap must be exactly equal.
        assertEquals(CellStyles.getSpacing(), CellStyles.getGap(), 0.0);
        assertTrue(CellStyles.sizeOf(CellStyles.FontSize.LARGE) > CellStyles.sizeOf(CellStyles.FontSize.NORMAL));
    }

    @Test
    public void bigButtonStylesAreTaller() {
        assertTrue(CellStyles.sizeFor(ButtonApi.STYLE_BIG_GREEN) > CellStyles.sizeFor(ButtonApi.STYLE_TRANSPARENT));
        // sizeFor and dimension must agree exactly for the same style.
        assertEquals(CellStyles.sizeFor(ButtonApi.STYLE_BIG_BLUE), CellStyles.dimension(ButtonApi.STYLE_BIG_BLUE), 0.0);
    }
}
