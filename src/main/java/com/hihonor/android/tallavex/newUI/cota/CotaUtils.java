/*
 * Declares a final, non-extendable class that has no declared members.
 */
package com.hihonor.android.tallavex.newUI.cota;

public final class CotaUtils {
}
