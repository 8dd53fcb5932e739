/*
 * Empty final class in the network package; it declares no fields or methods.
 */
package com.hihonor.nps.network;

public final class NetworkConstants {
}
