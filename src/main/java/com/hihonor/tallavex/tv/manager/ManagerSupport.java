/*
 * Empty final class with no members or behaviour.
 */
package com.hihonor.tallavex.tv.manager;

public final class ManagerSupport {
}
