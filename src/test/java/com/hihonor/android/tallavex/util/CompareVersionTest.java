/*
 * Checks that CommonUtils.compareVersion orders versions group by group as numbers, returning a
 * signed result.
 */
package com.hihonor.android.tallavex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The version order the check keeps only newer versions by.
 */
public class CompareVersionTest {
    @Test
    public void comparesNumberGroupsInOrder() {
        assertTrue(CommonUtils.compareVersion("8.0.0.120", "8.0.0.100") > 0);
        // 99 sorts below 100 as a number, although "99" sorts above "100" as text. Below, a
        // bracketed suffix makes an otherwise equal version greater, and null sorts first.
        assertTrue(CommonUtils.compareVersion("8.0.0.99", "8.0.0.100") < 0);
        assertTrue(CommonUtils.compareVersion("8.0.1.1", "8.0.0.999") > 0);
        assertTrue(CommonUtils.compareVersion("MagicOS 9.0.0.1(C00)", "8.2.0.5") > 0);
        assertTrue(CommonUtils.compareVersion("8.0.0.100(C00)", "8.0.0.100") > 0);
        assertEquals(0, CommonUtils.compareVersion("8.0.0.100", "8.0.0.100"));
        assertTrue(CommonUtils.compareVersion(null, "1") < 0);
    }
}
