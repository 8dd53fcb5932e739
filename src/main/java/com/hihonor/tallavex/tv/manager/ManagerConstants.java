/*
 * Declares no constants or members; the class body is empty.
 */
package com.hihonor.tallavex.tv.manager;

public final class ManagerConstants {}
