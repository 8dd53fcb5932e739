/*
 * Marker interface: a Runnable that declares no members of its own.
 */
package com.hihonor.hianalytics;

public interface ReadTask extends Runnable {
}
