/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.hihonor.android.tallavex.newUtils.download;

public final class UnusedHolder {
}
