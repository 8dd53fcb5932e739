/*
 * A final class with no members, so it performs no work.
 */
package com.hihonor.accessory.install.statemachine;

public final class StateTimerHelper {
}
