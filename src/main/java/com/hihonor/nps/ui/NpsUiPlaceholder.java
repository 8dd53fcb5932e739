/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.hihonor.nps.ui;

public final class NpsUiPlaceholder {}
