/*
 * Declares a final class with no members.
 */
package com.hihonor.nps.question;

public final class NpsFacade {
}
