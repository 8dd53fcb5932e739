/*
 * Declares a final class with no members, so it holds no behavior.
 */
package com.hihonor.accessory.install.smplatform;

public final class StateLoggerHelper {
}
