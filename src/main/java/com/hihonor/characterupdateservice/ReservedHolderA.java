package com.hihonor.characterupdateservice;

/**
 * Empty final class with no members.
 */
public final class ReservedHolderA {
}
