/*
 * Final class with no fields, methods or nested types declared.
 */
package com.hihonor.basemodule.utils;

public final class PlaceholderUtils2 {
}
