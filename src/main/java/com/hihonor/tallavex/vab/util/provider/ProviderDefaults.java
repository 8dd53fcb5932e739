/*
 * Declares a final class with no members beyond the implicit default constructor.
 */
package com.hihonor.tallavex.vab.util.provider;

public final class ProviderDefaults {
}
