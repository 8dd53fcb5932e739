/*
 * Declares an empty final class with no members.
 */
package com.hihonor.basemodule.utils;

public final class NoOpUtils {
}
