/*
 * Tests RoundedCornerFormula.computeGeometry, which takes a radius, a smoothness and two side
 * lengths and sets public fields for the radius, tangent length and corner angles. It also tests
 * the EffectTypes style bits that switch shadow, gradient and ovals on and off.
 */
package com.dorbebex.vieweffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbebex.mage.algorithm.RoundedCornerFormula;
import com.dorbebex.vieweffect.hnvisualeffect.EffectTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewEffectParamsTest {
    @Test
    public void cornerRadiusIsClampedToHalfTheShorterSide() {
        RoundedCornerFormula formula = new RoundedCornerFormula();
        formula.computeGeometry(100f, 0.6f, 80f, 200f);
        // A radius of 100 on an 80 by 200 rect is cut to 40, half of the shorter side.
        assertEquals(40f, formula.radius, 0f);
        formula.computeGeometry(10f, 0.6f, 80f, 200f);
        // A radius of 10 is below the limit of 40 and is kept as given.
        assertEquals(10f, formula.radius, 0f);
        // The straight run before the curve is the smaller of the golden share of the side and
        // the smoothed radius: min(80 * 0.6545454, 1.6 * 10) = 16.
        assertEquals(16f, formula.tangentLength, 1e-4f);
    }

    @Test
    public void smoothnessSplitsTheCornerAngles() {
        RoundedCornerFormula formula = new RoundedCornerFormula();
        formula.computeGeometry(20f, 0.6f, 100f, 100f);
        // With smoothness 0.6 on a 100 by 100 rect the expected angles are 27, 36 and 27 degrees,
        // which together make 90.
        assertEquals(27f, formula.startAngle, 1e-4f);
        assertEquals(36f, formula.endAngle, 1e-4f);
        assertEquals(27f, formula.halfSweep, 1e-4f);
    }

    @Test
    public void styleBitsChooseTheGlowParts() {
        // Styles are OR-ed bit flags, so each has-check tests one bit, and style 0 has none of
        // them.
        int style = EffectTypes.SHADOW | EffectTypes.OVALS;
        assertTrue(EffectTypes.hasShadow(style));
        assertFalse(EffectTypes.hasGradient(style));
        assertTrue(EffectTypes.hasOvals(style));
        assertFalse(EffectTypes.hasShadow(0));
    }
}
