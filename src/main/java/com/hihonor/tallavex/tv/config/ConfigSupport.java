/*
 * Empty final class with no members or behaviour.
 */
package com.hihonor.tallavex.tv.config;

public final class ConfigSupport {
}
