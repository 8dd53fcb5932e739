/*
 * Declares an empty final class with no fields or methods.
 */
package com.hihonor.android.tallavex.util.beta;

public final class BetaMarker {
}
