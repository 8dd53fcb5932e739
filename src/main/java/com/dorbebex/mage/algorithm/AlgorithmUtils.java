/*
 * A holder with no members; its private constructor blocks creating instances.
 */
package com.dorbebex.mage.algorithm;

public final class AlgorithmUtils {
    private AlgorithmUtils() {
    }
}
