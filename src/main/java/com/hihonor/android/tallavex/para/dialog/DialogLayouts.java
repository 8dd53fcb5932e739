/*
 * Declares an empty final class with no fields or methods.
 */
package com.hihonor.android.tallavex.para.dialog;

public final class DialogLayouts {
}
